/*
 * Loads native ads from the GDT SDK, wraps each returned NativeUnifiedADData in a UnifiedNativeAd
 * item and reports the outcome to the AdLoadCallback. loadAd starts a NativeUnifiedAD request with
 * this loader as its listener, and the SDK answers through onADLoaded or onNoAD, which fill adList
 * and call onSuccess or onFailure. During bidding, getMaxPrice picks the highest item eCPM, and
 * notifyBidResult forwards a win or loss notice to every item. Each item relays GDT exposure,
 * click, video and download-status events to the SDK-side listeners, and onDestroy releases its
 * data.
 */
package com.zj.zjsdkplug.internal.nativead;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAd;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdContainer;
import com.zj.zjsdk.api.v2.nativead.ZJNativeAdVideoListener;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.StringUtil;
import com.zj.zjsdkplug.internal.compliance.ComplianceInfoImpl;
import com.zj.zjsdkplug.internal.bidding.BidReasonMapper;
import com.zj.zjsdkplug.internal.bidding.NativeAdConverter;
import com.zj.zjsdkplug.internal.app.ActivityTracker;
import com.zj.zjsdkplug.internal.download.DownloadConfirmUtil;
import com.zj.zjsdkplug.internal.report.AdReporter;
import com.zj.zjsdkplug.internal.load.callback.AdLoadCallback;
import com.zj.zjsdkplug.internal.loader.AdLoader;
import com.zj.zjsdkplug.internal.price.AdInfo;
import com.zj.zjsdkplug.internal.price.BidResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * GDT 统一原生广告加载器
 */
public class UnifiedNativeLoader extends AdBase implements AdLoader<List<ZJNativeAd>>,
		NativeADUnifiedListener {
	/**
	 * Used as the log tag and as the prefix of failure messages built from exception class names,
	 * for example "--702_NullPointerException".
	 */
	public static final String TAG = "--702";


	/**
	 * 通知竞价结果
	 *
	 * @param isWin     - 是否获胜
	 * @param result    - 最终竞价结果
	 * @param lossCode - 竞败码
	 */
	@Override
	public void notifyBidResult(boolean isWin, BidResult result, int lossCode) {
		// Nothing is sent when no items were loaded.
		if (adList != null && !adList.isEmpty()) {
			// One try wraps the whole loop, so an exception from one item stops notices for the
			// items after it.
			try {
				if (isWin) {
					HashMap<String, Object> map = new HashMap<>(2);
					// highestLossPrice is also passed on its own as the price for the fallback
					// call when an item rejects the map form.
					map.put("expectCostPrice", result.price);
					map.put("highestLossPrice", result.highestLossPrice);

					for (ZJNativeAd ad : adList) {
						if (ad instanceof UnifiedNativeAd) {
							UnifiedNativeAd.sendWinPrice(((UnifiedNativeAd) ad), map, result.highestLossPrice);
						}
					}
				} else {
					int reason = BidReasonMapper.toLossReason(lossCode);
					// adnId is "1" only when result.adnType is 2; any other type gives "2".
					String adnId = (result.adnType == 2 ? "1" : "2");

					HashMap<String, Object> map = new HashMap<>(3);
					map.put("winPrice", result.price);
					map.put("lossReason", reason);
					map.put("adnId", adnId);

					for (ZJNativeAd ad : adList) {
						if (ad instanceof UnifiedNativeAd) {
							// Each item tries the map form first and falls back to the positional
							// arguments (see reportLoss).
							UnifiedNativeAd.sendLossPrice(((UnifiedNativeAd) ad), map, result.price, reason, adnId);
						}
					}
				}
			} catch (Throwable t) {
				Logger.warn(TAG, "sendWinNotification error", t);
			}
		}
	}


	/**
	 * 申请广告数量
	 */
	public int adCount;


	/**
	 * 构造函数
	 *
	 * @param loadCallback - 加载回调
	 * @param slotId       - 广告位ID
	 * @param request      - 请求信息
	 * @param count        - 申请的广告数量
	 */
	public UnifiedNativeLoader(AdLoadCallback<List<ZJNativeAd>> loadCallback,
							   String slotId, AdRequest request, int count) {
		super(loadCallback, slotId, request);

		adCount = count;
	}


	/**
	 * 获取广告的最高价格
	 *
	 * @return int
	 */
	@Override
	public int getMaxPrice() {
		// Starts at 0, so an invalid loader, an empty list or items that are not UnifiedNativeAd
		// all yield 0; with item eCPMs 120, 300 and 0 the result is 300.
		int price = 0;

		if (isValid()) {
			for (ZJNativeAd ad : adList) {
				final int p;
				if (ad instanceof UnifiedNativeAd) {
					p = UnifiedNativeAd.getEcpm(((UnifiedNativeAd) ad));
				} else {
					p = 0;
				}

				if (p > price) {
					price = p;
				}
			}
		}
		return price;
	}


	/**
	 * 创建广告列表
	 *
	 * @return List of ad
	 */
	@Override
	public List<ZJNativeAd> createAdList() {
		return new LinkedList<>();
	}


	/**
	 * 真正加载广告
	 */
	@Override
	public void loadAd() {
		// Without a callback nothing is requested at all, since no result could be delivered.
		if (callback != null) {
			Context context = ActivityTracker.getInstance().getContext();

			// With no context the SDK is never called and failure 992012 is reported at once.
			if (context == null) {
				callback.onFailure(UnifiedNativeLoader.this,
						992012, "Context为空");
			} else {
				try {
					// Passing this loader as the listener routes the SDK answer to onADLoaded or
					// onNoAD below.
					NativeUnifiedAD ad = new NativeUnifiedAD(context, adRequest.posId, this);
					ad.setMaxVideoDuration(60);
					// Caps the request at 5 and stores the capped value back into adCount: 8
					// becomes 5, 3 stays 3.
					adCount = Math.min(5, adCount);
					ad.loadData(adCount);
				} catch (Throwable t) {
					Logger.error(TAG, "loadData error", t);
					callback.onFailure(UnifiedNativeLoader.this,
							992002, TAG + "_" + t.getClass().getSimpleName());
				}
			}
		}
	}


	@Override
	public void onADLoaded(List<NativeUnifiedADData> list) {
		if (callback != null) {
			if (list != null && !list.isEmpty()) {
				// A failure wrapping one data object only drops that item; the rest are still
				// added.
				for (NativeUnifiedADData data : list) {
					try {
						adList.add(new UnifiedNativeAd(this, data));
					} catch (Throwable t) {
						Logger.error(TAG, "unknown error", t);
					}
				}

				// Success needs at least one wrapped item; a null or empty list, or every wrap
				// failing, falls through to failure 992008.
				if (adList != null && !adList.isEmpty()) {
					callback.onSuccess(UnifiedNativeLoader.this);
					return;
				}
			}
			callback.onFailure(UnifiedNativeLoader.this, 992008, "渠道返回为空");
		}
	}


	@Override
	public void onNoAD(AdError error) {
		if (callback != null) {
			// The channel's own code and message go to the callback first, then the same error is
			// reported with event type 4.
			callback.onFailure(UnifiedNativeLoader.this, error.getErrorCode(), error.getErrorMsg());

			AdReporter.report(adRequest, 4, error.getErrorCode(), error.getErrorMsg());
		}
	}


	/**
	 * <p>GDT 统一原生广告条目</p>
	 */
	public static final class UnifiedNativeAd extends BaseAdItem implements DownloadConfirmUtil.DownloadConfirmListener
			, NativeADEventListener, NativeADMediaListener {

		/**
		 * Set to null by onDestroy; every getter checks it and returns an empty string, empty
		 * list, zero or false instead.
		 */
		public NativeUnifiedADData adData;
		/**
		 * Records whether onDownloadStarted was already sent for the current download run; a pause
		 * resets it so the next progress update sends it again.
		 */
		public boolean downloadStarted = false;


		/**
		 * 构造函数
		 *
		 * @param loader - 所属加载者
		 * @param data   - GDT 原生数据
		 */
		public UnifiedNativeAd(UnifiedNativeLoader loader, NativeUnifiedADData data) {
			super(loader);

			this.adData = data;

			// Only when needDownloadConfirm() is true does the GDT data get a download-confirm
			// listener built from this item.
			if (needDownloadConfirm()) {
				data.setDownloadConfirmListener(DownloadConfirmUtil.createListener(this));
			}

			// eCPM is stored only when bidding is enabled; otherwise setEcpm is not called here.
			if (loader.adRequest.config.isBiddingEnabled()) {
				setEcpm(queryEcpm());
			}
		}


		@NonNull
		@Override
		public String getTitle() {
			return StringUtil.nullToEmpty(adData == null ? null : adData.getTitle());
		}


		@NonNull
		@Override
		public String getDesc() {
			return StringUtil.nullToEmpty(adData == null ? null : adData.getDesc());
		}


		@NonNull
		@Override
		public String getIconUrl() {
			return StringUtil.nullToEmpty(adData == null ? null : adData.getIconUrl());
		}


		@NonNull
		@Override
		public List<String> getImageList() {
			List<String> imgList = adData == null ? null : adData.getImgList();
			// Returns the SDK list itself, or a new empty list when there is no data or no list.
			return imgList == null ? new ArrayList<String>() : imgList;
		}


		@NonNull
		@Override
		public String getImageUrl() {
			return StringUtil.nullToEmpty(adData == null ? null : adData.getImgUrl());
		}


		@NonNull
		@Override
		public String getDownloadCount() {
			StringBuilder builder = new StringBuilder();
			long count = adData == null ? 0 : adData.getDownloadCount();
			// The comparisons are strict and division truncates: 25000 gives "2W", exactly 10000
			// gives "10K", 1500 gives "1K", 800 gives "800", each followed by the 次下载 suffix.
			if (count > 10000) {
				builder.append((int) (count / 10000)).append("W");
			} else if (count > 1000) {
				builder.append((int) (count / 1000)).append("K");
			} else {
				builder.append(count);
			}

			return builder.append("次下载").toString();
		}


		@Override
		public float getAppScore() {
			return adData == null ? 0 : adData.getAppScore();
		}


		@Override
		public int getVideoDuration() {
			// Integer division by 1000 truncates, so 59999 gives 59.
			return adData == null ? 0 : adData.getVideoDuration() / 1000;
		}


		@Override
		public int getImageHeight() {
			return adData == null ? 0 : adData.getPictureHeight();
		}


		@Override
		public int getImageWidth() {
			return adData == null ? 0 : adData.getPictureWidth();
		}


		@Override
		public boolean isAppAd() {
			return adData != null && adData.isAppAd();
		}


		@Override
		public int getMaterialType() {
			if (adData != null) {
				// 渠道素材类型映射为 SDK 素材类型
				switch (adData.getAdPatternType()) {
					case 2:
						return 1;

					case 1:
					case 4:
						return 2;

					case 3:
						return 3;

					default:
						break;
				}
			}

			return 0;
		}


		@NonNull
		@Override
		public String getActionButtonText() {
			return StringUtil.nullToEmpty(adData == null ? null : adData.getButtonText());
		}


		@Nullable
		@Override
		public ComplianceInfo getComplianceInfo() {
			if (adData != null) {
				try {
					// A failure building the compliance info is logged and turns into a null
					// result.
					return new ComplianceInfoImpl(adData.getAppMiitInfo());
				} catch (Throwable t) {
					Logger.printStackTrace(t);
				}
			}
			return null;
		}


		@Override
		public void dislike(@Nullable DislikeEvent event) {
			if (adData != null) {
				try {
					adData.negativeFeedback();
				} catch (Throwable t) {
					Logger.printStackTrace(t);
				}
			}
		}


		@Override
		public void bindVideoView(@NonNull ViewGroup container,
								  @NonNull final ZJNativeAdVideoListener listener,
								  final boolean isMuted) {
			if (adData != null) {
				// Kept so the onVideo callbacks below can forward events to the caller's listener.
				videoListener = listener;

				// 1. 创建 GDT 视频容器
				final MediaView mediaView = new MediaView(container.getContext());
				// The -1, -1 size is MATCH_PARENT in both directions, so the media view fills the
				// container.
				container.addView(mediaView, new ViewGroup.LayoutParams(-1, -1));

				// 2. 绑定视频容器
				mediaView.post(new Runnable() {
					@Override
					public void run() {
						if (null != getAdData(UnifiedNativeAd.this)) {
							try {
								VideoOption option = new VideoOption.Builder()
										// 自动播放时是否静音
										.setAutoPlayMuted(isMuted)
										// 进入视频详情页面播放时是否静音
										.setDetailPageMuted(isMuted)
										.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
										// 是否显示封面图
										.setNeedCoverImage(true)
										// 是否显示进度条
										.setNeedProgressBar(true)
										// 视频详情页面，是否支持点击跳转
										.setEnableDetailPage(true)
										// 视频是否可以由用户控制播放与暂停
										.setEnableUserControl(true)
										.build();

								// Passing this item as the media listener routes the onVideo
								// callbacks below to it.
								adData.bindMediaView(mediaView, option, UnifiedNativeAd.this);
							} catch (Throwable t) {
								Logger.error(TAG, "bindMediaView error", t);
							}
						}
					}
				});
			}
		}


		@Override
		public void bindAdToView(@NonNull Activity activity, @NonNull ZJNativeAdContainer container,
								 @Nullable List<View> clickViews, @Nullable List<View> customClickViews,
								 @Nullable FrameLayout.LayoutParams params) {
			if (adData != null) {
				try {
					View view = container.getContainer();

					NativeAdContainer adContainer;
					// The caller's container is used directly if it is a NativeAdContainer,
					// otherwise its parent is cast; if neither fits, the cast throws and the catch
					// reports 993006.
					if (view instanceof NativeAdContainer) {
						adContainer = (NativeAdContainer) view;
					} else {
						adContainer = (NativeAdContainer) view.getParent();
					}
					adData.bindAdToView(activity, adContainer, params, clickViews, customClickViews);
					// The event listener is attached after binding, so exposure and click events
					// reach onADExposed and onADClicked.
					adData.setNativeAdEventListener(this);
				} catch (Throwable t) {
					onError(993006, TAG + "_" + t.getClass().getSimpleName());
				}
			}
		}


		@Override
		public void onDestroy() {
			if (adData != null) {
				try {
					// Errors from destroy are ignored so the field is still cleared and the base
					// cleanup still runs.
					adData.destroy();
				} catch (Throwable e) {
					// ignore
				}

				adData = null;
			}

			super.onDestroy();
		}


		@Override
		public void onADExposed() {
			// GDT exposure is mapped to the base item's show event.
			onAdShow();
		}


		@Override
		public void onADClicked() {
			// GDT click is mapped to the base item's click event.
			onAdClick();
		}


		// 视频事件开始
		@Override
		public void onVideoInit() {

		}

		@Override
		public void onVideoLoading() {

		}

		@Override
		public void onVideoReady() {
			if (videoListener != null) {
				videoListener.onVideoReady();
			}
		}

		@Override
		public void onVideoLoaded(int videoDuration) {

		}

		@Override
		public void onVideoStart() {
			if (videoListener != null) {
				videoListener.onVideoStart();
			}
		}

		@Override
		public void onVideoPause() {
			if (videoListener != null) {
				videoListener.onVideoPause();
			}
		}

		@Override
		public void onVideoResume() {
			if (videoListener != null) {
				videoListener.onVideoResume();
			}
		}

		@Override
		public void onVideoStop() {

		}

		@Override
		public void onVideoCompleted() {
			if (videoListener != null) {
				videoListener.onVideoComplete();
			}
		}

		@Override
		public void onVideoError(AdError adError) {
			if (videoListener != null) {
				// The channel's code and message are joined as "code|message" and passed as detail
				// under code 993009.
				String errorMsg = adError.getErrorCode() + "|" + adError.getErrorMsg();
				videoListener.onVideoError(993009, "视频播放出错", errorMsg);
			}
		}

		@Override
		public void onVideoClicked() {

		}
		// 视频事件结束


		@Override
		public void onADStatusChanged() {
			// Status changes matter only for app ads with a download callback set; other statuses
			// fall to the default branch and are ignored.
			if (downloadCallback != null && adData != null && adData.isAppAd()) {
				switch (adData.getAppStatus()) {
					//下载暂停
					case 32: {
						downloadStarted = false;
						downloadCallback.onDownloadPaused(adData.getProgress());
						break;
					}

					//下载进度更新
					case 4: {
						// The first progress update after a start or a pause sends
						// onDownloadStarted once before the progress.
						if (!downloadStarted) {
							downloadCallback.onDownloadStarted();
							downloadStarted = true;
						}
						downloadCallback.onProgressUpdate(adData.getProgress());
						break;
					}

					//已安装
					case 1: {
						downloadCallback.onInstalled();
						break;
					}

					//下载完成
					case 8: {
						downloadCallback.onDownloadFinished();
						break;
					}

					//下载失败
					case 16: {
						downloadCallback.onDownloadFailed();
						break;
					}

					//未安装
					case 0: {
						downloadCallback.onIdle();
						break;
					}

					default:
						break;
				}
			}
		}


		@Override
		public void onADError(AdError error) {
			// Exceptions thrown while handling the error are swallowed so they do not propagate
			// back into the SDK callback.
			try {
				onError(error.getErrorCode(), error.getErrorMsg());
			} catch (Throwable t) {
				//ignore
			}
		}


		@Override
		public void onShow() {
			// Forwards the download-confirm dialog's show event to the interaction listener when
			// one is set.
			if (interactionListener != null) {
				interactionListener.onDownloadTipsDialogShow();
			}
		}


		@Override
		public void onDismiss() {
			if (interactionListener != null) {
				interactionListener.onDownloadTipsDialogDismiss();
			}
		}


		private int queryEcpm() {
			// Returns the SDK's eCPM unchanged, or 0 once the data has been released.
			return adData == null ? 0 : adData.getECPM();
		}


		@Override
		public AdInfo getPriceInfo() {
			// Returns null once the item has been destroyed.
			return adData == null ? null : NativeAdConverter.convert(adData);
		}


		/**
		 * 发送竞败信息
		 */
		private void reportLoss(HashMap<String, Object> map, int winPrice, int lossReason, String adnId) {
			if (adData != null) {
				try {
					// The map form is tried first; if it throws, the positional form is used, and
					// an exception from that one propagates to notifyBidResult's catch.
					adData.sendLossNotification(map);
				} catch (Throwable t) {
					adData.sendLossNotification(winPrice, lossReason, adnId);
				}
			}
		}


		/**
		 * 发送获胜信息
		 */
		private void reportWin(HashMap<String, Object> map, int myPrice) {
			if (adData != null) {
				try {
					// Same fallback order as reportLoss: map form first, then the single-price
					// form.
					adData.sendWinNotification(map);
				} catch (Throwable t) {
					adData.sendWinNotification(myPrice);
				}
			}
		}


		/**
		 * Static entry points let the loader reach the item's private report methods.
		 */
		public static void sendWinPrice(UnifiedNativeAd ad, HashMap<String, Object> map, int myPrice) {
			ad.reportWin(map, myPrice);
		}


		public static void sendLossPrice(UnifiedNativeAd ad, HashMap<String, Object> map,
										  int winPrice, int lossReason, String adnId) {
			ad.reportLoss(map, winPrice, lossReason, adnId);
		}


		/**
		 * Used by the posted bind runnable to re-read the field when it finally runs.
		 */
		public static NativeUnifiedADData getAdData(UnifiedNativeAd ad) {
			return ad.adData;
		}


		/**
		 * Used by getMaxPrice to read the live eCPM rather than the stored value.
		 */
		public static int getEcpm(UnifiedNativeAd ad) {
			return ad.queryEcpm();
		}
	}
}
