// Stand-in for the JD (Jingmei) ad SDK: banner callbacks.
package com.jd.ad.sdk.banner;

import android.view.View;

public interface JADBannerListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String msg);

    void onRenderSuccess(View view);

    void onRenderFailure(int code, String msg);

    void onExposure();

    void onClick();

    void onClose();
}
