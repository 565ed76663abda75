// Stand-in for the Taku (TopOn) mediation SDK: a native ad as an adapter builds it: the adapter fills the material through the setters and
// reports events through the notify methods, which reach the app's ATNativeEventListener.
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;
import java.util.ArrayList;
import java.util.List;

public abstract class CustomNativeAd extends BaseAd implements ATNativeMaterial {
    /** What the SDK does with the events an adapter reports. */
    public interface EventSink {
        void onImpression();

        void onClicked();

        void onDislike();

        void onVideoStart();

        void onVideoEnd();

        void onVideoFail(String code, String msg);
    }

    protected String mAdSourceType = "2";
    protected Object mDownloadListener;
    private EventSink eventSink;

    private String title;
    private String descriptionText;
    private String iconImageUrl;
    private String mainImageUrl;
    private List<String> imageUrlList = new ArrayList<>();
    private String callToActionText;
    private int nativeInteractionType;
    private Double starRating;
    private double videoDuration;
    private int videoWidth;
    private int videoHeight;
    private int mainImageWidth;
    private int mainImageHeight;
    private ATAdAppInfo adAppInfo;
    private String adFrom;
    private String adChoiceIconUrl;

    public void setEventSink(EventSink sink) { eventSink = sink; }
    public void setDownloadListener(Object listener) { mDownloadListener = listener; }

    public void setTitle(String v) { title = v; }
    public void setDescriptionText(String v) { descriptionText = v; }
    public void setIconImageUrl(String v) { iconImageUrl = v; }
    public void setMainImageUrl(String v) { mainImageUrl = v; }
    public void setImageUrlList(List<String> v) { imageUrlList = v == null ? new ArrayList<>() : v; }
    public void setCallToActionText(String v) { callToActionText = v; }
    public void setNativeInteractionType(int v) { nativeInteractionType = v; }
    public void setStarRating(Double v) { starRating = v; }
    public void setVideoDuration(double v) { videoDuration = v; }
    public void setVideoWidth(int v) { videoWidth = v; }
    public void setVideoHeight(int v) { videoHeight = v; }
    public void setMainImageWidth(int v) { mainImageWidth = v; }
    public void setMainImageHeight(int v) { mainImageHeight = v; }
    public void setAdAppInfo(ATAdAppInfo v) { adAppInfo = v; }
    public void setAdFrom(String v) { adFrom = v; }
    public void setAdChoiceIconUrl(String v) { adChoiceIconUrl = v; }
    public void setVideoMute(boolean mute) { }

    @Override public String getTitle() { return title; }
    @Override public String getDescriptionText() { return descriptionText; }
    @Override public String getAdType() { return mAdSourceType; }
    @Override public String getIconImageUrl() { return iconImageUrl; }
    @Override public String getMainImageUrl() { return mainImageUrl; }
    @Override public List<String> getImageUrlList() { return imageUrlList; }
    @Override public int getNativeAdInteractionType() { return nativeInteractionType; }
    @Override public ATAdAppInfo getAdAppInfo() { return adAppInfo; }
    public String getCallToActionText() { return callToActionText; }
    public Double getStarRating() { return starRating; }
    public double getVideoDuration() { return videoDuration; }
    public String getAdFrom() { return adFrom; }
    public String getAdChoiceIconUrl() { return adChoiceIconUrl; }

    /** No media view unless the adapter supplies one. */
    @Override
    public View getAdMediaView(Object... args) { return null; }

    public boolean isNativeExpress() { return false; }

    public boolean isValid() { return true; }

    /** A container the network wants around the app's self-rendered view, or null. */
    public ViewGroup getCustomAdContainer() { return null; }

    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) { }

    public void clear(View view) { }

    public final void notifyAdImpression() { if (eventSink != null) eventSink.onImpression(); }
    public final void notifyAdClicked() { if (eventSink != null) eventSink.onClicked(); }
    public final void notifyAdDislikeClick() { if (eventSink != null) eventSink.onDislike(); }
    public final void notifyAdVideoStart() { if (eventSink != null) eventSink.onVideoStart(); }
    public final void notifyAdVideoEnd() { if (eventSink != null) eventSink.onVideoEnd(); }
    public final void notifyAdVideoVideoPlayFail(String code, String msg) { if (eventSink != null) eventSink.onVideoFail(code, msg); }
}
