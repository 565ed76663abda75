// Stand-in for the ZJ ad SDK: self-rendered native ad. Loading serves one placeholder at once (no network): title "Ad", a short
// text, image material without URLs. registerViewForInteraction() wires the click views and reports the show.
package com.zj.zjsdk.api.v2.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class ZJNativeAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String posId;
    private final int widthDp;
    private final int heightDp;
    private ZJNativeAdInteractionListener interactionListener;
    private ZJNativeAdDownloadListener downloadListener;
    private boolean destroyed;

    private ZJNativeAd(String posId, int widthDp, int heightDp) {
        this.posId = posId;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static void loadAd(Activity activity, String posId, int count, int widthDp, int heightDp, ZJNativeAdLoadListener listener) {
        MAIN.post(() -> {
            if (listener == null) return;
            if (posId == null || posId.isEmpty()) {
                listener.onError(-1, "empty pos id");
                return;
            }
            List<ZJNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new ZJNativeAd(posId, widthDp, heightDp));
            listener.onAdLoaded(ads);
        });
    }

    public String getTitle() { return "Ad"; }
    public String getDesc() { return "ZJ placeholder ad"; }
    public String getActionButtonText() { return "View"; }
    public String getIconUrl() { return null; }
    public String getImageUrl() { return null; }
    public List<String> getImageList() { return new ArrayList<>(); }
    /** 0 = unknown, 1 = video, 2 = single image, 3 = group image. */
    public int getMaterialType() { return 2; }
    public boolean isAppAd() { return false; }
    public float getAppScore() { return 0f; }
    public int getVideoDuration() { return 0; }
    public int getVideoWidth() { return 0; }
    public int getVideoHeight() { return 0; }
    public int getImageWidth() { return widthDp; }
    public int getImageHeight() { return heightDp; }
    public String getDownloadCount() { return null; }
    public int getECPM() { return 0; }
    public ComplianceInfo getComplianceInfo() { return null; }
    public SourceInfo getSourceInfo() { return new SourceInfo(); }

    public void setInteractionListener(ZJNativeAdInteractionListener l) { interactionListener = l; }
    public void setDownloadListener(ZJNativeAdDownloadListener l) {
        downloadListener = l;
        if (l != null) l.onIdle();
    }

    public void bindVideoView(FrameLayout mediaView, ZJNativeAdVideoListener listener, boolean mute) {
        if (listener != null) listener.onVideoError(-1, "no video", "placeholder ad has image material");
    }

    public void registerViewForInteraction(Activity activity, ZJNativeAdContainer container, List<View> clickViews,
                                           List<View> creativeViews, FrameLayout.LayoutParams logoParams) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(c -> { if (interactionListener != null) interactionListener.onNativeAdClick(); });
            }
        }
        MAIN.post(() -> { if (interactionListener != null && !destroyed) interactionListener.onNativeAdShow(); });
    }

    public void onDestroy() {
        destroyed = true;
        interactionListener = null;
        downloadListener = null;
    }

    public static class ComplianceInfo {
        public long getPackageSizeBytes() { return 0L; }
        public String getAppVersion() { return null; }
        public String getAppPackageName() { return null; }
        public String getAppName() { return null; }
        public String getAppDeveloperName() { return null; }
        public String getAppPrivacyUrl() { return null; }
        public String getAppPermissionsUrl() { return null; }
    }

    public static class SourceInfo {
        public String getSourceText() { return "ZJ"; }
        public String getSourceImageUrl() { return null; }
    }
}
