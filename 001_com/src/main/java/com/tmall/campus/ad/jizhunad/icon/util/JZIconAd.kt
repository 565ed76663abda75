/*
 * Loads one service ad into a caller-supplied container. Each SDK callback is logged, reported
 * through JZIconAdTracker with the caller's source tag, and then forwarded as a JZIconAdStatus to
 * one optional listener. loadAd builds and configures a new JZServiceAd, attaches the callback
 * adapter and starts loading. It then stores the instance in mServiceAd, and the receive
 * callback checks its own instance to decide whether to call showAd. The callbacks read the
 * listener when they run, so setting or clearing it after loadAd still affects later events.
 */
package com.tmall.campus.ad.jizhunad.icon.util

import android.app.Activity
import android.view.ViewGroup
import cn.hzjizhun.admin.ad.bean.JZAdInfo
import cn.hzjizhun.admin.ad.impl.JZServiceAd
import cn.hzjizhun.admin.ad.listener.JZBannerAdListener
import cn.hzjizhun.admin.exception.JZAdError
import com.tmall.campus.ad.jizhunad.icon.enums.JZIconAdStatus
import com.tmall.campus.ad.jizhunad.icon.track.JZIconAdTracker
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger

class JZIconAd {

    companion object

    /**
     * Holds the instance from the latest loadAd call, and each call replaces it. It is volatile so
     * the callbacks see the newest assignment on whatever thread they run.
     */
    @Volatile
    private var mServiceAd: JZServiceAd? = null

    /**
     * Only one listener slot exists, and assigning a new one replaces the old. When it is null,
     * events are still logged and tracked but reach no one.
     */
    var iconAdListener: ((JZIconAdStatus) -> Unit)? = null
        private set

    fun setOnIconAdListener(closeListener: ((JZIconAdStatus) -> Unit)?) {
        this.iconAdListener = closeListener
    }

    fun unRegisterListener() {
        this.iconAdListener = null
    }


    fun loadAd(source: String, activity: Activity, container: ViewGroup) {
        // The ad id comes from the config center, and the literal is used as the default when the
        // key yields nothing.
        val adId = ConfigUtils.readStringConfig("advertisement_jz_ad_id", "68983386")
        val serviceAd = JZServiceAd(activity, container)
        serviceAd.setJZAdId(adId)
        serviceAd.setToggleFullLandingPage(true)
        serviceAd.setLandingPageDirection(true)
        serviceAd.setJZAdListener(object : JZBannerAdListener() {
            // The listener hears LOADSUCCESS before the show check. showAd is called only when the
            // instance built by this call reports isShow() as true; otherwise nothing is shown
            // from here.
            override fun onAdReceive(ad: JZAdInfo?) {
                Logger.e("JZIconAd", "onAdReceive")
                JZIconAdTracker.loadAdSuccess(source,"onAdReceive："  + ad)
                iconAdListener?.invoke(JZIconAdStatus.LOADSUCCESS)
                if (serviceAd.isShow() == true) {
                    serviceAd.showAd()
                }
            }

            override fun onAdExpose(adInfo: JZAdInfo) {
                Logger.e("JZIconAd", "onAdExpose")
                JZIconAdTracker.showAdSuccess(source,"onAdExpose")
                iconAdListener?.invoke(JZIconAdStatus.EXPOSURE)
            }

            // The two click overloads give different statuses. The one that carries a skip URL
            // reports SKIP and the plain one reports CLICK, and both are tracked through clickAd.
            override fun onAdClick(ad: JZAdInfo, skipUrl: String?) {
                Logger.e("JZIconAd", "onAdClick skipUrl: $skipUrl")
                JZIconAdTracker.clickAd(source,"onAdClick skipUrl: $skipUrl")
                iconAdListener?.invoke(JZIconAdStatus.SKIP)
            }

            override fun onAdClick(ad: JZAdInfo?) {
                Logger.e("JZIconAd", "onAdClick")
                JZIconAdTracker.clickAd(source,"onAdClick："  + ad)
                iconAdListener?.invoke(JZIconAdStatus.CLICK)
            }

            override fun onAdClose(ad: JZAdInfo) {
                Logger.e("JZIconAd", "onAdClose")
                JZIconAdTracker.closeAd(source,"onAdClose")
                iconAdListener?.invoke(JZIconAdStatus.DISMISS)
            }

            // A failure is tracked as a load failure and surfaces as ERROR. Nothing here retries
            // the load.
            override fun onAdFailed(adError: JZAdError) {
                Logger.e("JZIconAd", "onAdFailed: $adError")
                JZIconAdTracker.loadAdFailed(source,"onAdFailed: "  + adError)
                iconAdListener?.invoke(JZIconAdStatus.ERROR)
            }

        })
        serviceAd.loadJZAd()
        mServiceAd = serviceAd
    }

}
