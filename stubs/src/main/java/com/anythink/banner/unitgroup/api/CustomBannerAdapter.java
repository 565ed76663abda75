// Stand-in for the Taku (TopOn) mediation SDK: base of a banner network adapter.
package com.anythink.banner.unitgroup.api;

import android.view.View;
import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomBannerAdapter extends ATBaseAdAdapter {
    protected CustomBannerEventListener mImpressionEventListener;

    public void setImpressionEventListener(CustomBannerEventListener l) { mImpressionEventListener = l; }

    public abstract View getBannerView();
}
