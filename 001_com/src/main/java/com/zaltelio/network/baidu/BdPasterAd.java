/*
 * Adapts a Baidu NativeResponse into a paster ad. The constructor copies titles, images, duration,
 * material type, bid price and download-app details from the response. For video ads,
 * getAdMediaView builds and renders an XNativeView, pulls its inner video view out by reflection
 * so the base class progress loop can read positions, and maps Baidu video callbacks to notify
 * events while starting or stopping that loop. regist forwards clicks and exposures, and the mute,
 * pause and resume controls act only after getAdMediaView has created nativeView.
 */
package com.zaltelio.network.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.zaltelio.adtype.paster.api.UMNPasterMaterial;
import com.zaltelio.adtype.paster.custom.UMNCustomPasterAd;
import com.zaltelio.core.bean.UMNNativeExtraInfo;
import com.zaltelio.internal.ConfigInfo;
import com.zaltelio.internal.ExceptionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BdPasterAd extends UMNCustomPasterAd {

    public Context context;
    public NativeResponse nativeResponse;
    public XNativeView nativeView;
    public FeedPortraitVideoView videoView;

    public BdPasterAd(Context context, NativeResponse nativeResponse, ConfigInfo configInfo) {
        this.context = context;
        this.nativeResponse = nativeResponse;
        this.configInfo = configInfo;
        setTitle(nativeResponse.getTitle());
        setAdSource("\u767e\u5ea6");
        setDescriptionText(nativeResponse.getDesc());
        setMainImageUrl(nativeResponse.getImageUrl());
        setImageUrlList(nativeResponse.getMultiPicUrls());
        // Falls back to the first multi-picture URL when the single image URL is empty, e.g.
        // imageUrl "" and pictures [a, b] makes a the main image.
        if (TextUtils.isEmpty(nativeResponse.getImageUrl())
                && nativeResponse.getMultiPicUrls() != null && nativeResponse.getMultiPicUrls().size() > 0) {
            setMainImageUrl(nativeResponse.getMultiPicUrls().get(0));
        }

        setIconImageUrl(nativeResponse.getIconUrl());
        // Converts the duration from seconds to milliseconds, e.g. 15 becomes 15000, so it matches
        // the millisecond unit of getVideoDuration.
        setVideoDuration(nativeResponse.getDuration() * 1000);
        // "1" marks a video and "2" anything else, the same codes the base class documents;
        // getAdMediaView later checks for "1" to decide whether to build a video view.
        if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
            mAdSourceType = "1";
            showLog(TAG, " video url:" + nativeResponse.getVideoUrl());
            showLog(TAG, "video duration:" + nativeResponse.getDuration() * 1000);
        } else {
            mAdSourceType = "2";
        }
        showLog(TAG, "is video? " + mAdSourceType.equals("1"));
        setAdType(mAdSourceType);
        // Must run after configInfo is assigned above, because applyBidPrice reads it.
        applyBidPrice(nativeResponse);

        // Each getter reads nativeResponse when it is called, not when this object is built.
        downloadAppinfo = new UMNPasterMaterial.DownloadAppinfo() {
            @Override
            public String getAppName() {
                return BdPasterAd.this.nativeResponse.getBrandName();
            }

            @Override
            public long getAppSize() {
                return BdPasterAd.this.nativeResponse.getAppSize();
            }

            @Override
            public String getAppPublisher() {
                return BdPasterAd.this.nativeResponse.getPublisher();
            }

            @Override
            public String getAppVersionName() {
                return BdPasterAd.this.nativeResponse.getAppVersion();
            }

            @Override
            public String getPermissionUrl() {
                return BdPasterAd.this.nativeResponse.getAppPermissionLink();
            }

            @Override
            public String getPrivacyAgreementUrl() {
                return BdPasterAd.this.nativeResponse.getAppPrivacyLink();
            }

            @Override
            public String getFunctionUrl() {
                try {
                    Class<NativeResponse> nativeResponseClass = NativeResponse.class;
                    // Looked up by reflection. Any failure, such as a missing method or an
                    // invocation error, is handled and falls through to the empty-string return.
                    Method method = nativeResponseClass.getDeclaredMethod("getAppFunctionLink");
                    method.setAccessible(true);
                    return (String) method.invoke(BdPasterAd.this.nativeResponse);

                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }

                return "";
            }
        };

        // Only action type 2 is mapped, to interaction type 1 (INTERACTION_APP); every other type
        // keeps the default 0.
        if (nativeResponse.getAdActionType() == 2) {
            setNativeInteractionType(1);
        }

    }



    private void applyBidPrice(NativeResponse ad) {
        try {
            // Bid type 1 uses the response's ECPM level converted by getIntegerValue; otherwise
            // the slot's fixed price is truncated to int, e.g. 12.9 becomes 12. Any exception,
            // such as a missing config, is handled and leaves adsBidPrice unchanged.
            if (configInfo.getBaseAdConfig().slotConfig.bidType == 1) {
                setAdsBidPrice(getIntegerValue(ad.getECPMLevel()));
            } else {
                setAdsBidPrice((int) configInfo.getBaseAdConfig().slotConfig.price);
            }
        }  catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }



    @Override
    public void destroy() {
        super.destroy();
        showLog(TAG, "destroy");
        // Stops the one-second progress loop so the handler no longer polls this ad after destroy.
        cancleGetVideoProgress();
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    @Override
    public View getAdMediaView(Object... params) {
        if (mAdSourceType.equals("1")) {
            // Each call creates a new XNativeView and replaces nativeView, so the mute, pause and
            // resume controls act on the most recent one.
            nativeView = new XNativeView(context);
            // The configured mute is applied only when the whole config chain is non-null;
            // otherwise the view keeps its own default.
            if (configInfo != null && configInfo.getBaseAdConfig() != null
                    && configInfo.getBaseAdConfig().videoConfig != null) {
                nativeView.setVideoMute(configInfo.getBaseAdConfig().videoConfig.videoMute);
            }
            nativeView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            nativeView.setNativeItem(nativeResponse);

            // 渲染广告
            nativeView.render();

            try {
                // 处理单独的mVideoView，用于上报视频进度
                Field field = nativeView.getClass().getDeclaredField("mVideoView");
                field.setAccessible(true);
                videoView = (FeedPortraitVideoView) field.get(nativeView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start and resume arm the base class progress loop, while pause, completion and error
            // cancel it, so ticks run only during playback.
            INativeVideoListener mINativeVideoListener = new INativeVideoListener() {
                @Override
                public void onRenderingStart() {
                    showLog(TAG, "onRenderingStart");
                    notifyVideoStart();
                    startUpdateProgress();
                }

                @Override
                public void onPause() {
                    showLog(TAG, "onPause");
                    notifyVideoPause();
                    cancleGetVideoProgress();
                }

                @Override
                public void onCompletion() {
                    showLog(TAG, "onCompletion");
                    notifyVideoCompleted();
                    cancleGetVideoProgress();
                }

                @Override
                public void onResume() {
                    showLog(TAG, "onResume");
                    notifyVideoResume();
                    startUpdateProgress();
                }

                @Override
                public void onError() {
                    showLog(TAG, "onError");
                    notifyVideoError();
                    cancleGetVideoProgress();
                }
            };
            nativeView.setNativeVideoListener(mINativeVideoListener);
            return nativeView;
        }
        // Non-video ads fall back to the base implementation, which returns null.
        return super.getAdMediaView(params);
    }

    @Override
    public boolean isValid() {
        if (nativeResponse != null) {
            // Validity depends on Baidu's own availability check using the stored context; without
            // a response the ad is never valid.
            return nativeResponse.isAdAvailable(context);
        }
        return false;
    }

    @Override
    public int getVideoCurrentPosition() {
        try {
            if (videoView != null) {
                // The player position is cast to int milliseconds; errors and a missing video view
                // both give -1.
                return (int) videoView.getCurrentPosition();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return -1;
    }

    @Override
    public void regist(ViewGroup container, UMNNativeExtraInfo nativeExtraInfo) {
        if (nativeResponse != null) {
            // nativeExtraInfo must be non-null because its click-view lists are read directly.
            // Only clicks and exposures are forwarded to notify callbacks; the other events are
            // only logged.
            nativeResponse.registerViewForInteraction(container, nativeExtraInfo.getClickViewList(), nativeExtraInfo.getCreativeClickViewList(), new NativeResponse.AdInteractionListener() {
                @Override
                public void onADStatusChanged() {
                    showLog(TAG, "onADStatusChanged");
                }

                @Override
                public void onAdUnionClick() {
                    showLog(TAG, "onAdUnionClick");

                }

                @Override
                public void onAdClick() {
                    showLog(TAG, "onAdClicked");
                    notifyAdClicked();
                }

                @Override
                public void onADExposed() {
                    showLog(TAG, "onAdShow");
                    notifyAdExposure();
                }

                @Override
                public void onADExposureFailed(int i) {
                    showLog(TAG, "onADExposureFailed");

                }
            });
        }
    }

    @Override
    public void setVideoMute(boolean isMute) {
        if (nativeView != null) {
            nativeView.setVideoMute(isMute);
        }
    }

    @Override
    public void pauseVideo() {
        if (nativeView != null) {
            nativeView.pause();
        }
    }

    @Override
    public void resumeVideo() {
        if (nativeView != null) {
            nativeView.resume();
        }
    }
}
