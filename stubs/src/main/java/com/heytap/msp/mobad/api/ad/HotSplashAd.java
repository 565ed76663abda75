// Stand-in for the OPPO (HeyTap) ad SDK: splash: loads the placeholder at once; showAd() covers the activity with a solid "Ad" view with
// "Skip", reports show, tap = click, dismissed after SHOW_MS or on skip.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class HotSplashAd extends BiddingState {
    public static final long SHOW_MS = 3000L;
    private final String posId;
    private IHotSplashListener listener;
    private boolean ready;
    private boolean dismissed;

    public HotSplashAd(Context context, String posId, IHotSplashListener listener, SplashAdParams params) {
        this.posId = posId;
        this.listener = listener;
        Placeholder.post(() -> {
            if (this.listener == null) return;
            // An empty id is the only failure here, and any other id gets the placeholder, while
            // the real SDK requests an ad for that position.
            if (posId == null || posId.isEmpty()) {
                this.listener.onAdFailed(-1, "empty pos id");
                return;
            }
            ready = true;
            this.listener.onAdReady();
        });
    }

    public void showAd(Activity activity) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!ready || !(content instanceof ViewGroup)) {
            if (listener != null) listener.onAdFailed(-2, "not ready");
            return;
        }
        ready = false;
        final ViewGroup root = (ViewGroup) content;
        final FrameLayout v = Placeholder.view(activity);
        v.setOnClickListener(c -> { if (listener != null) listener.onAdClick(); });
        TextView skip = Placeholder.button(activity, "Skip");
        skip.setOnClickListener(c -> dismiss(v));
        v.addView(skip, Placeholder.corner());
        root.addView(v, new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) listener.onAdShow("");
        Placeholder.postDelayed(() -> dismiss(v), SHOW_MS);
    }

    private void dismiss(View v) {
        if (dismissed) return;
        dismissed = true;
        Placeholder.detach(v);
        if (listener != null) listener.onAdDismissed();
    }

    public void destroyAd() { listener = null; }
}
