/*
 * Preloads a rewarded video ad for a program node and suspends on the IO dispatcher until the SDK
 * reports a load result. Each SDK callback is logged, sent to TakuIncentiveAdTracker tagged with
 * KEY_PRELOAD, and passed as a TakuIncentiveAdStatus to the one shared incentiveAdListener slot.
 * That slot is read when each callback fires, not when preloadAd is called, so playback events
 * that come after the load go to whoever registered last.
 */
package com.tmall.campus.ad.takuad.incentivead.util

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.takuad.incentivead.enums.TakuIncentiveAdStatus
import com.tmall.campus.ad.takuad.incentivead.track.TakuIncentiveAdTracker
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TakuIncentivePreloadAd {

    const val TAG = "TakuIncentivePreloadAd"

    const val KEY_PRELOAD = "preload"

    /**
     * Only one listener slot is shared by all preloads; registering again replaces the earlier
     * listener rather than adding to it.
     */
    var incentiveAdListener: ((TakuIncentiveAdStatus) -> Unit)? = null

    // Suspends until the ad has loaded; yields null when loading or playback fails.
    suspend fun preloadAd(programNode: String, context: Context): ATRewardVideoAd? {
        return withContext(Dispatchers.IO) {
            // This is assigned before load() is called, so when onRewardedVideoAdLoaded fires it
            // already holds the ad it returns.
            var result: ATRewardVideoAd? = null
            // Only the first complete() call counts; later calls return false and are ignored, so
            // the first load, load-failure or play-failure callback fixes the returned value.
            val completableDeferred = CompletableDeferred<ATRewardVideoAd?>()
            val loadAdListener = object : ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    Logger.e(TAG, "onRewardedVideoAdLoaded")
                    TakuIncentiveAdTracker.loadAdSuccess(
                        programNode,
                        "onRewardedVideoAdLoaded",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.LOADSUCCESS)
                    // The call resolves to the ad object itself, which the caller can then show.
                    completableDeferred.complete(result)
                }

                override fun onRewardedVideoAdFailed(adError: AdError) {
                    Logger.e(TAG, "onRewardedVideoAdFailed: ${adError.fullErrorInfo}")
                    TakuIncentiveAdTracker.loadAdFailed(
                        programNode,
                        "onRewardedVideoAdFailed：${adError.fullErrorInfo}",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.LOADFAILED)
                    // A failed load resolves the call to null, so callers must handle the no-ad
                    // case.
                    completableDeferred.complete(null)
                }

                override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
                    Logger.e(TAG, "onRewardedVideoAdPlayStart: $adInfo")
                    TakuIncentiveAdTracker.adVideoPlayStart(
                        programNode,
                        "onRewardedVideoAdPlayStart：$adInfo",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.VIDEOPLAYSTART)
                }

                override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo) {
                    Logger.e(TAG, "onRewardedVideoAdPlayEnd")
                    TakuIncentiveAdTracker.adVideoPlayEnd(
                        programNode,
                        "onRewardedVideoAdPlayEnd",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.VIDEOPLAYEND)
                }

                override fun onRewardedVideoAdPlayFailed(adError: AdError, atAdInfo: ATAdInfo?) {
                    Logger.e(TAG, "onRewardedVideoAdPlayFailed: ${adError.fullErrorInfo}")
                    TakuIncentiveAdTracker.adVideoPlayFailed(
                        programNode,
                        "onRewardedVideoAdPlayFailed：${adError.fullErrorInfo}",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.VIDEOPLAYFAILED)
                    // This only changes the result if it arrives before any load callback; once
                    // preloadAd has returned, it still reaches the tracker and listener but leaves
                    // the returned value as it was.
                    completableDeferred.complete(null)
                }

                override fun onReward(atAdInfo: ATAdInfo) {
                    Logger.e(TAG, "onReward: $atAdInfo")
                    TakuIncentiveAdTracker.adVideoReward(
                        programNode,
                        "onReward：$atAdInfo",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.REWARD)
                }

                override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo) {
                    Logger.e(TAG, "onRewardedVideoAdClosed")
                    TakuIncentiveAdTracker.closeAd(
                        programNode,
                        "onRewardedVideoAdClosed",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.CLOSE)
                }

                override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo) {
                    Logger.e(TAG, "onRewardedVideoAdPlayClicked")
                    TakuIncentiveAdTracker.clickAd(
                        programNode,
                        "onRewardedVideoAdPlayClicked",
                        KEY_PRELOAD
                    )
                    incentiveAdListener?.invoke(TakuIncentiveAdStatus.CLICK)
                }
            }
            // The listener is attached before load() so that no early callback is missed.
            result = ATRewardVideoAd(AppInfo.application, findIncentiveId(programNode)).apply {
                setAdListener(loadAdListener)
            }
            result.load()
            // The wait has no timeout; it ends only on a completing callback or when the calling
            // coroutine is cancelled.
            completableDeferred.await()
        }
    }

    /**
     * For a node with no configured ad id, the id falls back to "0"; for example, an unknown node
     * still builds an ad with placement "0".
     */
    fun findIncentiveId(programNode: String) =
        AdConfigManager.getProgramAdId(programNode) ?: "0"


    /**
     * Passing null has the same effect as unRegisterListener.
     */
    fun setOnIncentiveAdListener(incentiveAdListener: ((TakuIncentiveAdStatus) -> Unit)?) {
        this.incentiveAdListener = incentiveAdListener
    }

    /**
     * Later SDK callbacks still reach the tracker but no longer emit any status.
     */
    fun unRegisterListener() {
        incentiveAdListener = null
    }

}
