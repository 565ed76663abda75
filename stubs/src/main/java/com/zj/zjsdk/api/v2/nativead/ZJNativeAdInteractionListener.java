// Stand-in for the ZJ ad SDK: self-rendered native events.
package com.zj.zjsdk.api.v2.nativead;

public interface ZJNativeAdInteractionListener {
    void onNativeAdShow();

    void onNativeAdClick();

    void onNativeAdRenderFailed(int code, String msg);

    void onDownloadTipsDialogShow();

    void onDownloadTipsDialogDismiss();
}
