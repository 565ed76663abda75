/*
 * Loads and shows a rewarded video ad for a web page's bridge call, tracking each ad event and
 * answering the web callback. loadAd picks a slot id from config by source and builds an ad whose
 * listener logs and tracks every event. It stores the ad in the shared rewardAd field and starts
 * the request. When the load succeeds and that ad is still the current one, showAd presents it on
 * the webview's Activity. The loading popup opens at the start and closes on show or failure; the
 * callback gets success on reward and dismiss, and an error on load or playback failure.
 */
package com.tmall.campus.ad.ubixad.incentivead.util

import android.app.Activity
import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.tmall.campus.ad.enums.AdLoadingType
import com.tmall.campus.ad.ubixad.incentivead.track.IncentiveAdTracker
import com.tmall.campus.ad.ubixad.utils.LoadingPopup
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.zaltelio.adtype.reward.api.UMNRewardAd
import com.zaltelio.adtype.reward.api.UMNRewardListener
import com.zaltelio.adtype.reward.api.UMNRewardParams
import com.zaltelio.core.api.UMNError
import com.zaltelio.core.bean.UMNAdInfo

/**
 * 激励视频工具类
 */
object IncentiveAd {
    const val TAG: String = "IncentiveAdUtils"
    const val KEY_SOUREC_GAME: String = "game"
    const val UBIX_INCENTIVE_VIDEO_ID: String = "advertisement_ubix_incentive_video_id"
    const val UBIX_GAME_INCENTIVE_VIDEO_ID: String = "advertisement_ubix_game_incentive_video_id"
    /**
     * The ad from the latest loadAd call; showAd and destroy act on this field, and
     * onAdLoadSuccess compares against it.
     */
    private var rewardAd: UMNRewardAd? = null
    /**
     * Created on first use and shared by every load, so showLoading and hideLoading across calls
     * act on one popup.
     */
    private val loading by lazy {
        LoadingPopup()
    }

    fun loadAd(source: String, callback: WVCallBackContext) {
        // Returns without showing the popup or answering the callback when the webview has no
        // context.
        val context = callback.webview.context ?: return
        // The second argument is false only when source equals FLOWER_TASK_CENTER's source string;
        // every other source passes true.
        loading.showLoading(context, AdLoadingType.FLOWER_TASK_CENTER.source != source)
        val params = UMNRewardParams.Builder()
            .setSlotId(findIncentiveId(source))
            .build()

        // The listener reads its own ad, which is assigned below before loadAd starts the request.
        lateinit var ad: UMNRewardAd
        ad = UMNRewardAd(context, params, object : UMNRewardListener {
            override fun onAdClicked() {
                Logger.e(TAG, "onAdClicked")
                IncentiveAdTracker.clickAd(source, "onAdClicked")
            }

            override fun onAdDismiss() {
                Logger.e(TAG, "onAdDismiss")
                IncentiveAdTracker.closeAd(source, "onAdDismiss")
                // Dismissal reports success with null data, separately from the result that
                // onRewardVerify sends.
                callback.safeSuccess(null)
            }

            override fun onAdShow() {
                Logger.e(TAG, "onAdShow")
                IncentiveAdTracker.showAdSuccess(source, "onAdShow")
            }

            override fun onVideoPlayStart() {
                Logger.e(TAG, "onVideoPlayStart")
                IncentiveAdTracker.videoAdStart(source, "onVideoPlayStart")
            }

            override fun onVideoPlayComplete() {
                Logger.e(TAG, "onVideoPlayComplete")
                IncentiveAdTracker.videoAdComplete(source, "onVideoPlayComplete")
            }

            override fun onRewardVerify() {
                Logger.e(TAG, "onRewardVerify")
                IncentiveAdTracker.adMissionComplete(source, "onMissionComplete")
                // After reward verification the web side receives the result built from true.
                val data = AdWVDataTransferUtil.adWVResult(true)
                callback.safeSuccess(data)
            }

            override fun onVideoSkip() {
                Logger.e(TAG, "onVideoSkip")
                IncentiveAdTracker.videoAdSkip(source, "onVideoSkip")
            }

            override fun onVideoPlayError(errorInfo: UMNError) {
                // Hides the popup before answering with an error, so a failed playback does not
                // leave it on screen.
                loading.hideLoading()
                Logger.e(TAG, "onVideoPlayError")
                IncentiveAdTracker.showAdFailed(source, "onVideoPlayError:$errorInfo")
                callback.safeError(null)
            }

            override fun onAdLoadSuccess(adInfo: UMNAdInfo) {
                Logger.e(TAG, "onAdLoadSuccess")
                val extraMap: MutableMap<String, String> = adInfo.extraMap
                // The ecpm entry is added only when the ad reports one; a null anywhere in the
                // chain leaves the key out.
                ad.ecpmInfo?.ecpm?.let {
                    extraMap["ecpm"] = it
                }
                // The "isValid" entry is stored as the string form of this ad's validity.
                extraMap["isValid"] = ad.isValid().toString()
                IncentiveAdTracker.loadAdSuccess(source, "onAdLoadSuccess", extraMap.toString())
                // Only the ad still held in rewardAd is shown; a load that finishes after a newer
                // loadAd replaced it is tracked but not shown.
                if (rewardAd === ad) showAd(context)
            }

            override fun onError(errorInfo: UMNError) {
                loading.hideLoading()
                Logger.e(TAG,"onError:${errorInfo.code} ${errorInfo.msg}")
                IncentiveAdTracker.loadAdFailed(source, "onError: $errorInfo" )
                callback.safeError(null)
            }
        })
        // A second loadAd destroys the earlier ad before replacing this field.
        rewardAd?.destroy()
        // Assigned before the request starts so the identity check in onAdLoadSuccess matches this
        // ad.
        rewardAd = ad
        ad.loadAd()
    }

    private fun findIncentiveId(source: String): String{
        val key = when(source) {
            KEY_SOUREC_GAME -> UBIX_GAME_INCENTIVE_VIDEO_ID
            else -> UBIX_INCENTIVE_VIDEO_ID
        }
        // A config value under the chosen key wins; without one, a fixed default slot id for the
        // game source or for all other sources is used.
        return ConfigUtils.readStringConfig(key, if(source == KEY_SOUREC_GAME) "15031647" else "15031587")
    }

    fun showAd(context: Context){

        // A context that is not an Activity cannot show the ad, so only the popup is hidden.
        val activity = context as? Activity
        var isShown = false
        if(activity != null) {
            loading.hideLoading()
            rewardAd?.let {
                it.show(activity)
                isShown = true
            }
        }
        // isShown stays false when the context is not an Activity or rewardAd is null; the popup
        // is hidden either way.
        if(!isShown) {
            loading.hideLoading()
        }
    }

    fun destroy() {
        rewardAd?.destroy()
        loading.clear()
    }
}
