/*
 * Loads a voice ad through SpeechVoiceSdk under the AdLoader2 contract and returns a
 * VoiceAdWrapper that passes the SDK's show callbacks on to the app. loadAd builds an AdSlot from
 * the request and options, then passes this loader to the SDK as its load listener. Whichever of
 * onAdLoadSuccess or onAdLoadError fires first reports through the callback and then clears it, so
 * only the first result reaches the caller. On success the wrapper copies ids from the loader into
 * an AdConfig delegate. showAd hands the wrapper to the SDK as its VoiceAdListener, whose
 * callbacks feed the delegate, and the delegate's events come back through onEvent to the app's
 * interaction listener.
 */
package com.zj.zjsdkplug.internal.voice;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdListener;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;
import com.zj.zjsdk.ad.ZjAdError;
import com.zj.zjsdk.api.v2.voice.ZJVoiceAd;
import com.zj.zjsdk.api.v2.voice.ZJVoiceAdInteractionListener;
import com.zj.zjsdkplug.internal.app.AppContextHolder;
import com.zj.zjsdkplug.internal.core.AdConfig;
import com.zj.zjsdkplug.internal.core.AdLoader2;
import com.zj.zjsdkplug.internal.core.ExposureAware;
import com.zj.zjsdkplug.internal.info.AdInfo;
import com.zj.zjsdkplug.internal.loader.callback.AdLoadCallback;
import com.zj.zjsdkplug.internal.options.LoadOptions;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.StringUtil;

import java.util.List;

public class VoiceAdLoader implements AdLoader2<ZJVoiceAd>, VoiceAdLoadListener {
	public static final String TAG = "--901";
	public final String mediaId;
	public final String appId;
	public final String userId;
	public final AdRequest config;
	public final String nickname;
	/**
	 * Set in the constructor and cleared after the first load result; while it is null, loadAd and
	 * both load listeners do nothing.
	 */
	public AdLoadCallback<ZJVoiceAd> callback;
	public LoadOptions options;
	/**
	 * Stays null until onAdLoadSuccess, so isValid tells whether a load has succeeded.
	 */
	public VoiceAdWrapper ad;


	public VoiceAdLoader(AdLoadCallback<ZJVoiceAd> callback, String userId
			, AdRequest config, String nickname, LoadOptions options) {
		this.callback = callback;
		// The callback's ids are read at once, so a null callback throws here, in the constructor.
		this.mediaId = this.callback.getMediaId();
		this.appId = this.callback.getAppId();
		this.userId = userId;
		this.config = config;
		this.nickname = nickname;
		this.options = options;
	}



	@Override
	public boolean isValid() {
		return this.ad != null;
	}

	@Override
	public ZJVoiceAd getAd() {
		return this.ad;
	}

	@Override
	public final AdRequest getAdRequest() {
		return this.config;
	}

	@Override
	public final AdInfo getAdInfo() {
		return null;
	}

	@Override
	public final void setExposureList(List<ExposureAware> list) {
	}



	//////////////////////////////////////////////////////// load ad  ////////////////////////////////////////////////////////////
	@Override
	public void loadAd() {
		if (this.callback == null) {
			return;
		}
		// With no application context the load fails with 992012 before the SDK is called.
		Context ctx = AppContextHolder.getInstance().getContext();
		if (ctx == null) {
			callback.onLoadFailed(this, 992012, "Context为空");
			return;
		}
		try {
			// The user id is taken from the options rather than the userId field, and the
			// request's slot id becomes the SDK resource id.
			AdSlot.Builder builder = new AdSlot.Builder().setUserId(this.options.userId)
					.setResourceId(this.config.slotId);
			if (StringUtil.isNotEmpty(this.nickname)) {
				builder.setNickname(this.nickname);
			}
			if (this.options.hasMediaExtra) {
				builder.setMediaExtra(this.options.mediaExtra);
			}
			SpeechVoiceSdk.getAdManger().loadVoiceAd(
					ctx, builder.build(),
					this
			);
			// 释放
			this.options = null;
		} catch (Throwable e) {
			// The message is TAG, an underscore and the exception's simple name, for example
			// "--901_NullPointerException".
			this.callback.onLoadFailed(this, 992002
					, TAG + "_" + e.getClass().getSimpleName());
		}
	}


	@Override
	public void onAdLoadSuccess(String adNetCode) {
		if (this.callback != null) {
			// The wrapper is built before onLoadSuccess, so getAd and isValid already see it
			// inside that callback.
			this.ad = new VoiceAdWrapper(this); // 创建
			this.callback.onLoadSuccess(this);
			this.callback = null;
		}
	}


	@Override
	public void onAdLoadError(int errCode, String errMsg) {
		if (this.callback != null) {
			this.callback.onLoadFailed(this, errCode, errMsg);
			this.callback = null;
		}
	}



	////////////////////////////////////////////// 广告加载、广告交互 wrapper  ////////////////////////////////////////////////////

	public static final class VoiceAdWrapper extends ZJVoiceAd
			implements AdConfig.SessionListener, VoiceAdListener {
		public AdConfig delegate;
		public ZJVoiceAdInteractionListener listener;

		public VoiceAdWrapper(VoiceAdLoader loader) {
			// The wrapper registers itself as the delegate's SessionListener, so the delegate's
			// session events come back through onEvent.
			this.delegate = new AdConfig(
					loader.mediaId
					, loader.appId
					, 9
					, loader.userId
					, null
					, loader.config
					, this
					, 0
			);
		}

		//////////////////////// ZJVoiceAd //////////////////////////
		@Override
		public void setInteractionListener(@NonNull ZJVoiceAdInteractionListener listener) {
			this.listener = listener;
		}



		@Override
		public void showAd(@NonNull Activity activity) {
			try {
				SpeechVoiceSdk.getAdManger().showVoiceAd(activity, this);
			} catch (Throwable e) {
				Logger.error(TAG, "showVoiceAd error", e);
				AdConfig adConfig = this.delegate;
				if (adConfig != null) {
					// A failure to start showing is reported to the delegate with code 993002 and
					// the exception's simple name.
					adConfig.onError(
							993002
							, e.getClass().getSimpleName()
					);
				}
			}
		}



		//////////////////////////////////////// 其他回调  //////////////////////////////////////////////

		@Override
		public void onEvent(int event, Object data) {
			ZJVoiceAdInteractionListener listener = this.listener;
			if (listener == null) {
				return;
			}
			// Event 4 maps to show, 9 to close, 2 to error and 6 to reward, and other codes are
			// ignored; close and error also release the wrapper, so later callbacks reach neither
			// the delegate nor the listener.
			switch (event) {
				case 4:
					listener.onVoiceAdShow();
					return;

				case 9:
					listener.onVoiceAdClose();
					this.release();
					return;

				case 2:
					// 993001 is kept only when data is not a ZjAdError; then the message is the
					// exception's name, for example ClassCastException, or NullPointerException
					// when data is null.
					int errCode = 993001;
					String errMsg;
					try {
						ZjAdError ae = (ZjAdError) data;
						errCode = ae.getErrorCode();
						errMsg = ae.getErrorMsg();
					} catch (Throwable e) {
						errMsg = e.getClass().getSimpleName();
					}
					listener.onVoiceAdError(errCode, errMsg);
					this.release();
					return;

				case 6:
					// A reward payload that is not a String is reported as "0".
					listener.onVoiceAdReward(data instanceof String ? (String) data : "0");
					return;

				default:
					return;
			}
		}

		@Override
		public void onAdShow() {
			AdConfig delegate = this.delegate;
			if (delegate != null) {
				delegate.onShow();
			}
		}

		@Override
		public void onAdClose() {
			AdConfig delegate = this.delegate;
			if (delegate != null) {
				delegate.onClose();
			}
		}

		@Override
		public void onAdError(int errorCode) {
			AdConfig delegate = this.delegate;
			if (delegate != null) {
				// The SDK's int error code becomes the message text, under the fixed code 993006.
				delegate.onError(
						993006
						, String.valueOf(errorCode)
				);
			}
		}

		@Override
		public void onRewardVerify(String s, String s1, String s2) {
			AdConfig delegate = this.delegate;
			if (delegate != null) {
				// Only the third argument of the reward callback is passed to the delegate.
				delegate.onReward(s2);
			}
		}


		/////////// util /////////////
		private void release() {
			// Once both fields are cleared, every later SDK callback and event becomes a no-op.
			this.delegate = null;
			this.listener = null;
		}

	}
}
