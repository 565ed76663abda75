// Stand-in for the OPPO (HeyTap) ad SDK: banner: serves a solid "Ad" view at once; the first draw reports the show, tap = click, "x" = close.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends BiddingState {
    private final Activity activity;
    private final String posId;
    private IBannerAdListener listener;
    private FrameLayout view;

    public BannerAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IBannerAdListener l) { listener = l; }

    /**
     * The position id is never read here, so any id gets the placeholder, while the real SDK
     * requests an ad for its position.
     */
    public void loadAd() {
        final FrameLayout v = Placeholder.view(activity);
        v.setOnClickListener(c -> { if (listener != null) listener.onAdClick(); });
        TextView close = Placeholder.button(activity, "x");
        close.setOnClickListener(c -> {
            Placeholder.detach(v);
            if (listener != null) listener.onAdClose();
        });
        v.addView(close, Placeholder.corner());
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View x) { if (listener != null) listener.onAdShow(); }
            public void onViewDetachedFromWindow(View x) { }
        });
        view = v;
        Placeholder.post(() -> { if (listener != null) listener.onAdReady(); });
    }

    public View getAdView() { return view; }

    public void destroyAd() {
        Placeholder.detach(view);
        view = null;
        listener = null;
    }
}
