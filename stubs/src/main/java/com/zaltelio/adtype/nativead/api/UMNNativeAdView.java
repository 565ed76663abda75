// Stand-in for the UBiX ("UMN") ad SDK: the container a native ad is rendered into.
package com.zaltelio.adtype.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class UMNNativeAdView extends FrameLayout {
    public UMNNativeAdView(Context context) {
        super(context);
    }
}
