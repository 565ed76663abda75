/*
 * Loads Baidu feed ads for one placement and wraps each returned NativeResponse as a ZJNativeAd.
 * loadAd builds the manager and request from the AdRequest config, and the SDK replies through the
 * FeedAdListener methods here, which fill the ads list held by AdBase or report failure to the
 * load callback. After bidding, getEcpm gives the best wrapper eCPM and onBiddingResult sends the
 * outcome through every wrapper. Each wrapper relays SDK exposure, download-status, video and
 * download-window callbacks to its inherited listeners.
 */
package com.zj.zjsdkplug.internal.nativead;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.baidu.mobads.sdk.api.IFeedPortraitListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAd;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdContainer;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdVideoListener;
import com.zj.zjsdkplug.internal.baidu.BiddingReporter;
import com.zj.zjsdkplug.internal.baidu.ComplianceInfoImpl;
import com.zj.zjsdkplug.internal.convert.BidReasonMapper;
import com.zj.zjsdkplug.internal.convert.NativeAdConverter;
import com.zj.zjsdkplug.internal.core.ActivityTracker;
import com.zj.zjsdkplug.internal.event.AdReporter;
import com.zj.zjsdkplug.internal.load.callback.AdLoadCallback;
import com.zj.zjsdkplug.internal.loader.AdLoader;
import com.zj.zjsdkplug.internal.model.AdInfo;
import com.zj.zjsdkplug.internal.model.BidResult;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class BaiduFeedAdLoader extends AdBase implements AdLoader<List<ZJNativeAd>>, BaiduNativeManager.FeedAdListener {

	/**
	 * Also prefixes failure messages built from an exception's class name, e.g.
	 * "--703_NullPointerException".
	 */
	public static final String LOG_TAG = "--703";

	public BaiduFeedAdLoader(AdLoadCallback<List<ZJNativeAd>> loadCallback, String athenaPosId, AdRequest adRequest) {
		super(loadCallback, athenaPosId, adRequest);
	}

	/**
	 * Parses each wrapper's level again rather than reading a stored value; non-wrappers count as
	 * 0, and the result is 0 when isValid() is false. Example: levels "120" and "abc" give 120 and
	 * 0, so 120 is returned.
	 */
	@Override
	public int getEcpm() {
		int ecpm = 0;
		if (isValid()) {
			for (int i = 0, size = ads.size(); i < size; ++i) {
				ZJNativeAd ad = ads.get(i);
				int cur = 0;
				if (ad instanceof BaiduNativeAdWrapper) {
					cur = BaiduNativeAdWrapper.getEcpmOf((BaiduNativeAdWrapper) ad);
				}
				if (cur > ecpm) {
					ecpm = cur;
				}
			}
		}
		return ecpm;
	}

	/**
	 * On a win each wrapper gets its own freshly built map and the winning price; on a loss the
	 * reason mapping and parameters are built once and shared by all wrappers. One try spans the
	 * whole loop, so an exception stops reporting for the remaining ads and is only logged.
	 */
	@Override
	public void onBiddingResult(boolean isSuccess, BidResult bidResult, int triggerType) {
		if (ads == null || ads.isEmpty()) {
			return;
		}

		try {
			if (isSuccess) {
				for (ZJNativeAd ad : ads) {
					if (ad instanceof BaiduNativeAdWrapper) {
						LinkedHashMap<String, Object> bidParams = BiddingReporter.createBidSuccessParams(bidResult);
						BaiduNativeAdWrapper.reportBidSuccess((BaiduNativeAdWrapper) ad, bidResult.price, bidParams);
					}
				}
			} else {
				Pair<Integer, HashMap<String, Object>> mappingResult = BidReasonMapper.mapBidResult(triggerType, bidResult);
				Pair<Integer, LinkedHashMap<String, Object>> bidParams = BiddingReporter.createBidResultParams(bidResult, triggerType);
				for (ZJNativeAd ad : ads) {
					if (ad instanceof BaiduNativeAdWrapper) {
						BaiduNativeAdWrapper.reportBidResult((BaiduNativeAdWrapper) ad, bidParams, mappingResult);
					}
				}
			}
		} catch (Throwable throwable) {
			Logger.logWarn(LOG_TAG, "biddingSuccess error", throwable);
		}
	}

	@Override
	public List<ZJNativeAd> createEmptyList() {
		return new LinkedList<>();
	}

	/**
	 * Without a load callback nothing happens, since every outcome goes through it. A missing
	 * context fails at once with 992012; an exception while building or starting the request fails
	 * with 992002 and the tag plus the exception's simple class name.
	 */
	@Override
	public void loadAd() {
		if (loadCallback != null) {
			Context context = ActivityTracker.getInstance().getContext();

			if (context == null) {
				loadCallback.onLoadFailed(this, 992012, "");
			} else {
				try {
					BaiduNativeManager baiduNativeManager = new BaiduNativeManager(context, adRequest.posId);

					// appSid
					String appSid = adRequest.config.getString("app_id");
					// setAppSid is called only for a non-empty configured app id.
					if (StringUtil.isNotEmpty(appSid)) {
						baiduNativeManager.setAppSid(appSid);
					}

					// 下载确认弹窗
					RequestParameters.Builder requestBuilder = new RequestParameters.Builder()
							.downloadAppConfirmPolicy(adRequest.config.isDownloadConfirm() ? 2 : 3);

					// bidding
					try {
						// Its own try keeps a failure around the floor price from failing the
						// whole load; the request then goes out without a floor.
						requestBuilder.setBidFloor(adRequest.config.getBidFloor());
					} catch (Throwable throwable) {
						// do nothing
					}

					baiduNativeManager.loadFeedAd(requestBuilder.build(), this);
				} catch (Throwable throwable) {
					Logger.logError(LOG_TAG, "loadFeedAd error", throwable);
					loadCallback.onLoadFailed(this, 992002, LOG_TAG + "_" + throwable.getClass().getSimpleName());
				}
			}
		}
	}

	/**
	 * A null or empty list fails with 992008. A response whose wrapper constructor throws is
	 * logged and skipped, so success is reported only if at least one wrapper was added.
	 */
	@Override
	public void onNativeLoad(List<NativeResponse> list) {
		if (loadCallback != null) {
			if (list == null || list.isEmpty()) {
				loadCallback.onLoadFailed(this, 992008, "渠道返回为空");
			} else {
				for (NativeResponse nativeResponse : list) {
					try {
						ads.add(new BaiduNativeAdWrapper(this, nativeResponse));
					} catch (Throwable throwable) {
						Logger.logError(LOG_TAG, "unknown error", throwable);
					}
				}

				if (ads == null || ads.isEmpty()) {
					loadCallback.onLoadFailed(this, 992008, "渠道返回为空");
				} else {
					loadCallback.onLoadSuccess(this);
				}
			}
		}
	}

	@Override
	public void onNativeFail(int errorCode, String errorMsg) {
		onNativeFail(errorCode, errorMsg, null);
	}

	/**
	 * Reads the callback into a local once; with a callback, it reports the SDK code and message
	 * and then sends an error event with type 4, otherwise neither happens.
	 */
	@Override
	public void onNativeFail(int errorCode, String errorMsg, NativeResponse nativeResponse) {
		AdLoadCallback<List<ZJNativeAd>> callback = this.loadCallback;
		if (callback != null) {
			callback.onLoadFailed(this, errorCode, errorMsg);

			// 上报广告异常
			AdReporter.reportError(adRequest, 4, errorCode, errorMsg);
		}
	}

	@Override
	public void onNoAd(int errorCode, String msg) {
		// Forwards with a null response, like onNativeFail, so both failure kinds share the same
		// reporting.
		onNoAd(errorCode, msg, null);
	}

	@Override
	public void onNoAd(int errorCode, String msg, NativeResponse nativeResponse) {
		AdLoadCallback<List<ZJNativeAd>> callback = this.loadCallback;
		if (callback != null) {
			callback.onLoadFailed(this, errorCode, msg);

			// 上报广告异常
			AdReporter.reportError(adRequest, 4, errorCode, msg);
		}
	}

	@Override
	public void onVideoDownloadSuccess() {
		// do nothing
	}

	@Override
	public void onVideoDownloadFailed() {
		// do nothing
	}

	@Override
	public void onLpClosed() {
		// do nothing
	}

	/**
	 * Adapts one NativeResponse to ZJNativeAd; after onDestroy the response is null and most
	 * getters return 0, empty text or an empty list.
	 */
	public static class BaiduNativeAdWrapper extends BaseAdItem implements NativeResponse.AdInteractionListener, IFeedPortraitListener, NativeResponse.AdDownloadWindowListener {

		public NativeResponse nativeResponse;
		/**
		 * Cleared again on pause, so the first progress after a pause announces a restart.
		 */
		public boolean reportedDownloadStart = false;	// 是否已回调下载开始

		/**
		 * A null response throws here, which onNativeLoad catches and skips; the eCPM is stored
		 * only when bidding is enabled.
		 */
		public BaiduNativeAdWrapper(BaiduFeedAdLoader adLoader, NativeResponse nativeResponse) {
			super(adLoader);
			this.nativeResponse = nativeResponse;

			nativeResponse.setAdPrivacyListener(this);

			// bidding
			if (adLoader.adRequest.config.isBidding()) {
				setEcpm(getEcpmValue());
			}
		}

		/**
		 * VIDEO gives 1; NORMAL and HTML give 2 without multiple pictures and 3 with them; any
		 * other type, or a destroyed wrapper, gives 0.
		 */
		@Override
		public int getMaterialType() {
			if (nativeResponse == null) {
				return 0;
			}

			switch (nativeResponse.getMaterialType()) {
				case VIDEO:
					return 1;
				case NORMAL:
				case HTML:
					List<String> pics = nativeResponse.getMultiPicUrls();
					return pics == null || pics.isEmpty() ? 2 : 3;
				default:
					return 0;
			}
		}

		/**
		 * Never null: a destroyed wrapper or a throwing logo read yields an empty SourceInfo.
		 */
		@Override
		@NonNull
		public SourceInfo getSourceInfo() {
			SourceInfo result = null;
			if (nativeResponse != null) {
				try {
					result = new SourceInfo("", nativeResponse.getAdLogoUrl(), nativeResponse.getBaiduLogoUrl());
				} catch (Throwable throwable) {
					// do nothing
				}
			}
			return result == null ? new SourceInfo() : result;
		}

		@NonNull
		@Override
		public String getTitle() {
			return StringUtil.nullToEmpty(nativeResponse == null ? null : nativeResponse.getTitle());
		}

		@NonNull
		@Override
		public String getDesc() {
			return StringUtil.nullToEmpty(nativeResponse == null ? null : nativeResponse.getDesc());
		}

		@NonNull
		@Override
		public String getIconUrl() {
			return StringUtil.nullToEmpty(nativeResponse == null ? null : nativeResponse.getIconUrl());
		}

		@NonNull
		@Override
		public String getImageUrl() {
			return StringUtil.nullToEmpty(nativeResponse == null ? null : nativeResponse.getImageUrl());
		}

		/**
		 * Hands back the response's own list when it has entries, otherwise a new empty list.
		 */
		@NonNull
		@Override
		public List<String> getImageList() {
			if (nativeResponse != null) {
				List<String> multiPicUrls = nativeResponse.getMultiPicUrls();
				if (multiPicUrls != null && !multiPicUrls.isEmpty()) {
					return multiPicUrls;
				}
			}
			return new ArrayList<>();
		}

		@Override
		public int getImageWidth() {
			return nativeResponse == null ? 0 : nativeResponse.getMainPicWidth();
		}

		@Override
		public int getImageHeight() {
			return nativeResponse == null ? 0 : nativeResponse.getMainPicHeight();
		}

		@NonNull
		@Override
		public String getDownloadCount() {
			return "";
		}

		@NonNull
		@Override
		public String getActionButtonText() {
			return StringUtil.nullToEmpty(nativeResponse == null ? null : nativeResponse.getActButtonString());
		}

		@Override
		public int getVideoDuration() {
			return nativeResponse == null ? 0 : nativeResponse.getDuration();
		}

		@Override
		public float getAppScore() {
			return 0;
		}

		/**
		 * Null when destroyed or when building the compliance info throws; the throwable is
		 * logged.
		 */
		@Nullable
		@Override
		public ComplianceInfo getComplianceInfo() {
			if (nativeResponse != null) {
				try {
					return new ComplianceInfoImpl(nativeResponse);
				} catch (Throwable throwable) {
					Logger.logThrowable(throwable);
				}
			}
			return null;
		}

		@Override
		public boolean isAppAd() {
			// True only for a live response with action type 2; onADStatusChanged forwards
			// download progress only in that case.
			return nativeResponse != null && nativeResponse.getAdActionType() == 2;
		}

		/**
		 * Every SDK dislike entry whose type matches the event's type is clicked, so several
		 * matches are all sent.
		 */
		@Override
		public void dislike(@Nullable DislikeEvent event) {
			if (nativeResponse != null && event != null) {
				List<com.baidu.mobads.sdk.api.DislikeEvent> dislikeList = nativeResponse.getDislikeList();
				for (com.baidu.mobads.sdk.api.DislikeEvent dislikeEvent : dislikeList) {
					if (dislikeEvent.getDislikeType() == event.getType()) {
						nativeResponse.dislikeClick(dislikeEvent);
					}
				}
			}
		}

		@Override
		public void onAdClick() {
			super.onAdClick();
		}

		@Override
		public void onADExposed() {
			onAdShow();
		}

		@Override
		public void onAdUnionClick() {

		}

		@Override
		public void onADExposureFailed(int errCode) {
			onError(errCode, "onADExposureFailed");
		}

		@Override
		public void onADPrivacyClick() {
			// do nothing
		}

		/**
		 * Needs a download listener, a live response and an app ad. Statuses 0 to 100 are
		 * progress, the first of a run also firing onDownloadStarted; 101 finishes, 102 pauses
		 * with 0 and clears the flag, 103 installs, 104 fails, -1 goes idle, others are ignored.
		 * Example: 10, 50, 102, 60 gives started, 10, 50, paused, started, 60.
		 */
		@Override
		public void onADStatusChanged() {
			if (baseDownloadListener == null || nativeResponse == null) {
				return;
			}

			if (isAppAd()) {
				int progress = nativeResponse.getDownloadStatus();
				if (progress >= 0 && progress <= 100) {
					if (!reportedDownloadStart) {
						baseDownloadListener.onDownloadStarted();
						reportedDownloadStart = true;
					}
					baseDownloadListener.onProgressUpdate(progress);
				}

				switch (progress) {
					case 101:
						baseDownloadListener.onDownloadFinished();
						break;
					case 102:
						reportedDownloadStart = false;
						baseDownloadListener.onDownloadPaused(0);
						break;
					case 103:
						baseDownloadListener.onInstalled();
						break;
					case 104:
						baseDownloadListener.onDownloadFailed();
						break;
					case -1:
						baseDownloadListener.onIdle();
						break;
					default:
						// do nothing
						break;
				}
			}
		}

		@Override
		public void onADFunctionClick() {
			// do nothing
		}

		@Override
		public void onADPermissionShow() {
			// do nothing
		}

		@Override
		public void onADPermissionClose() {
			// do nothing
		}

		/**
		 * The video callbacks reach the caller only after bindVideoView stored a listener; play
		 * errors pass code 0 and no extra data.
		 */
		@Override
		public void playCompletion() {
			if (videoListener != null) {
				videoListener.onVideoComplete();
			}
		}

		@Override
		public void playError() {
			if (videoListener != null) {
				videoListener.onVideoError(0, "playError", null);
			}
		}

		@Override
		public void playPause() {
			if (videoListener != null) {
				videoListener.onVideoPause();
			}
		}

		@Override
		public void playResume() {
			if (videoListener != null) {
				videoListener.onVideoResume();
			}
		}

		@Override
		public void playRenderingStart() {
			if (videoListener != null) {
				videoListener.onVideoStart();
			}
		}

		@Override
		public void pauseBtnClick() {
			// do nothing
		}

		@Override
		public void adDownloadWindowShow() {
			if (interactionListener != null) {
				interactionListener.onDownloadTipsDialogShow();
			}
		}

		@Override
		public void adDownloadWindowClose() {
			if (interactionListener != null) {
				interactionListener.onDownloadTipsDialogDismiss();
			}
		}

		/**
		 * Clearing the response first makes later callbacks and getters take their null branch.
		 */
		@Override
		public void onDestroy() {
			nativeResponse = null;
			super.onDestroy();
		}

		/**
		 * widgetSizeDp is used for both width and height; returns true only if the SDK rendered a
		 * view, which is then added. The SDK gets a dismiss listener only when the caller supplied
		 * one.
		 */
		@Override
		public boolean addShakeView(@NonNull ViewGroup viewGroup, int widgetSizeDp, int textSizeSp, @Nullable final ShakeViewListener shakeViewListener) {
			if (nativeResponse != null) {
				View shakeView = nativeResponse.renderShakeView(widgetSizeDp, widgetSizeDp, shakeViewListener == null ? null : new NativeResponse.AdShakeViewListener() {
					@Override
					public void onDismiss() {
						shakeViewListener.onDismiss();
					}
				});
				if (shakeView != null) {
					viewGroup.addView(shakeView);
				}
				return shakeView != null;
			}
			return false;
		}

		/**
		 * Like addShakeView with explicit size and top margin; nothing is added when no view is
		 * rendered.
		 */
		@Override
		public void addSlideView(@NonNull ViewGroup viewGroup, int width, int height, int topMargin, @Nullable final ShakeViewListener shakeViewListener) {
			if (nativeResponse != null) {
				View slideView = nativeResponse.renderSlideView(width, height, topMargin, shakeViewListener == null ? null : new NativeResponse.AdShakeViewListener() {
					@Override
					public void onDismiss() {
						shakeViewListener.onDismiss();
					}
				});
				if (slideView != null) {
					viewGroup.addView(slideView);
				}
			}
		}

		@Override
		public AdInfo getAdInfo() {
			// Null once destroyed; the cast requires the response to be an XAdNativeResponse.
			return nativeResponse == null ? null : NativeAdConverter.toAdInfo((XAdNativeResponse) nativeResponse);
		}

		/**
		 * Passes this wrapper as the interaction listener so exposure and clicks come back here;
		 * an exception becomes onError 993006 with the tag and class name.
		 */
		@Override
		public void registerViews(@NonNull Activity activity, @NonNull ZJNativeAdContainer container, @Nullable List<View> clickableViews, @Nullable List<View> creativeViews, @Nullable FrameLayout.LayoutParams videoContainerParams) {
			if (nativeResponse != null) {
				try {
					nativeResponse.registerViewForInteraction(container, clickableViews, creativeViews, this);
				} catch (Throwable throwable) {
					onError(993006, LOG_TAG + "_" + throwable.getClass().getSimpleName());
				}
			}
		}

		/**
		 * The listener is stored for any live response, but a player is built only for video
		 * material: it is added, muted when canPlayWithNoWifi is false, made tappable, shown with
		 * its cover, wired to this wrapper and started. onVideoReady fires right after play is
		 * requested.
		 */
		@Override
		public void bindVideoView(@NonNull ViewGroup videoContainer, @NonNull ZJNativeAdVideoListener adVideoListener, boolean canPlayWithNoWifi) {
			if (nativeResponse != null) {
				videoListener = adVideoListener;
				if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
					FeedPortraitVideoView feedVideo = new FeedPortraitVideoView(videoContainer.getContext());
					videoContainer.addView(feedVideo);
					feedVideo.setAdData(nativeResponse);

					// 视频是否静音
					feedVideo.setVideoMute(!canPlayWithNoWifi);

					// 是否可以点击播放视频
					feedVideo.setCanClickVideo(true);

					feedVideo.showFeedVideoCover(nativeResponse);

					// 下载
					feedVideo.setUseDownloadFrame(isUseDownloadFrame());

					// 设置视频状态回调
					feedVideo.setFeedPortraitListener(this);

					// 调用播放视频
					feedVideo.play();

					adVideoListener.onVideoReady();
				}
			}
		}

		/**
		 * Null or non-integer text such as "12.5" throws inside the try and yields 0, as does a
		 * destroyed wrapper.
		 */
		private int getEcpmValue() {
			int result = 0;
			if (nativeResponse != null) {
				try {
					result = Integer.parseInt(nativeResponse.getECPMLevel());
				} catch (Throwable throwable) {
					// do nothing
				}
			}
			return result;
		}

		public static int getEcpmOf(BaiduNativeAdWrapper adWrapper) {
			return adWrapper.getEcpmValue();
		}

		public static void reportBidSuccess(BaiduNativeAdWrapper adWrapper, int price, LinkedHashMap<String, Object> userParams) {
			adWrapper.reportBidSuccessPrivate(price, userParams);
		}

		public static void reportBidResult(BaiduNativeAdWrapper adWrapper, Pair<Integer, LinkedHashMap<String, Object>> bidParams, Pair<Integer, HashMap<String, Object>> mappingResult) {
			adWrapper.reportBidResultPrivate(bidParams, mappingResult);
		}

		/**
		 * Skipped after destroy; BiddingReporter returns a throwable instead of throwing, and a
		 * returned one is only logged.
		 */
		private void reportBidSuccessPrivate(int price, LinkedHashMap<String, Object> userParams) {
			if (nativeResponse != null) {
				Throwable report = BiddingReporter.sendBidSuccess(nativeResponse, price, userParams);
				if (report != null) {
					Logger.logWarn(LOG_TAG, "report error", report);
				}
			}
		}

		private void reportBidResultPrivate(Pair<Integer, LinkedHashMap<String, Object>> bidParams, Pair<Integer, HashMap<String, Object>> mappingResult) {
			if (nativeResponse != null) {
				Throwable report = BiddingReporter.sendBidResult(nativeResponse, bidParams, mappingResult);
				if (report != null) {
					Logger.logWarn(LOG_TAG, "report error", report);
				}
			}
		}
	}
}
