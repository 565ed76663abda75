/*
 * Bridges one network's native ads (the ZJ SDK) into the AnyThink/Taku custom native adapter
 * contract. loadCustomNetworkAd reads settings from the local and server maps and picks the
 * express or the self-rendered path. It requests one ad, wraps it in ZJATExpressAd or
 * ZJATNativeAd, and reports it to the load listener and, when set, to the bidding listener with
 * its eCPM in RMB cents. For self-rendered ads, prepare does nothing until getCustomAdContainer
 * has built a container, and video binds into the frame that getAdMediaView creates. Both destroy
 * paths release the ZJ objects and swallow any Throwable.
 */
package com.zj.zjsdk.taku;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.dlopt.api.CustomAdapterDownloadListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdInteractionListener;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdLoadListener;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAd;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdContainer;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdDownloadListener;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdInteractionListener;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdLoadListener;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdVideoListener;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZJATNativeAdapter extends CustomNativeAdapter {
    private final String logTag = ZJATNativeAdapter.class.getSimpleName();

    /**
     * Overwritten on every load, before any check, so getNetworkPlacementId reports the last
     * requested ID even when that load then failed.
     */
    private String placementId = "";

    /**
     * Holds the last loaded ad of each kind so destory can release it; a load sets only the one
     * matching its path.
     */
    private ZJNativeExpressAd expressAd;
    private ZJNativeAd nativeAd;

    @Override
    public boolean startBiddingRequest(Context context,
                                       Map<String, Object> localMap,
                                       Map<String, Object> serverMap,
                                       ATBiddingListener atBiddingListener) {
        // The passed atBiddingListener is not used here; bidding results go out through the
        // inherited mBiddingListener from the load callbacks. Returning true follows the same path
        // as a plain load.
        Log.i(logTag, "onStartBiddingReq");

        loadCustomNetworkAd(context, localMap, serverMap);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> localMap, Map<String, Object> serverMap) {
        // Initialization runs before any config is read, and readiness is checked only afterwards.
        // A not-ready SDK therefore fails with -1 before an empty placement ID can fail with -2.
        ZJATHelper.init(context);
        Log.i(logTag, "onLoadAd");

        placementId = ZJATHelper.getExtra(localMap, serverMap, "pos_id", "");

        if (ZJATHelper.isNotReady()) {
            failLoad(-1, "SDK未初始化");
            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            failLoad(-2, "广告位ID为空");
            return;
        }

        // A missing key defaults to "1", so the express path is the default. Only the exact string
        // "1" selects it; a value such as "true" selects the self-rendered path.
        boolean isExpress = ZJATHelper.getExtra(localMap, serverMap, "is_express", "1").equals("1");
        // Both sizes must be integer strings; a non-numeric value makes parseInt throw before any
        // request is made. A missing key gives 0.
        int width_dp = Integer.parseInt(ZJATHelper.getExtra(localMap, serverMap, "width_dp", "0"));
        int height_dp = Integer.parseInt(ZJATHelper.getExtra(localMap, serverMap, "height_dp", "0"));
        // Mute is on only when "volume" is exactly "1", and this value feeds only the express
        // request. Self-rendered ads take their mute state from ZJATNativeAd.setVideoMute instead.
        boolean videoMute = ZJATHelper.getExtra(localMap, serverMap, "volume", "0").equals("1");
        //优先使用当前Activity作为上下文
        Activity act = ZJATHelper.getCurrentActivity(context);
        // The reassigned context reaches only the self-rendered wrapper, through finalContext;
        // both loadAd calls receive act, which may be null.
        if (act != null) context = act;
        if (isExpress) {
            // Requests a single ad; only the first list entry is ever used.
            ZJNativeExpressAd.loadAd(act, placementId, 1, width_dp, height_dp, videoMute, new ZJNativeExpressAdLoadListener() {
                @Override
                public void onError(int code, String msg) {
                    failLoad(code, msg);
                }

                @Override
                public void onAdLoaded(List<ZJNativeExpressAd> list) {
                    // Both an empty result and a null first entry fail with code -4, so listeners
                    // never receive a null wrapper.
                    if (list == null || list.isEmpty()) {
                        failLoad(-4, "返回为空");
                        return;
                    }

                    ZJNativeExpressAd curAd = list.get(0);

                    if (curAd == null) {
                        failLoad(-4, "返回为空");
                        return;
                    }

                    // Saved before notifying anyone so the adapter's destory can release it even
                    // if the framework never destroys the wrapper.
                    expressAd = curAd;

                    ZJATExpressAd ad = new ZJATExpressAd(curAd);
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(ad);
                    }

                    // Reported only when bidding is active. For example, an eCPM of 1500 becomes a
                    // success of 1500 RMB cents, with a fresh random UUID as the price token and
                    // the raw ad wrapped for the bidding notice.
                    if (mBiddingListener != null) {
                        int price = curAd.getECPM();
                        ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                        String price_token = UUID.randomUUID().toString();
                        ZJBiddingNotice callback = new ZJBiddingNotice(curAd);
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, price_token, callback, currency), ad);
                    }
                }
            });
        } else {
            // The anonymous listener needs an effectively final copy, because context may have
            // been reassigned to the activity above.
            final Context finalContext = context;
            ZJNativeAd.loadAd(act, placementId, 1, width_dp, height_dp, new ZJNativeAdLoadListener() {

                @Override
                public void onError(int code, String msg) {
                    failLoad(code, msg);
                }

                @Override
                public void onAdLoaded(List<ZJNativeAd> list) {
                    if (list == null || list.isEmpty()) {
                        failLoad(-4, "返回为空");
                        return;
                    }

                    ZJNativeAd curAd = list.get(0);

                    if (curAd == null) {
                        failLoad(-4, "返回为空");
                        return;
                    }

                    nativeAd = curAd;

                    // The wrapper copies the ad's text, image, video and compliance fields in its
                    // constructor, so they are set before the cache-loaded callback.
                    ZJATNativeAd ad = new ZJATNativeAd(finalContext, curAd);
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(ad);
                    }

                    // Same pricing as the express path: eCPM in RMB cents, a per-result UUID token
                    // and a notice object holding the ad.
                    if (mBiddingListener != null) {
                        int price = curAd.getECPM();
                        ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                        String price_token = UUID.randomUUID().toString();
                        ZJBiddingNotice callback = new ZJBiddingNotice(curAd);
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, price_token, callback, currency), ad);
                    }
                }
            });
        }
    }

    @Override
    public String getNetworkName() {
        return ZJATHelper.getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return ZJATHelper.getNetworkVersion();
    }


    /**
     * Releases whichever ZJ ads this adapter still holds. Nulling each field makes a repeated call
     * a no-op, and errors thrown by the SDK are dropped so both releases always run.
     */
    @Override
    public void destory() {
        if (expressAd != null) {
            try {
                expressAd.destroy();
            } catch (Throwable ignored) {
            }
            expressAd = null;
        }
        if (nativeAd != null) {
            try {
                nativeAd.onDestroy();
            } catch (Throwable ignored) {
            }
            nativeAd = null;
        }
    }

    /**
     * Reports the same failure to every listener that is set: the load listener gets the code as a
     * string, and the bidding listener gets a failure with no ad.
     */
    private void failLoad(int code, String msg) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoadError(String.valueOf(code), msg);
        }

        if (mBiddingListener != null) {
            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
        }
    }

    /**
     * Express ads are rendered by the ZJ SDK itself into the view given to prepare, so this
     * wrapper sets no text or image fields.
     */
    public static class ZJATExpressAd extends CustomNativeAd {

        private ZJNativeExpressAd expressAd;

        public ZJATExpressAd(ZJNativeExpressAd ad) {
            expressAd = ad;
        }

        /**
         * Nulls the reference after release so later destroy or prepare calls do nothing.
         */
        @Override
        public void destroy() {
            if (expressAd != null) {
                try {
                    expressAd.destroy();
                } catch (Throwable ignored) {
                }
                expressAd = null;
            }
        }

        @Override
        public boolean isNativeExpress() {
            return true;
        }

        @Override
        public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {

            // Needs both a wrapped ad and a target view. After destroy, or with a null view,
            // nothing is shown.
            if (expressAd == null || view == null) return;

            Context context = view.getContext();

            // The ad is shown only when the view sits in an Activity and can hold children.
            // Otherwise no listener is attached and no impression is reported.
            if (context instanceof Activity && view instanceof ViewGroup) {
                // The listener is attached before showAd so that events raised while showing reach
                // the framework's notify methods.
                expressAd.setInteractionListener(new ZJNativeExpressAdInteractionListener() {
                    @Override
                    public void onNativeExpressAdShow() {
                        notifyAdImpression();
                    }

                    @Override
                    public void onNativeExpressAdClick() {
                        notifyAdClicked();
                    }

                    @Override
                    public void onNativeExpressAdClose() {
                        // A close from the ZJ ad is reported as a dislike click.
                        notifyAdDislikeClick();
                    }

                    @Override
                    public void onNativeExpressAdShowError(int code, String msg) { //广告展示失败
                    }

                    @Override
                    public void onNativeExpressAdRenderSuccess(View view) {

                    }
                });
                expressAd.showAd((Activity) context, (ViewGroup) view);
            }
        }
    }

    /**
     * Self-rendered wrapper: fields are copied at construction, the framework lays out its own
     * views, and prepare binds them into a ZJNativeAdContainer for impressions, clicks and
     * downloads.
     */
    public static class ZJATNativeAd extends CustomNativeAd {

        /**
         * Used to build the container and the media frame and as the fallback for finding an
         * Activity; cleared in destroy.
         */
        private Context context;
        private ZJNativeAd nativeAd;

        public ZJATNativeAd(Context ctx, ZJNativeAd curAd) {
            context = ctx;
            nativeAd = curAd;
            bindNativeAdInfo();
        }

        /**
         * Runs from the constructor, so nativeAd is the non-null ad passed by the load callback.
         */
        private void bindNativeAdInfo() {
            setCallToActionText(nativeAd.getActionButtonText());
            setTitle(nativeAd.getTitle());
            setDescriptionText(nativeAd.getDesc());
            setIconImageUrl(nativeAd.getIconUrl());
            setMainImageUrl(nativeAd.getImageUrl());
            setImageUrlList(nativeAd.getImageList());

            // Types 0 and 1 map to "0" and "1", and types 2 and 3 both map to "2". Any other value
            // leaves mAdSourceType unchanged. Type 1 is also the one isVideoMaterial treats as
            // video.
            switch (nativeAd.getMaterialType()) {
                case 0:
                    mAdSourceType = "0";
                    break;
                case 1:
                    mAdSourceType = "1";
                    break;
                case 2:
                case 3:
                    mAdSourceType = "2";
                    break;
            }

            // App ads get interaction type 1 and all others get 2.
            setNativeInteractionType(nativeAd.isAppAd() ? 1 : 2);
            setStarRating((double) nativeAd.getAppScore());
            setVideoDuration(nativeAd.getVideoDuration());
            setVideoWidth(nativeAd.getVideoWidth());
            setVideoHeight(nativeAd.getVideoHeight());
            setMainImageWidth(nativeAd.getImageWidth());
            setMainImageHeight(nativeAd.getImageHeight());

            // Compliance info is optional. When present, the app-info object reads each value from
            // complianceInfo on every call instead of copying it, and the download count comes
            // from nativeAd at call time.
            ZJNativeAd.ComplianceInfo complianceInfo = nativeAd.getComplianceInfo();
            if (complianceInfo != null) {
                setAdAppInfo(new ATAdAppInfo() {


                    @Override
                    public long getAppSize() {
                        return complianceInfo.getPackageSizeBytes();
                    }

                    @Override
                    public String getAppVersion() {
                        return complianceInfo.getAppVersion();
                    }

                    @Override
                    public String getAppPackageName() {
                        return complianceInfo.getAppPackageName();
                    }

                    @Override
                    public String getAppName() {
                        return complianceInfo.getAppName();
                    }

                    @Override
                    public String getPublisher() {
                        return complianceInfo.getAppDeveloperName();
                    }

                    @Override
                    public String getAppPrivacyUrl() {
                        return complianceInfo.getAppPrivacyUrl();
                    }

                    @Override
                    public String getAppPermissonUrl() {
                        return complianceInfo.getAppPermissionsUrl();
                    }

                    @Override
                    public String getDownloadCount() {
                        return nativeAd.getDownloadCount();
                    }
                });
            }

            // getSourceInfo must return non-null here, since its fields are read without a check.
            // Empty source text or image URL leaves the matching framework field unset.
            ZJNativeAd.SourceInfo sourceInfo = nativeAd.getSourceInfo();
            if (!TextUtils.isEmpty(sourceInfo.getSourceText())) {
                setAdFrom(sourceInfo.getSourceText());
            }

            if (!TextUtils.isEmpty(sourceInfo.getSourceImageUrl())) {
                setAdChoiceIconUrl(sourceInfo.getSourceImageUrl());
            }
        }

        @Override
        public boolean isNativeExpress() {
            return false;
        }

        /**
         * Creates a new container on every call while the ad exists and replaces the previous one,
         * so prepare binds to the last container returned. After destroy it returns null.
         */
        @Override
        public ViewGroup getCustomAdContainer() {
            if (nativeAd != null) {
                adContainer = new ZJNativeAdContainer(context);
            }
            return adContainer;
        }

        //将广告视图与ViewGroup进行绑定
        ZJNativeAdContainer adContainer;
        /**
         * Created lazily by getAdMediaView, and only for video material; it stays null otherwise.
         */
        FrameLayout mediaFrame;

        @Override
        public void setVideoMute(boolean mute) {
            videoMute = mute;
        }

        /**
         * Defaults to muted until the framework calls setVideoMute. The value is read when prepare
         * binds the video.
         */
        boolean videoMute = true;

        @Override
        public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
            // Requires getCustomAdContainer to have run first; without a container nothing is
            // bound and no events are reported.
            if (nativeAd == null || adContainer == null) return;

            //设置交互监听，用于获取广告交互，如曝光点、点击点等
            nativeAd.setInteractionListener(new ZJNativeAdInteractionListener() {
                @Override
                public void onNativeAdShow() { //广告曝光
                    notifyAdImpression();

                }

                @Override
                public void onNativeAdClick() { //广告点击时回调
                    notifyAdClicked();
                }

                @Override
                public void onNativeAdRenderFailed(int code, String msg) { //广告物料渲染失败

                }

                @Override
                public void onDownloadTipsDialogShow() { //应用下载提示框弹出
                }

                @Override
                public void onDownloadTipsDialogDismiss() { //应用下载提示框关闭时回调
                }
            });
            // Download events are forwarded only when the framework's download listener is a
            // CustomAdapterDownloadListener. The ZJ callbacks carry no IDs or byte counts, so 0
            // and empty strings go in those slots and the ad title serves as the app name.
            nativeAd.setDownloadListener(new ZJNativeAdDownloadListener() {
                @Override
                public void onIdle() { //空闲

                }

                @Override
                public void onInstalled() { //安装完成

                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onInstalled("", nativeAd.getTitle());
                    }
                }

                @Override
                public void onDownloadFinished() { //下载完成

                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadFinish(0, "", nativeAd.getTitle());
                    }
                }

                @Override
                public void onDownloadFailed() { //下载失败

                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadFail(0, 0, "", nativeAd.getTitle());
                    }
                }

                @Override
                public void onProgressUpdate(int progress) { //下载进度

                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadUpdate(0, progress, "", nativeAd.getTitle());
                    }
                }

                @Override
                public void onDownloadStarted() { //开始下载

                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadStart(0, 0, "", nativeAd.getTitle());
                    }
                }

                @Override
                public void onDownloadPaused(int progress) { //暂停中

                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadPause(0, progress, "", nativeAd.getTitle());
                    }
                }
            });

            // The view's own Activity is preferred; otherwise the current Activity is looked up
            // from the stored context, and either may be null. Registration then binds the
            // container, the framework's click views and its choice-view layout params, so
            // nativePrepareInfo must be non-null.
            Context context = view.getContext();

            Activity act = (context instanceof Activity) ? (Activity) context : ZJATHelper.getCurrentActivity(this.context);

            // Video is bound only for material type 1, into mediaFrame, which is non-null only if
            // getAdMediaView ran before prepare. The mute flag is passed at bind time, so later
            // setVideoMute calls do not reach an already bound video.
            if (isVideoMaterial()) {
                nativeAd.bindVideoView(mediaFrame, new ZJNativeAdVideoListener() {
                    @Override
                    public void onVideoReady() { //视频素材就绪

                    }

                    @Override
                    public void onVideoStart() { //视频开始播放

                        notifyAdVideoStart();
                    }

                    @Override
                    public void onVideoPause() { //视频暂停播放

                    }

                    @Override
                    public void onVideoResume() { //视频恢复播放

                    }

                    @Override
                    public void onVideoComplete() { //视频播放完成

                        notifyAdVideoEnd();
                    }

                    @Override
                    public void onVideoError(int code, String msg, String extra) { //视频播放出错

                        notifyAdVideoVideoPlayFail(String.valueOf(code), msg);
                    }
                }, videoMute);
            }

            //绑定View与广告事件
            nativeAd.registerViewForInteraction(act, adContainer, nativePrepareInfo.getClickViewList(), null, nativePrepareInfo.getChoiceViewLayoutParams());
        }

        /**
         * Returns false after destroy, since nativeAd is then null.
         */
        private boolean isVideoMaterial() {
            return nativeAd != null && nativeAd.getMaterialType() == 1;
        }

        /**
         * Removes every child when the view is a ViewGroup; other views are left as they are.
         */
        @Override
        public void clear(View view) { //清除ViewGroup中的所有View
            if (view == null) return;
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            }
        }

        /**
         * Calls super first, then releases the ad, media frame and container in that order. Each
         * step is guarded and nulled, so a failing SDK call does not stop the rest and a second
         * call does nothing.
         */
        @Override
        public void destroy() {
            super.destroy();
            if (nativeAd != null) {
                try {
                    nativeAd.onDestroy();
                } catch (Throwable ignored) {
                }
                nativeAd = null;
            }

            if (mediaFrame != null) {
                try {
                    mediaFrame.removeAllViews();
                } catch (Throwable ignored) {
                }
                mediaFrame = null;
            }

            if (adContainer != null) {
                try {
                    adContainer.removeAllViews();
                } catch (Throwable ignored) {
                }
                adContainer = null;
            }

            context = null;
        }

        @Override
        public View getAdMediaView(Object... objects) {
            // For video, one frame is created on the first call and reused afterwards, sized -1
            // wide (MATCH_PARENT) and -2 high (WRAP_CONTENT). Non-video ads get the base class
            // result.
            if (isVideoMaterial()) {
                if (mediaFrame == null) {
                    mediaFrame = new FrameLayout(context);
                    mediaFrame.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                }
                return mediaFrame;
            }
            return super.getAdMediaView(objects);
        }
    }
}
