// Stand-in for the OPPO (HeyTap) ad SDK: splash request parameters.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public class SplashAdParams {
    public final long fetchTimeout;
    public final boolean showPreLoadPage;
    public final View bottomArea;
    public final String title;
    public final String desc;

    private SplashAdParams(Builder b) {
        fetchTimeout = b.fetchTimeout;
        showPreLoadPage = b.showPreLoadPage;
        bottomArea = b.bottomArea;
        title = b.title;
        desc = b.desc;
    }

    public static class Builder {
        private long fetchTimeout = 3000;
        private boolean showPreLoadPage = true;
        private View bottomArea;
        private String title;
        private String desc;

        public Builder setFetchTimeout(long ms) { fetchTimeout = ms; return this; }
        public Builder setShowPreLoadPage(boolean show) { showPreLoadPage = show; return this; }
        public Builder setBottomArea(View v) { bottomArea = v; return this; }
        public Builder setTitle(String t) { title = t; return this; }
        public Builder setDesc(String d) { desc = d; return this; }
        public SplashAdParams build() { return new SplashAdParams(this); }
    }
}
