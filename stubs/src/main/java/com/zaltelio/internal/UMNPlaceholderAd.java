// Stand-in for the UBiX ("UMN") ad SDK: what its full-screen placeholder ads (interstitial, rewarded video) share: the load
// answers at once (no network), and show() covers the activity with a solid "Ad" view that an "x" takes away.
package com.zaltelio.internal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zaltelio.core.bean.UMNAdInfo;
import com.zaltelio.core.bean.UMNEcpmInfo;

public abstract class UMNPlaceholderAd<L> {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final L listener;
    private final String slotId;
    private boolean loaded;
    private boolean destroyed;

    protected UMNPlaceholderAd(String slotId, L listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    /** The load's answer, on the main thread. */
    protected abstract void onLoaded(UMNAdInfo info);

    public void loadAd() {
        MAIN.post(() -> {
            if (destroyed) return;
            loaded = true;
            onLoaded(new UMNAdInfo(slotId));
        });
    }

    public boolean isValid() { return loaded && !destroyed; }

    public UMNEcpmInfo getEcpmInfo() { return new UMNEcpmInfo(); }

    public void destroy() { destroyed = true; }

    /** Covers the activity's content with the solid "Ad" view (tagged tag) once per load; null when not loaded or no content. */
    protected FrameLayout cover(Activity activity, String tag) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!isValid() || !(content instanceof ViewGroup)) {
            return null;
        }
        loaded = false;
        FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        ad.setTag(tag);
        TextView word = new TextView(activity);
        word.setText("Ad");
        ad.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        ((ViewGroup) content).addView(ad, new ViewGroup.LayoutParams(-1, -1));
        return ad;
    }

    /** Puts the "x" on the cover: a tap takes the cover away, then dismissed runs. */
    protected static void addClose(FrameLayout ad, Runnable dismissed) {
        TextView close = new TextView(ad.getContext());
        close.setText("x");
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(v -> {
            if (ad.getParent() instanceof ViewGroup) ((ViewGroup) ad.getParent()).removeView(ad);
            dismissed.run();
        });
        ad.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }
}
