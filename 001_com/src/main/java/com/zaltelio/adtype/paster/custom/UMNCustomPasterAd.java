/*
 * Base class for a custom paster ad whose material is filled in by a network adapter through the
 * setters and read back by callers through a single cached UMNPasterMaterial that forwards each
 * call to this object's getters. The view, lifecycle and video-control methods here do nothing or
 * return null or -1, so a subclass overrides the ones it supports. Video events flow from report*
 * methods or subclass listeners into the notify* callbacks of BaseNativeAd. A main-looper Handler
 * polls progress once a second: startUpdateProgress arms it after playback starts, and
 * cancleGetVideoProgress stops it on pause, completion, error or destroy.
 */
package com.zaltelio.adtype.paster.custom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zaltelio.adtype.paster.api.UMNCustomVideoCallBack;
import com.zaltelio.adtype.paster.api.UMNPasterMaterial;
import com.zaltelio.core.bean.UMNNativeExtraInfo;
import com.zaltelio.internal.BaseNativeAd;
import com.zaltelio.internal.ConfigInfo;
import com.zaltelio.internal.LoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMNCustomPasterAd extends BaseNativeAd {

    public static final int INTERACTION_UNKNOWN = 0;
    public static final int INTERACTION_APP = 1;

    public View adLogoView;
    public LoadListener loadListener;
    public int adsBidPrice;
    public String adNet;
    public ViewGroup rootVg;
    public View.OnClickListener mCloseViewListener;
    public UMNPasterMaterial material;
    public UMNPasterMaterial.DownloadAppinfo downloadAppinfo;

    /**
     * These text fields start as empty strings, but the setters below store whatever they are
     * given, including null.
     */
    public String mMainImageUrl = "";
    public String mIconImageUrl = "";
    public String mTitle = "";
    public String mText = "";
    /**
     * Boxed Double so the rating can be null; setStarRating(null) is the only shown path that sets
     * it to null.
     */
    public Double mStarRating = 0.0;
    public String mVideoUrl = "";
    public String mAdFrom = "";
    public String materialType = "2";  // “1”视频 “2” 图文
    /**
     * Starts as an empty list, and setImageUrlList ignores null, so the getter stays non-null
     * unless the public field is assigned directly.
     */
    public List<String> mImageUrlList = new ArrayList<>();
    /**
     * Defaults to 0, the same value as INTERACTION_UNKNOWN; a subclass sets 1 (INTERACTION_APP)
     * through setNativeInteractionType.
     */
    public int nInteractionType = 0;
    /**
     * -1 means the value is not known; mDuration and mPosition are written only by
     * reportVideoProgress.
     */
    public int mVideoDuration = -1;
    public int mDuration = -1;
    public int mPosition = -1;

    public Map<String, Object> mNetworkInfoMap;
    public static final double MIN_STAR_RATING = 0;
    public static final double MAX_STAR_RATING = 5.0;
    /**
     * Uses the runtime class, so subclass logs carry the subclass name, e.g. "----BdPasterAd".
     */
    public final String TAG = "----" + this.getClass().getSimpleName();
    public ConfigInfo configInfo;


    /**
     * @return 是否有X关闭按钮监听
     */
    public final boolean checkHasCloseViewListener() {
        // True only after the public field is assigned directly; bindDislikeListener below does
        // not store its argument.
        return (mCloseViewListener != null);
    }

    @Override
    public final void bindDislikeListener(View.OnClickListener listener) {

    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }

    /**
     * Default does nothing; a subclass registers click and exposure tracking here.
     */
    @Override
    public void regist(ViewGroup nativeViewContainer, UMNNativeExtraInfo nativeExtraInfo) {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }



    @Override
    public void destroy() {

    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }






    @Override
    public void clear(View nativeView) {

    }

    /**
     * 获取广告标题
     */
    public String getTitle() {
        return mTitle;
    }

    public final void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * 获取广告内容描述
     */
    public String getDescriptionText() {
        return mText;
    }

    public final void setDescriptionText(String mText) {
        this.mText = mText;
    }

    /**
     * 获取广告主图的URL地址
     */
    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public final void setMainImageUrl(String mMainImageUrl) {
        this.mMainImageUrl = mMainImageUrl;
    }

    /**
     * 获取广告的视频URL地址
     */
    public final String getVideoUrl() {
        return mVideoUrl;
    }

    public final void setVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    /**
     * 获取广告图标的URL地址
     */
    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public final void setIconImageUrl(String mIconImageUrl) {
        this.mIconImageUrl = mIconImageUrl;
    }

    public String getAdFrom() {
        return mAdFrom;
    }

    public final void setAdFrom(String mAdFrom) {
        this.mAdFrom = mAdFrom;
    }

    /**
     * 当广告为自渲染视频时，获取视频时长 <br>
     *
     * @return 视频广告的视频时长，单位为毫秒
     */
    public int getVideoDuration() {
        return mVideoDuration;
    }

    public final void setVideoDuration(int videoDuration) {
        mVideoDuration = videoDuration;
    }

    /**
     * 当广告为自渲染视频时，获取视频的当前播放进度 <br>
     *
     * @return 视频的当前播放进度，单位为毫秒
     */
    public int getVideoCurrentPosition() {
        // Base value -1 means the position is unknown; the progress handler passes this to
        // notifyVideoProgress unless a subclass overrides it.
        return -1;
    }

    /**
     * 设置广告的星级评价，只接受NULL或[0.0,5.0]内的值
     */
    public final void setStarRating(Double starRating) {
        // Null explicitly clears the rating rather than being ignored.
        if (starRating == null) {
            mStarRating = null;
            return;
        }
        // Out-of-range values are dropped and the previous rating is kept, e.g. 5.5 leaves it
        // unchanged while 4.5 is stored.
        if (starRating < MIN_STAR_RATING || starRating > MAX_STAR_RATING) return;
        this.mStarRating = starRating;
    }

    /**
     * 获取广告的详情图URL地址列表
     */
    public final List<String> getImageUrlList() {
        return mImageUrlList;
    }

    public final void setImageUrlList(List<String> imageUrlList) {
        if (imageUrlList == null) return;
        this.mImageUrlList = imageUrlList;
    }

    public int getNativeAdInteractionType() {
        return nInteractionType;
    }

    public final void setNativeInteractionType(int nInteractionType) {
        this.nInteractionType = nInteractionType;
    }

    public final Map<String, Object> getNetworkInfoMap() {
        return mNetworkInfoMap;
    }

    public final void setNetworkInfoMap(Map<String, Object> mNetworkInfoMap) {
        this.mNetworkInfoMap = mNetworkInfoMap;
    }

    public final View getAdLogoView() {
        return adLogoView;
    }

    public final void setAdLogoView(View adLogoView) {
        this.adLogoView = adLogoView;
    }

    public String getAdSource() {
        return adNet;
    }

    public void setAdSource(String adNet) {
        this.adNet = adNet;
    }

    public int getAdsBidPrice() {
        return adsBidPrice;
    }

    public void setAdsBidPrice(int adsBidPrice) {
        this.adsBidPrice = adsBidPrice;
    }

    public ViewGroup getItemRootView() {
        return rootVg;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootVg = rootView;
    }

    @Override
    public View getAdIconView() {
        return null;
    }

    public UMNPasterMaterial getMaterial() {

        // Built once and cached, so every call returns the same instance. Its methods call the
        // outer getters when invoked, so setter changes made after creation are still visible.
        if (material == null) {
            material = new UMNPasterMaterial() {
                @Override
                public UMNCustomVideoCallBack getCustomVideo() {
                    return null;
                }

                @Override
                public String getAdFrom() {
                    return UMNCustomPasterAd.this.getAdFrom();
                }

                @Override
                public View getAdMediaView(Object... object) {
                    // Forwards to the overridable getAdMediaView, so a subclass's media view is
                    // what the material returns.
                    return UMNCustomPasterAd.this.getAdMediaView(object);
                }

                @Override
                public String getAdSource() {
                    return UMNCustomPasterAd.this.getAdSource();
                }

                @Override
                public String getAdType() {
                    return UMNCustomPasterAd.this.getAdType();
                }

                @Override
                public String getDescriptionText() {
                    return UMNCustomPasterAd.this.getDescriptionText();
                }

                @Override
                public UMNPasterMaterial.DownloadAppinfo getDownloadAppinfo() {
                    // Reads the field at call time, so a downloadAppinfo assigned after the
                    // material was created is still returned.
                    return downloadAppinfo;
                }

                @Override
                public String getIconImageUrl() {
                    return UMNCustomPasterAd.this.getIconImageUrl();
                }

                @Override
                public List<String> getImageUrlList() {
                    return UMNCustomPasterAd.this.getImageUrlList();
                }

                @Override
                public String getMainImageUrl() {
                    return UMNCustomPasterAd.this.getMainImageUrl();
                }

                @Override
                public Map<String, Object> getNetworkInfoMap() {
                    return UMNCustomPasterAd.this.getNetworkInfoMap();
                }

                @Override
                public int getNativeAdInteractionType() {
                    return UMNCustomPasterAd.this.getNativeAdInteractionType();
                }

                @Override
                public String getTitle() {
                    return UMNCustomPasterAd.this.getTitle();
                }

                @Override
                public int getVideoDuration() {
                    return UMNCustomPasterAd.this.getVideoDuration();
                }

                @Override
                public String getVideoUrl() {
                    return UMNCustomPasterAd.this.getVideoUrl();
                }


            };
        }

        return material;
    }

    @Override
    public View getAdMediaView(Object... params) {
        return null;
    }

    public void setVideoMute(boolean isMute) {
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }



    /**
     * Bound to the main looper, so progress callbacks run on the UI thread whichever thread posts
     * the message.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Each tick reports duration and current position, then re-arms itself, which gives a
            // one-second loop that runs until cancleGetVideoProgress removes the pending message.
            if (msg.what == 101) {
                notifyVideoProgress(getVideoDuration(), getVideoCurrentPosition());
                startUpdateProgress();
            }
        }
    };

    public void startUpdateProgress() {
        Message message = Message.obtain();
        message.what = 101;
        // The guard keeps a single chain of ticks when start is called repeatedly (e.g. start
        // followed by resume); if a tick is already queued, the new message is simply not sent.
        if (!mHandler.hasMessages(101)) {
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    public void cancleGetVideoProgress() {
        if (mHandler != null) {
            // Removes every pending message and callback on this handler, so a queued tick is
            // dropped and the loop ends.
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    // 视频的播放进度监听
    public void reportVideoStart() {
        showLog(TAG, "reportVideoStart");
        notifyVideoStart();
    }

    /**
     * Caches the last reported values before forwarding them; these are the only writes to
     * mPosition and mDuration.
     */
    public void reportVideoProgress(int duration, int position) {
        mPosition = position;
        mDuration = duration;
        notifyVideoProgress(duration, position);
    }

    /**
     * The milliSeconds argument is not used; only the pause event is forwarded.
     */
    public void reportVideoPause(long milliSeconds) {
        showLog(TAG, "reportVideoPause");
        notifyVideoPause();
    }

    public void reportVideoContinue(long milliSeconds) {
        showLog(TAG, "reportVideoContinue");
        notifyVideoResume();
    }

    public void reportVideoFinish() {
        showLog(TAG, "reportVideoFinish");
        notifyVideoCompleted();
    }

    public void reportVideoError() {
        showLog(TAG, "reportVideoError");
        notifyVideoError();
    }


}
