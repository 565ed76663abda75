/*
 * Preloads a rewarded video ad and suspends until the load settles, handing the ready ad back to
 * the caller without showing it. preloadAd runs on the IO dispatcher and builds an ad for the slot
 * chosen from config by source. A CompletableDeferred is completed with the ad on load success, or
 * with null on load or playback error. Each ad event is logged, tracked and forwarded as an
 * IncentiveAdStatus to the single shared incentiveAdListener, which setOnIncentiveAdListener and
 * unRegisterListener set and clear. Because that listener is one field, whichever listener is
 * registered when an event fires receives it, for any preloaded ad.
 */
package com.tmall.campus.ad.ubixad.incentivead.util

import android.content.Context
import com.tmall.campus.ad.ubixad.incentivead.enums.IncentiveAdStatus
import com.tmall.campus.ad.ubixad.incentivead.track.IncentiveAdTracker
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.zaltelio.adtype.reward.api.UMNRewardAd
import com.zaltelio.adtype.reward.api.UMNRewardListener
import com.zaltelio.adtype.reward.api.UMNRewardParams
import com.zaltelio.core.api.UMNError
import com.zaltelio.core.bean.UMNAdInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 预加载激励视频 工具类
 */
object IncentivePreloadAd {
    const val TAG: String = "IncentiveAd"
    const val KEY_SOUREC_GAME: String = "game"
    const val UBIX_INCENTIVE_VIDEO_ID: String = "advertisement_ubix_incentive_video_id"
    const val UBIX_GAME_INCENTIVE_VIDEO_ID: String = "advertisement_ubix_game_incentive_video_id"
    /**
     * Read when each event fires rather than captured, so the listener in place at that moment
     * receives the status; null drops it.
     */
    var incentiveAdListener: ((status: IncentiveAdStatus) -> Unit)? = null

    /**
     * Resolves to null when loading fails; the returned ad is not shown, kept or destroyed by this
     * object.
     */
    suspend fun preloadAd(source: String, context: Context): UMNRewardAd? = withContext(Dispatchers.IO) {
        // The first complete call fixes the result, and later calls return false, so whichever of
        // load success or error arrives first decides what preloadAd returns.
        val deferred = CompletableDeferred<UMNRewardAd?>()
        val params = UMNRewardParams.Builder()
            .setSlotId(findIncentiveId(source))
            .build()

        // Starts null and is set after construction, so the listener can hand back this same ad on
        // load success.
        var rewardAd: UMNRewardAd? = null
        val ad = UMNRewardAd(context, params, object : UMNRewardListener {
            override fun onAdClicked() {
                Logger.e(TAG, "onAdClicked")
                IncentiveAdTracker.clickAd(source, "onAdClicked")
                incentiveAdListener?.invoke(IncentiveAdStatus.CLICK)
            }

            override fun onAdDismiss() {
                Logger.e(TAG, "onAdDismiss")
                IncentiveAdTracker.closeAd(source, "onAdDismiss")
                incentiveAdListener?.invoke(IncentiveAdStatus.DISMISS)
            }

            override fun onAdShow() {
                Logger.e(TAG, "onAdShow")
                IncentiveAdTracker.showAdSuccess(source, "onAdShow")
                incentiveAdListener?.invoke(IncentiveAdStatus.SHOW)
            }

            override fun onVideoPlayStart() {
                Logger.e(TAG, "onVideoPlayStart")
                IncentiveAdTracker.videoAdStart(source, "onVideoPlayStart")
                incentiveAdListener?.invoke(IncentiveAdStatus.VIDEOPLAYSTART)

            }

            override fun onVideoPlayComplete() {
                Logger.e(TAG, "onVideoPlayComplete")
                IncentiveAdTracker.videoAdComplete(source, "onVideoPlayComplete")
                incentiveAdListener?.invoke(IncentiveAdStatus.VIDEOPLAYCOMPLETE)
            }

            override fun onRewardVerify() {
                Logger.e(TAG, "onRewardVerify")
                IncentiveAdTracker.adMissionComplete(source, "onMissionComplete")
                incentiveAdListener?.invoke(IncentiveAdStatus.REWARDVERIFY)
            }

            override fun onVideoSkip() {
                Logger.e(TAG, "onVideoSkip")
                IncentiveAdTracker.videoAdSkip(source, "onVideoSkip")
                incentiveAdListener?.invoke(IncentiveAdStatus.VIDEOSKIP)
            }

            override fun onVideoPlayError(errorInfo: UMNError) {
                Logger.e(TAG, "onVideoPlayError")
                IncentiveAdTracker.showAdFailed(source, "onVideoPlayError:$errorInfo")
                incentiveAdListener?.invoke(IncentiveAdStatus.VIDEOPLAYERROR)
                // If the load already succeeded, this leaves the earlier result in place; before
                // that, it resolves preloadAd to null.
                deferred.complete(null)

            }

            override fun onAdLoadSuccess(adInfo: UMNAdInfo) {
                Logger.e(TAG, "onAdLoadSuccess")
                val extraMap: MutableMap<String, String> = adInfo.extraMap
                rewardAd?.ecpmInfo?.ecpm?.let {
                    extraMap["ecpm"] = it
                }
                // If rewardAd were still null, isValid is skipped and the string "null" is stored.
                extraMap["isValid"] = rewardAd?.isValid().toString()
                IncentiveAdTracker.loadAdSuccess(source, "onAdLoadSuccess", extraMap.toString())
                incentiveAdListener?.invoke(IncentiveAdStatus.LOADSUCCESS)
                deferred.complete(rewardAd)
            }

            override fun onError(errorInfo: UMNError) {
                Logger.e(TAG,"onError:${errorInfo.code} ${errorInfo.msg}")
                IncentiveAdTracker.loadAdFailed(source, "onError: $errorInfo" )
                incentiveAdListener?.invoke(IncentiveAdStatus.ERROR)
                deferred.complete(null)
            }
        })
        // Must be set before loadAd starts the request so onAdLoadSuccess reads this ad instead of
        // null.
        rewardAd = ad
        ad.loadAd()
        // Suspends until a listener callback completes deferred; no timeout is set here, so the
        // call lasts until one of those callbacks fires.
        deferred.await()
    }

    private fun findIncentiveId(source: String): String{
        val key = when(source) {
            KEY_SOUREC_GAME -> UBIX_GAME_INCENTIVE_VIDEO_ID
            else -> UBIX_INCENTIVE_VIDEO_ID
        }
        // A configured slot id overrides the fixed default, which differs for the game source and
        // for every other source.
        return ConfigUtils.readStringConfig(key, if(source == KEY_SOUREC_GAME) "15031647" else "15031587")
    }

    /**
     * Replaces any earlier listener; passing null has the same effect as unRegisterListener.
     */
    fun setOnIncentiveAdListener(listener: ((status: IncentiveAdStatus) -> Unit)?) {
        incentiveAdListener = listener
    }

    /**
     * 注销激励视频回调接口
     */
    fun unRegisterListener() {
        incentiveAdListener = null
    }
}
