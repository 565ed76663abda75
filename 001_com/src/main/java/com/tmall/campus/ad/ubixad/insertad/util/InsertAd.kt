/*
 * Loads an interstitial ad for a given source, shows it as soon as it loads, and passes every
 * lifecycle event from the ad library to the tracker and to an optional status callback. loadAd
 * may show a loading popup, then builds ad params sized from the screen width and creates the ad.
 * The ad's listener drives everything after that: on load success it calls showAd and then reports
 * LOADSUCCESS, and on a load or show error it hides the popup and reports the error. The current
 * ad instance and the callback are kept on the object, so showAd and destroy act on whatever the
 * latest loadAd created.
 */
package com.tmall.campus.ad.ubixad.insertad.util

import android.app.Activity
import android.content.Context
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdLoadingType
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.ubixad.insertad.enums.InsertAdStatus
import com.tmall.campus.ad.ubixad.insertad.track.InsertAdTracker
import com.tmall.campus.ad.ubixad.utils.LoadingPopup
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.ResourceUtils
import com.zaltelio.adtype.interstital.api.UMNInterstitalAd
import com.zaltelio.adtype.interstital.api.UMNInterstitalListener
import com.zaltelio.adtype.interstital.api.UMNInterstitalParams
import com.zaltelio.core.api.UMNError
import com.zaltelio.core.bean.UMNAdInfo

/**
 * 插屏加载
 * 1、设置program
 * 2、调用loadAd
 * 3、加载成功后展示ad
 */
class InsertAd() {

    companion object {
        /**
         * findInsertId checks for this source by name so it can use its own fallback slot id.
         */
        const val KEY_SOUREC_FLOWER = "flowerTaskCenter"//运营活动_校园任务中心
        const val TAG = "InsertAd"
    }

    /**
     * Reassigned by every loadAd call; the listener callbacks, showAd and destroy all read this
     * field rather than a local.
     */
    private var interstitalAd: UMNInterstitalAd? = null
    /**
     * The popup is created on first use, so sources that never show loading never build one.
     */
    private val loading by lazy { LoadingPopup() }

    /**
     * 插屏广告加载
     */
    fun loadAd(source: String, context: Context) {
        // Home and mine insert sources load with no popup. For all other sources a popup is shown,
        // and its second argument is false only for the flower task center source.
        if (source != AdConfigNode.HOMEINSERT.programNode && source != AdConfigNode.MINEINSERT.programNode) {
            loading.showLoading(context, source != AdLoadingType.FLOWER_TASK_CENTER.source)
        }

        // Example: a 411dp-wide screen gives width 361 and height 361 * 3 / 2 = 541, because
        // integer division drops the fraction.
        val width = ResourceUtils.getScreenWidthDp(context).toInt() - 50
        val insertAdParams = UMNInterstitalParams.Builder()
            .setSlotId(findInsertId(source))
            .setInterstitalHeight(width * 3 / 2)
            .setInterstitalWidth(width)
            .build()

        interstitalAd = UMNInterstitalAd(context, insertAdParams, object : UMNInterstitalListener {
            override fun onAdLoadSuccess(adInfo: UMNAdInfo) {
                // These callbacks run after loadAd has assigned the field, so interstitalAd refers
                // to the ad that just loaded.
                Logger.e(TAG, "onAdLoadSuccess ecpm${interstitalAd?.ecpmInfo?.ecpm}")
                Logger.e(TAG, "isValid:${interstitalAd?.isValid()}")
                // ecpm is added only when it is non-null. isValid is always written as a string,
                // and it becomes "null" if there is no instance.
                adInfo.extraMap.apply {
                    interstitalAd?.ecpmInfo?.ecpm?.let { put("ecpm", it) }
                    put("isValid", interstitalAd?.isValid().toString())
                }
                InsertAdTracker.loadAdSuccess(source, "onAdLoadSuccess", adInfo.extraMap.toString())
                // The ad is shown before the callback receives LOADSUCCESS, so listeners see that
                // status with the show already requested.
                showAd(context)
                insertAdListener?.invoke(InsertAdStatus.LOADSUCCESS)
            }

            override fun onError(error: UMNError) {
                // On a failure showAd never runs, so the popup must be hidden here or it would
                // stay on screen.
                loading.hideLoading()
                Logger.e(TAG, "onError:${error.code} ${error.msg}${error.platFormCode}${error.platFormMsg}")
                InsertAdTracker.loadAdFailed(source, "onAdLoadError:$error")
                insertAdListener?.invoke(InsertAdStatus.ERROR)
            }

            override fun onAdClicked() {
                Logger.e(TAG, "onAdClicked")
                InsertAdTracker.clickAd(source, "onAdClicked")
                insertAdListener?.invoke(InsertAdStatus.CLICK)
            }

            override fun onAdExposure() {
                Logger.e(TAG, "onAdExposure")
                InsertAdTracker.showAdSuccess(source, "onAdExposure")
                insertAdListener?.invoke(InsertAdStatus.EXPOSURE)
                // Play counts for the source go up only on exposure, not on load, so ads that load
                // but are never shown do not count.
                ProgramConfigUtils.updatePlayCounts(source)
            }

            override fun onAdDismiss() {
                Logger.e(TAG, "onAdDismiss")
                InsertAdTracker.closeAd(source, "onAdDismiss")
                insertAdListener?.invoke(InsertAdStatus.DISMISS)
            }

            override fun showError(error: UMNError) {
                loading.hideLoading()
                Logger.e(TAG, "onError:${error.code} ${error.msg}${error.platFormCode}${error.platFormMsg}")
                InsertAdTracker.showAdFailed(source, "onAdShowError:$error")
                insertAdListener?.invoke(InsertAdStatus.SHOWERROR)
            }
        })
        interstitalAd?.loadAd()
    }

    /**
     * 根据program找到对应的广告Id
     *
     * @param program 对应广告配置的programNode
     * @return 广告位Id
     */
    fun findInsertId(program: String): String {
        //运营活动_校园任务中心创建
        return if (program == KEY_SOUREC_FLOWER) {
            // When config has no id, the flower source falls back to a fixed slot id and every
            // other source falls back to "0".
            AdConfigManager.getProgramAdId(KEY_SOUREC_FLOWER) ?: "15031586"
        } else {
            AdConfigManager.getProgramAdId(program) ?: "0"
        }
    }

    /**
     * Only one callback is kept at a time. While it is null, events reach only the log and the
     * tracker.
     */
    var insertAdListener: ((InsertAdStatus) -> Unit)? = null

    fun setOnInsertAdListener(listener: ((InsertAdStatus) -> Unit)?) {
        insertAdListener = listener
    }

    fun unRegisterListener() {
        insertAdListener = null
    }

    fun showAd(context: Context) {
        //展示
        val activity = (context as? Activity) ?: run {
            loading.hideLoading()
            return
        }
        loading.hideLoading()
        // If no ad instance exists, the elvis branch hides the popup again instead of showing
        // anything.
        interstitalAd?.show(activity) ?: loading.hideLoading()
    }

    /**
     * Releases the ad and clears the popup. No callback is detached here; use unRegisterListener
     * for that.
     */
    fun destroy(){
        interstitalAd?.destroy()
        loading.clear()
    }
}
