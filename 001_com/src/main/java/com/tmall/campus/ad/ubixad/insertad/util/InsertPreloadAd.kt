/*
 * Loads an interstitial ad without showing it and suspends until the load result is known. It
 * returns the loaded instance for the caller to show later, or null when loading or showing fails
 * first. The work runs on Dispatchers.IO and uses the same screen-based sizing as InsertAd. A
 * CompletableDeferred turns the listener callbacks into a value that loadAd awaits at the end. The
 * listener stays attached to the returned instance, so clicks, exposures and dismissals from a
 * later show are still tracked here. No state is kept between calls.
 */
package com.tmall.campus.ad.ubixad.insertad.util

import android.content.Context
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.ubixad.insertad.track.InsertAdTracker
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.ResourceUtils
import com.zaltelio.adtype.interstital.api.UMNInterstitalAd
import com.zaltelio.adtype.interstital.api.UMNInterstitalListener
import com.zaltelio.adtype.interstital.api.UMNInterstitalParams
import com.zaltelio.core.api.UMNError
import com.zaltelio.core.bean.UMNAdInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 插屏预加载
 * 1、调用loadAd
 * 2、加载成功后返回广告，失败返回null
 */
object InsertPreloadAd {

    const val TAG = "InsertPreloadAd"

    /**
     * 插屏广告预加载
     */
    suspend fun loadAd(source: String, context: Context): UMNInterstitalAd? =
        withContext(Dispatchers.IO) {
            // A CompletableDeferred accepts only its first completion and ignores later ones, so
            // whichever of success, load error or show error fires first decides the returned
            // value.
            val adResult = CompletableDeferred<UMNInterstitalAd?>()
            // Same size rule as InsertAd: for example, 411dp gives 361 wide by 541 high.
            val width = ResourceUtils.getScreenWidthDp(context).toInt() - 50
            val insertAdParams = UMNInterstitalParams.Builder().setSlotId(findInsertId(source))
                .setInterstitalHeight(width * 3 / 2)
                .setInterstitalWidth(width).build()
            // The variable is declared first so the listener object can refer to it. By the time
            // any callback fires, it already holds the constructed ad.
            var interstitalAd: UMNInterstitalAd? = null
            interstitalAd =
                UMNInterstitalAd(context, insertAdParams, object : UMNInterstitalListener {
                    override fun onAdLoadSuccess(adInfo: UMNAdInfo) {
                        Logger.e(TAG, "onAdLoadSuccess ecpm${interstitalAd?.ecpmInfo?.ecpm}")
                        Logger.e(TAG, "isValid:${interstitalAd?.isValid()}")
                        adInfo.extraMap.apply {
                            interstitalAd?.ecpmInfo?.ecpm?.let { put("ecpm", it) }
                            put("isValid", interstitalAd?.isValid().toString())
                        }
                        InsertAdTracker.loadAdSuccess(
                            source, "onAdLoadSuccess", adInfo.extraMap.toString()
                        )
                        // The caller gets the loaded, not-yet-shown instance and is responsible
                        // for showing it.
                        adResult.complete(interstitalAd)
                    }

                    override fun onError(error: UMNError) {
                        Logger.e(
                            TAG, "onError:${error.code} ${error.msg}${error.platFormCode}${error.platFormMsg}"
                        )
                        InsertAdTracker.loadAdFailed(source, "onAdLoadError:$error")
                        // A load failure resolves to null, so callers only need a null check.
                        adResult.complete(null)
                    }

                    override fun onAdClicked() {
                        Logger.e(TAG, "onAdClicked")
                        InsertAdTracker.clickAd(source, "onAdClicked")
                    }

                    // This fires when the caller later shows the returned ad, and that is when
                    // play counts for the source are updated.
                    override fun onAdExposure() {
                        Logger.e(TAG, "onAdExposure")
                        InsertAdTracker.showAdSuccess(source, "onAdExposure")
                        ProgramConfigUtils.updatePlayCounts(source)
                    }

                    override fun onAdDismiss() {
                        Logger.e(TAG, "onAdDismiss")
                        InsertAdTracker.closeAd(source, "onAdDismiss")
                    }

                    override fun showError(error: UMNError) {
                        Logger.e(
                            TAG, "onError:${error.code} ${error.msg}${error.platFormCode}${error.platFormMsg}"
                        )
                        InsertAdTracker.showAdFailed(source, "onAdShowError:$error")
                        // Changes the result only if it comes before load success. After the
                        // result is returned, it only records the failure.
                        adResult.complete(null)
                    }
                })
            interstitalAd.loadAd()
            // Suspends until one of the callbacks completes the deferred. Cancelling the calling
            // coroutine cancels this wait.
            return@withContext adResult.await()
        }

    /**
     * 根据origin找到对应的广告Id
     *
     * @param origin 广告源
     * @return 广告位Id
     */
    fun findInsertId(origin: String): String {
        // Unlike InsertAd.findInsertId there is no special case for any source: a missing config
        // entry always gives "0".
        return AdConfigManager.getProgramAdId(origin) ?: "0"
    }
}
