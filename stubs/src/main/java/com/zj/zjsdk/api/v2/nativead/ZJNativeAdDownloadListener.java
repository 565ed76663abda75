// Stand-in for the ZJ ad SDK: app download states of a native ad (the placeholder never downloads).
package com.zj.zjsdk.api.v2.nativead;

public interface ZJNativeAdDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadPaused(int progress);

    void onDownloadFailed();

    void onDownloadFinished();

    void onInstalled();
}
