// Stand-in for the Jizhun ad SDK: the service (icon) ad. Loading serves the placeholder at once
// (no network); showAd() puts a solid "Ad" view of the container's size into the container,
// reports the exposure, a tap reports a click, a long press closes it.
package cn.hzjizhun.admin.ad.impl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.hzjizhun.admin.ad.bean.JZAdInfo;
import cn.hzjizhun.admin.ad.listener.JZBannerAdListener;
import cn.hzjizhun.admin.exception.JZAdError;

public class JZServiceAd {
    private final Activity activity;
    private final ViewGroup container;
    private String adId;
    private boolean fullLandingPage;
    private boolean landingPageDirection;
    private JZBannerAdListener listener;
    private boolean loaded;

    public JZServiceAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setJZAdId(String id) { adId = id; }
    public void setToggleFullLandingPage(boolean full) { fullLandingPage = full; }
    public void setLandingPageDirection(boolean direction) { landingPageDirection = direction; }
    public void setJZAdListener(JZBannerAdListener l) { listener = l; }

    public void loadJZAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adId == null || adId.isEmpty()) {
                listener.onAdFailed(new JZAdError(-1, "no ad id"));
                return;
            }
            loaded = true;
            listener.onAdReceive(new JZAdInfo(adId));
        });
    }

    /** True once an ad is loaded and there is a container to show it in. */
    public boolean isShow() { return loaded && container != null; }

    public void showAd() {
        if (!isShow()) return;
        final JZAdInfo info = new JZAdInfo(adId);
        final FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        TextView word = new TextView(activity);
        word.setText("Ad");
        ad.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ad.setOnClickListener(v -> { if (listener != null) listener.onAdClick(info); });
        ad.setOnLongClickListener(v -> {
            container.removeView(ad);
            if (listener != null) listener.onAdClose(info);
            return true;
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onAdExpose(info);
    }
}
