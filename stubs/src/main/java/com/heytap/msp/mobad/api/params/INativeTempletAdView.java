// Stand-in for the OPPO (HeyTap) ad SDK: a template native ad's view.
package com.heytap.msp.mobad.api.params;

import android.view.View;
import com.heytap.msp.mobad.api.ad.IBidding;

public interface INativeTempletAdView extends IBidding {
    View getAdView();

    void render();

    void destroy();
}
