/*
 * Loads a page of task ads under the AdLoader2 contract, or opens the CacheManager page directly
 * when no page is asked for. loadAd first pushes the user key and device id into CacheManager and
 * then checks the held Activity. Page 0 reports success with an empty list and opens CacheManager,
 * while a positive page calls fetchAds. fetchAds signs the user key with the app settings, posts
 * the request through StatsReporter, and wraps each JSON object of the returned array in a
 * YwAdItem. release drops the callback and the Activity, so later results are ignored.
 */
package com.zj.zjsdkplug.internal.yw;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zj.zjsdk.api.v2.yw.ZJYWAd;
import com.zj.zjsdkplug.internal.config.registry.ConfigRegistry;
import com.zj.zjsdkplug.internal.core.AdLoader2;
import com.zj.zjsdkplug.internal.core.ExposureAware;
import com.zj.zjsdkplug.internal.device.DeviceInfo;
import com.zj.zjsdkplug.internal.http.HttpRequest;
import com.zj.zjsdkplug.internal.info.AdInfo;
import com.zj.zjsdkplug.internal.loader.callback.AdLoadCallback;
import com.zj.zjsdkplug.internal.net.client.HttpCallback;
import com.zj.zjsdkplug.internal.net.client.StatsReporter;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.setting.AppSetting;
import com.zj.zjsdkplug.internal.util.EncodeUtils;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.SignUtils;
import com.zj.zjsdkplug.internal.util.StringUtil;
import com.zj.zjsdkplug.internal.ywsdk.CacheManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YwAdListLoader implements AdLoader2<List<ZJYWAd>> {
	public final String mediaKey;
	public final AdRequest config;
	public final int page;
	/**
	 * The soft reference lets the Activity be collected; it is held until release.
	 */
	public SoftReference<Activity> activityRef;
	public AdLoadCallback<List<ZJYWAd>> listener;
	/**
	 * A positive page gets a LinkedList that fetchAds fills; otherwise the list is an empty
	 * ArrayList that stays empty.
	 */
	public final List<ZJYWAd> ads;



	public YwAdListLoader(
			SoftReference<Activity> activity
			, AdLoadCallback<List<ZJYWAd>> callback
			, AdRequest config, String ownAppId, String mediaUserId, int page
	) {
		this.activityRef = activity;
		this.listener = callback;
		this.config = config;
		// This key is also sent as mediaUserId and signed: ownAppId "100" and user "u7" give
		// "100:u7", and a null part becomes the text "null".
		this.mediaKey = ownAppId + ":" + mediaUserId;
		// A negative page is clamped to 0 and so takes the page-0 path in loadAd, while the choice
		// of list below still uses the raw argument.
		this.page = Math.max(0, page);
		this.ads = page > 0 ? new LinkedList<ZJYWAd>() : new ArrayList<ZJYWAd>(0);
	}



	@Override
	public List<ZJYWAd> getAd() {
		return this.ads;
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



	public final void release() {
		this.listener = null;
		this.activityRef = null;
	}




	@Override
	public boolean isValid() {
		// Returns true whatever the list holds, even when it is empty.
		return true;
	}

	@Override
	public void loadAd() {
		if (this.listener == null) {
			return;
		}
		// The cache keys are set before the Activity check, so CacheManager has them on both the
		// page-0 and fetch paths.
		this.clearCache();
		Activity activity = this.activityRef == null ? null : this.activityRef.get();
		if (activity == null || activity.isFinishing()) {
			this.listener.onLoadFailed(this, 992012, "Activity为空或Finished");
			return;
		}
		try {
			if (this.page == 0) {
				// Success is reported before CacheManager opens, while ads is still empty.
				this.listener.onLoadSuccess(this);
				CacheManager.open(this.activityRef.get());
			} else {
				// fetchAds returns at once and its HttpCallback reports and releases, so this path
				// skips the release below.
				this.fetchAds();
				return;
			}
		} catch (Throwable e) {
			this.listener.onLoadFailed(this, 992002, e.getClass().getSimpleName());
			return;
		}
		// Reached only after the page-0 path succeeds.
		this.release();
	}

	public final void clearCache() {
		try {
			if (StringUtil.isNotEmpty(this.mediaKey)) {
				CacheManager.setUserKey(this.mediaKey);
			}
			String lastDeviceId;
			if (StringUtil.isNotEmpty(lastDeviceId = DeviceInfo.SingletonHolder.getInstance().getDeviceId())) {
				CacheManager.setDeviceId(lastDeviceId);
			}
		} catch (Throwable e) {
			// Failures here are only logged, so loadAd goes on without the cache keys.
			Logger.trace(e);
		}
	}

	public static final class YwAdItem extends ZJYWAd {
		public final JSONObject data;

		public YwAdItem(JSONObject data) {
			this.data = data;
		}

		@Override
		public int appId() {
			return this.data != null ? this.data.optInt("appId") : 0;
		}
		@Override
		public String getAdName() {
			return this.data != null ? this.data.optString("adName") : "";
		}
		@Override
		public String getAppIcon() {
			return this.data != null ? this.data.optString("appIcon") : "";
		}
		@Override
		public String getCurrencyName() {
			return this.data != null ? this.data.optString("currencyName") : "";
		}
		@Override
		public int getRemainDay() {
			return this.data != null ? this.data.optInt("remainDay") : 0;
		}
		@Override
		public String getSubtitle() {
			return this.data != null ? this.data.optString("subtitle") : "";
		}
		@Override
		public String getTaskDescription() {
			return this.data != null ? this.data.optString("taskDescription") : "";
		}
		@Override
		public int getTaskId() {
			return this.data != null ? this.data.optInt("taskId") : 0;
		}
		@Override
		public String getTotalReward() {
			return this.data != null ? this.data.optString("totalReward") : "";
		}

		@Override
		public String getUserCurrency() {
			return this.data != null ? this.data.optString("userCurrency") : "";
		}

		@Override
		public boolean isPlaying() {
			// True only when isPlaying equals 1; a missing field reads as 0.
			return this.data != null ? this.data.optInt("isPlaying") == 1 : false;
		}

		@Override
		public void onClick(@NonNull Activity activity) {
			try {
				// The task id is passed as text and becomes "0" when data is null.
				CacheManager.openTask(activity, String.valueOf(this.getTaskId()), 3);
			} catch (Throwable e) {
				Logger.error("YWClick", "open error", e);
			}
		}
	}




	public final void fetchAds() {
		// Settings for type 13 supply the sign key and our app id; a null setting throws here, and
		// because fetchAds runs inside loadAd's try, that is reported as 992002.
		AppSetting setting = ConfigRegistry.getInstance().getSettingStore().getAppSetting(13);
		String mediaType = setting.signKey;
		// The sign input joins signKey, mediaKey and appId in that order, for example "k" +
		// "100:u7" + "a1" gives "k100:u7a1".
		String sign = SignUtils.sign(
				mediaType
						+ this.mediaKey
						+ setting.appId
		);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("deviceIdentity", DeviceInfo.SingletonHolder.getInstance().getDeviceId());
		requestParams.put("appId", setting.appId); // 我方appId
		requestParams.put("mediaUserId", mediaKey); // 格式：ownAppId:mediaUserId
		requestParams.put("sign", sign);
		requestParams.put("page", this.page); // 页码
		requestParams.put("getAllData", "1"); // 拉全部数据

		String _url = "aHR0cHM6Ly95dXdhbmFwaS54aW5saWFuZ3hpYW5nLmNvbS92Mi9jcGEtYWR2ZXJ0LWxpc3QvaW5kZXg=";
		StatsReporter.getInstance().enqueue(new HttpRequest<String>(
				"yw-cpa-list", 1
				, EncodeUtils.decode(_url)
				, requestParams, 1, new HttpCallback<String>() {
					@Override
					public void onFailure(int code, String msg, @Nullable Throwable e) {
						YwAdListLoader loader = YwAdListLoader.this;
						AdLoadCallback<List<ZJYWAd>> callback = loader.listener;
						if (callback != null) {
							callback.onLoadFailed(loader, code, msg);
							// Releasing after the failure makes any later callback a no-op.
							loader.release();
						}
					}

					@Override
					public void onSuccess(String result) {
						if (YwAdListLoader.this.listener != null) {
							if (StringUtil.isNotEmpty(result)) {
								try {
									// The result is read as a JSON array, and entries that are not
									// objects are skipped.
									JSONArray array = new JSONArray(result);
									int length = array.length();
									for (int i = 0; i < length; i++) {
										JSONObject object = array.optJSONObject(i);
										if (object != null) {
											YwAdListLoader.this.ads.add(new YwAdItem(object));
										}
									}
									// An empty array, a parse exception or an empty result all
									// fall through to failure 992008.
									if (!YwAdListLoader.this.ads.isEmpty()) {
										YwAdListLoader loader = YwAdListLoader.this;
										loader.listener.onLoadSuccess(loader);
										return;
									}
								} catch (Throwable e) {
								}
							}
							YwAdListLoader loader = YwAdListLoader.this;
							loader.listener.onLoadFailed(loader, 992008, "渠道返回为空");
							loader.release();
						}
					}
				}
				, false
				, 2500
		) {
			@Override
			public String parse(String dataString) {
				String data = null;
				try {
					// Gives null when the body is not a JSON object, and an empty string when the
					// body has no data field.
					data = new JSONObject(dataString).optString("data");
				} catch (Throwable e) {
				}
				return data;
			}
		});
	}
}
