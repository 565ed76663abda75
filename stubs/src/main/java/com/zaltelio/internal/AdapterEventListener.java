// Stand-in for the UBiX ("UMN") ad SDK: how a custom-network adapter reports show, click, close and show errors to the SDK.
package com.zaltelio.internal;

import com.zaltelio.core.utils.error.ErrorInfo;

public interface AdapterEventListener {
    void onAdShow(AdSourceInfo info);

    void onAdClick(AdSourceInfo info);

    void onAdDismiss(AdSourceInfo info);

    void onShowError(ErrorInfo error);
}
