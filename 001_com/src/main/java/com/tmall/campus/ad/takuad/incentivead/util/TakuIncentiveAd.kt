/*
 * Loads and shows a rewarded video ad for a web page request, and answers that page through its
 * WindVane callback. loadAd shows a loading popup, builds a new ad for the ID configured for the
 * program node, registers a listener and starts loading. Once the ad loads, the listener calls
 * showAd, which hides the popup and shows the ad on the page's Activity. Each listener event is
 * logged and tracked with the program node and KEY_LOAD_NOW. Load or play failure, reward and
 * close answer the callback. The latest ad stays in mRewardVideoAd until the next loadAd or
 * destroy.
 */
package com.tmall.campus.ad.takuad.incentivead.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.takuad.incentivead.track.TakuIncentiveAdTracker
import com.tmall.campus.ad.ubixad.utils.LoadingPopup
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess

object TakuIncentiveAd {
    const val TAG = "TakuIncentiveAd"
    @SuppressLint("StaticFieldLeak")
    var mRewardVideoAd: ATRewardVideoAd? = null

    //叠蛋任务中心首页
    const val KEY_FLOWER_TASK_CENTER = "flowerTaskCenter"

    //立即观看
    const val KEY_LOAD_NOW = "loadNow"

    private val loading by lazy { LoadingPopup() }

    fun loadAd(programNode: String, callback: WVCallBackContext) {
        val context = callback.webview.context
        // The popup's second argument is true for every program node except flowerTaskCenter.
        loading.showLoading(context, programNode != KEY_FLOWER_TASK_CENTER)
        mRewardVideoAd = ATRewardVideoAd(
            AppInfo.application,
            findIncentiveId(programNode)
        )
        mRewardVideoAd?.setAdListener(object : ATRewardVideoListener {
            override fun onRewardedVideoAdLoaded() {
                Logger.e(TAG, "onRewardedVideoAdLoaded")
                TakuIncentiveAdTracker.loadAdSuccess(programNode,"onRewardedVideoAdLoaded" ,KEY_LOAD_NOW)
                showAd(context, programNode)
            }

            override fun onRewardedVideoAdFailed(adError: AdError) {
                loading.hideLoading()
                Logger.e(TAG, "onRewardedVideoAdFailed: ${adError.fullErrorInfo}")
                TakuIncentiveAdTracker.loadAdFailed(programNode,"onRewardedVideoAdFailed：${adError.fullErrorInfo}" ,KEY_LOAD_NOW)
                callback.safeError(null)
            }

            override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
                Logger.e(TAG, "onRewardedVideoAdPlayStart: $adInfo")
                TakuIncentiveAdTracker.adVideoPlayStart(programNode,"onRewardedVideoAdPlayStart：$adInfo" ,KEY_LOAD_NOW)
            }

            override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo) {
                Logger.e(TAG, "onRewardedVideoAdPlayEnd")
                TakuIncentiveAdTracker.adVideoPlayEnd(programNode,"onRewardedVideoAdPlayEnd" ,KEY_LOAD_NOW)
            }

            override fun onRewardedVideoAdPlayFailed(adError: AdError, atAdInfo: ATAdInfo?) {
                loading.hideLoading()
                Logger.e(TAG, "onRewardedVideoAdPlayFailed: ${adError.fullErrorInfo}")
                TakuIncentiveAdTracker.adVideoPlayFailed(programNode,"onRewardedVideoAdPlayFailed：${adError.fullErrorInfo}" ,KEY_LOAD_NOW)
                callback.safeError(null)
            }

            override fun onReward(atAdInfo: ATAdInfo) {
                Logger.e(TAG, "onReward: $atAdInfo")
                TakuIncentiveAdTracker.adVideoReward(programNode,"onReward：$atAdInfo" ,KEY_LOAD_NOW)
                // The reward answers the page with a success result built from true. Closing the
                // ad later answers with a null success.
                callback.safeSuccess(AdWVDataTransferUtil.adWVResult(true))
            }

            override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo) {
                Logger.e(TAG, "onRewardedVideoAdClosed")
                TakuIncentiveAdTracker.closeAd(programNode,"onRewardedVideoAdClosed" ,KEY_LOAD_NOW)
                callback.safeSuccess(null)
            }

            override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo) {
                Logger.e(TAG, "onRewardedVideoAdPlayClicked")
                TakuIncentiveAdTracker.clickAd(programNode,"onRewardedVideoAdPlayClicked" ,KEY_LOAD_NOW)
            }
        })
        mRewardVideoAd?.load()
    }

    // 获取后端接口配置广告id
    fun findIncentiveId(programNode:String): String {
        // Falls back to "0" when the config has no ID for the node, so an ad is still created and
        // loaded with that ID.
        return AdConfigManager.getProgramAdId(programNode) ?: "0"
    }

    fun showAd(context: Context, programNode:String) {
        ATRewardVideoAd.entryAdScenario(findIncentiveId(programNode),null)
        (context as? Activity)?.let { activity ->
            loading.hideLoading()
            // If the ad is not ready, the popup is still hidden but nothing is shown. A context
            // that is not an Activity likewise only hides the popup.
            if (mRewardVideoAd?.isAdReady == true) {
                mRewardVideoAd?.show(activity)
            }
        } ?: run {
            loading.hideLoading()
        }
    }

    fun destroy() {
        // Only drops the stored reference and clears the popup; no listener is removed here.
        mRewardVideoAd = null
        loading.clear()
    }

}
