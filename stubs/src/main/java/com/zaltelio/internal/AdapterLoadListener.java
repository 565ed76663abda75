// Stand-in for the UBiX ("UMN") ad SDK: how a custom-network adapter reports its load to the SDK.
package com.zaltelio.internal;

import com.zaltelio.core.utils.error.ErrorInfo;

public interface AdapterLoadListener {
    void onAdCacheSuccess(AdSourceInfo info);

    void onNoAdError(ErrorInfo error);
}
