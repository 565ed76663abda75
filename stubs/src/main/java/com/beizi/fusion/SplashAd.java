// Stand-in for the Beizi ad SDK: splash. Loading serves a placeholder at once (no network); show() puts a solid "Ad" view with "Skip"
// into the container: shown, tap = clicked, "Skip" or SHOW_MS later = closed.
package com.beizi.fusion;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAd {
    public static final long SHOW_MS = 3000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String slotId;
    private AdListener listener;
    private boolean loaded;
    private boolean closed;

    /**
     * skipView and timeoutMs are ignored in this stub, whereas the Beizi SDK uses a custom skip
     * view and stops loading when the timeout passes.
     */
    public SplashAd(Context context, View skipView, String slotId, AdListener listener, long timeoutMs) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        MAIN.post(() -> {
            if (listener == null) return;
            if (slotId == null || slotId.isEmpty() || !BeiZis.isInited()) {
                listener.onAdFailedToLoad(-1);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public void show(ViewGroup container) {
        if (!loaded || container == null) return;
        loaded = false;
        FrameLayout box = new FrameLayout(container.getContext());
        box.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        TextView word = new TextView(container.getContext());
        word.setText("Ad");
        box.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView skip = new TextView(container.getContext());
        skip.setText("Skip");
        skip.setPadding(24, 24, 24, 24);
        box.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        box.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(); });
        skip.setOnClickListener(v -> close(box));
        container.addView(box, new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) listener.onAdShown();
        MAIN.postDelayed(() -> close(box), SHOW_MS);
    }

    private void close(View box) {
        if (closed) return;
        closed = true;
        if (box.getParent() instanceof ViewGroup) ((ViewGroup) box.getParent()).removeView(box);
        if (listener != null) listener.onAdClosed();
    }

    /**
     * This stub always returns 0, unlike the Beizi SDK, which reports the price of the loaded ad.
     */
    public int getECPM() { return 0; }

    public void cancel(Context c) { listener = null; }
}
