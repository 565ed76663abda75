/*
 * Connects a native ad request to its listener. execute registers this callback on the request and
 * starts it. onResponse turns a ServerResponse into AdResponseParams and passes them to
 * onAdLoaded, while onError passes the code to onAdFailed. The request is held only through a
 * SoftReference, so once it has been reclaimed each step does nothing; execute also logs.
 * cancelPendingRequest runs before either listener call.
 */
package cj.mobile.zy.ad.internal.nativead;

import android.util.Log;

import cj.ad.R;
import cj.mobile.zy.ad.NativeAdResponse;
import cj.mobile.ad.internal.AdRequestCallback;
import cj.mobile.ad.internal.AdSettings;
import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.network.AdResponseParams;
import cj.mobile.zy.ad.internal.network.RequestManager;
import cj.mobile.zy.ad.internal.network.ServerResponse;
import cj.mobile.zy.ad.internal.utilities.HaoboLog;

import java.lang.ref.SoftReference;
import java.util.concurrent.RejectedExecutionException;

public class ResponseHandler extends AdRequestCallback {
	/**
	 * The request can be reclaimed under memory pressure, so every method reads it again and
	 * checks for null instead of keeping a strong copy.
	 */
	public final SoftReference<NativeAdImpl> requestRef;

	public ResponseHandler(final NativeAdImpl request) {
		super();
		this.requestRef = new SoftReference<NativeAdImpl>(request);
	}

	@Override
	public void release() {

	}

	@Override
	public void onError(final int errorCode) {
		// This runs before the null check, so it happens even when the request is gone.
		cancelPendingRequest();

		final NativeAdImpl request = this.requestRef.get();

		if (request != null) {
			request.getAdListener().onAdFailed(errorCode);
		}
	}

	/**
	 * Called from onResponse once an ad has been parsed, and delivers it to onAdLoaded.
	 */
	public void sendRequest(AdResponseParams responseParams) {
		cancelPendingRequest();

		final NativeAdImpl request = this.requestRef.get();

		if (request != null) {
			request.getAdListener().onAdLoaded(responseParams);
		}

	}

	@Override
	public void execute() {
		// The referenced NativeAdImpl is used here as the RequestManager. A cleared reference logs
		// and returns before prepareRequest.
		final RequestManager requestManager = this.requestRef.get();
		if (requestManager == null) {
			HaoboLog.e(HaoboLog.baseLogTag, "Before execute request manager, you should set ad request!");
			return;
		}

		prepareRequest();

		try {
			// The callback is registered before startRequest so it is in place when the request
			// begins.
			requestManager.setRequestCallback(this);
			requestManager.startRequest();
		} catch (final RejectedExecutionException rejectedException) {
			HaoboLog.e(HaoboLog.baseLogTag,
					"Concurrent Thread Exception while firing new ad request: " + rejectedException.getMessage());
		} catch (final IllegalStateException ignored) {
			Log.d("octopus", "ignored:" + ignored.getMessage());
		}
	}

	@Override
	public void onResponse(final ServerResponse response) {

		NativeAdImpl requestManager = this.requestRef.get();
		if (requestManager != null) {
			if (!response.containsAds()) {
				HaoboLog.w(HaoboLog.httpRespLogTag, HaoboLog.getString(R.string.response_no_ads));
				// An empty response fails with code 80100 and, unlike onError, skips
				// cancelPendingRequest.
				requestManager.getAdListener().onAdFailed(80100);
				return;
			}

			final NativeAdResponseImpl result = (NativeAdResponseImpl) response.getNativeAdResponse();

			// A null parsed response returns without telling the listener.
			if (result == null) {
				return;
			}
			// The result takes its ad type from the request before it is delivered.
			result.setAdType(requestManager.getAdType());
			sendRequest(new AdResponseParams() {

				@Override
				public AdType2 getMediaType() {
					// The request captured here is a strong reference, so it stays reachable as
					// long as these params do.
					return requestManager.getMediaType();
				}

				@Override
				public NativeAdResponse getNativeAdResponse() {

					return result;
				}

				@Override
				public String getResponseExtra() {
					return "";
					
				}

				@Override
				public int getResponseCode() {

					// Each getter reads the live ServerResponse at call time rather than a copy.
					return response.getResponseCode();
				}

				@Override
				public String getResponseMessage() {

					return response.getResponseMessage() ;
				}

				@Override
				public String getResponseId() {
					return response.getResponseId();
				}
				
				@Override
				public String getResponseTag() {
					return response.getResponseTag();
				}
				@Override
				public long getResponseTime() {
					return response.getResponseTime();
				}

			});

		}

	}

	@Override
	public AdSettings getSettings() {
		// Returns null once the request has been reclaimed, so callers must handle that.
		NativeAdImpl requestManager = this.requestRef.get();
		if (requestManager != null) {
			return requestManager.getAdSettings();
		}
		return null;
	}

}
