// Stand-in for the ZJ ad SDK: the container a self-rendered native ad must sit in.
package com.zj.zjsdk.api.v2.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class ZJNativeAdContainer extends FrameLayout {
    public ZJNativeAdContainer(Context context) {
        super(context);
    }
}
