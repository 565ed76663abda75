/*
 * Preloads an interstitial ad for a program node and hands it back to a coroutine instead of
 * showing it. loadAd starts the load and suspends on a CompletableDeferred. The listener completes
 * it with the ad on success, or with null on a load failure or a video error. The same listener
 * stays on the returned ad. When the caller later shows that ad, show, click and close are still
 * reported through TakuInsertAdTracker with the preload key, and exposures update the play counts.
 */
package com.tmall.campus.ad.takuad.insertad.util

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.takuad.insertad.track.TakuInsertAdTracker
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TakuInsertPreloadAd {

    const val TAG = "TakuInsertPreloadAd"
    const val KEY_PRELOAD = "preload"

    /**
     * Runs on Dispatchers.IO and returns the loaded ad, or null, once a completing callback has
     * arrived.
     */
    suspend fun loadAd(source: String, context: Context): ATInterstitial? = withContext(Dispatchers.IO) {
        // Only the first complete call takes effect, so a video error after a successful load does
        // not replace the ad already returned.
        val result = CompletableDeferred<ATInterstitial?>()
        var mInterstitialAd: ATInterstitial? = null
        // The ad is built on the application rather than on the context argument.
        mInterstitialAd = ATInterstitial(AppInfo.application, findInsertId(source))
        mInterstitialAd.setAdListener(object : ATInterstitialListener {
            override fun onInterstitialAdLoaded() {
                Logger.e(TAG, "onAdLoadSuccess")
                TakuInsertAdTracker.loadAdSuccess(source, "preload-onAdLoadSuccess", KEY_PRELOAD)
                // Hands the ready ad to the suspended caller.
                result.complete(mInterstitialAd)
            }

            override fun onInterstitialAdLoadFail(adError: AdError) {
                Logger.e(TAG, "onInterstitialAdLoadFail: ${adError.fullErrorInfo}")
                TakuInsertAdTracker.loadAdFailed(source,
                    "preload-onInterstitialAdLoadFail: ${adError.fullErrorInfo}", KEY_PRELOAD)
                result.complete(null)
            }

            override fun onInterstitialAdClicked(entity: ATAdInfo) {
                Logger.e(TAG, "onInterstitialAdClicked")
                TakuInsertAdTracker.clickAd(source, "preload-onInterstitialAdClicked", KEY_PRELOAD)
            }

            override fun onInterstitialAdShow(entity: ATAdInfo) {
                Logger.e(TAG, "onInterstitialAdShow：$entity")
                TakuInsertAdTracker.showAdSuccess(source, "preload-onInterstitialAdShow：$entity", KEY_PRELOAD)
                ProgramConfigUtils.updatePlayCounts(source)
            }

            override fun onInterstitialAdClose(entity: ATAdInfo) {
                Logger.e(TAG, "onInterstitialAdClose")
                TakuInsertAdTracker.closeAd(source, "preload-onInterstitialAdClose", KEY_PRELOAD)
            }

            override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo) {
                Logger.e(TAG, "preload-onInterstitialAdVideoStart")
            }

            override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo) {
                Logger.e(TAG, "preload-onInterstitialAdVideoEnd")
            }

            override fun onInterstitialAdVideoError(adError: AdError) {
                Logger.e(TAG, "preload-onInterstitialAdVideoError: ${adError.fullErrorInfo}")
                // Gives null only if this error arrives before a load callback; otherwise the
                // result is already fixed.
                result.complete(null)
            }
        })
        mInterstitialAd.load()
        // Suspends until one of the three completing callbacks runs; no timeout is applied here.
        return@withContext result.await()
    }

    fun findInsertId(programNode: String): String {
        // Falls back to "0" when the config has no id for this node, the same rule TakuInsertAd
        // uses.
        return AdConfigManager.getProgramAdId(programNode) ?: "0"
    }
}
