// Stand-in for the ZJ ad SDK: express (template) native ad. Loading serves one placeholder at once (no network); showAd()
// renders a solid "Ad" view of the requested size (dp) into the container: tap = click, "x" = close.
package com.zj.zjsdk.api.v2.express;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class ZJNativeExpressAd {
    private final String posId;
    private final int widthDp;
    private final int heightDp;
    private ZJNativeExpressAdInteractionListener listener;
    private FrameLayout shown;

    private ZJNativeExpressAd(String posId, int widthDp, int heightDp) {
        this.posId = posId;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static void loadAd(Activity activity, String posId, int count, int widthDp, int heightDp, boolean videoMute,
                              ZJNativeExpressAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (posId == null || posId.isEmpty()) {
                listener.onError(-1, "empty pos id");
                return;
            }
            List<ZJNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new ZJNativeExpressAd(posId, widthDp, heightDp));
            listener.onAdLoaded(ads);
        });
    }

    public String getPosId() { return posId; }

    /** The placeholder is not priced. */
    public int getECPM() { return 0; }

    public void setInteractionListener(ZJNativeExpressAdInteractionListener l) { listener = l; }

    public void showAd(Activity activity, ViewGroup container) {
        if (container == null) {
            if (listener != null) listener.onNativeExpressAdShowError(-1, "no container");
            return;
        }
        float d = activity.getResources().getDisplayMetrics().density;
        final FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        TextView word = new TextView(activity);
        word.setText("Ad");
        ad.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("x");
        close.setPadding(16, 16, 16, 16);
        close.setOnClickListener(v -> {
            container.removeView(ad);
            if (listener != null) listener.onNativeExpressAdClose();
        });
        ad.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(v -> { if (listener != null) listener.onNativeExpressAdClick(); });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(widthDp > 0 ? Math.round(widthDp * d) : -1,
                heightDp > 0 ? Math.round(heightDp * d) : -2));
        shown = ad;
        if (listener != null) {
            listener.onNativeExpressAdRenderSuccess(ad);
            listener.onNativeExpressAdShow();
        }
    }

    public void destroy() {
        if (shown != null && shown.getParent() instanceof ViewGroup) ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        listener = null;
    }
}
