/*
 * Loads an interstitial ad for a program node and shows it as soon as it loads, with a loading
 * popup covering the wait. loadAd builds the ad and its listener, and the load callback calls
 * showAd. Each later callback logs, reports through TakuInsertAdTracker with the loadNow key and
 * passes an InsertAdStatus to insertAdListener. The ad is kept in mInterstitialAd between loadAd
 * and showAd, so loadAd must store it there before the load callback reads it. destroy drops the
 * ad and clears the popup, and unRegisterListener stops status events.
 */
package com.tmall.campus.ad.takuad.insertad.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.takuad.insertad.track.TakuInsertAdTracker
import com.tmall.campus.ad.ubixad.insertad.enums.InsertAdStatus
import com.tmall.campus.ad.ubixad.utils.LoadingPopup
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo

class TakuInsertAd {

    /**
     * A lazily created popup shared by loadAd, showAd and destroy; loadAd shows it, and both the
     * success path (through showAd) and the failure path hide it again.
     */
    private val loading by lazy { LoadingPopup() }

    /**
     * Receives LOADSUCCESS, ERROR, CLICK, EXPOSURE and DISMISS from the current ad's callbacks;
     * while it is null those events are dropped.
     */
    var insertAdListener: ((InsertAdStatus) -> Unit)? = null

    @SuppressLint("StaticFieldLeak")
    private var mInterstitialAd: ATInterstitial? = null

    companion object {
        const val TAG = "TakuInsertAd"
        const val KEY_LOAD_NOW = "loadNow"
    }

    fun loadAd(source: String, context: Context) {
        // 展示loading
        loading.showLoading(context, false)
        // The local value shadows the field; it is copied into the field before load() so that
        // showAd, which reads the field, can find it.
        val mInterstitialAd = ATInterstitial(AppInfo.application, findInsertId(source))
        mInterstitialAd.setAdListener(object : ATInterstitialListener {
            override fun onInterstitialAdLoaded() {
                Logger.e(TAG, "onAdLoadSuccess")
                TakuInsertAdTracker.loadAdSuccess(source, "onAdLoadSuccess", KEY_LOAD_NOW)
                // showAd runs before LOADSUCCESS is sent, so the listener hears about the load
                // only after the show attempt has been made.
                showAd(context, source)
                // 加载成功
                insertAdListener?.invoke(InsertAdStatus.LOADSUCCESS)
            }

            override fun onInterstitialAdLoadFail(adError: AdError) {
                loading.hideLoading()
                Logger.e(TAG, "onInterstitialAdLoadFail: ${adError.fullErrorInfo}")
                TakuInsertAdTracker.loadAdFailed(
                    source,
                    "onInterstitialAdLoadFail: ${adError.fullErrorInfo}",
                    KEY_LOAD_NOW
                )
                insertAdListener?.invoke(InsertAdStatus.ERROR)
            }

            override fun onInterstitialAdClicked(entity: ATAdInfo) {
                Logger.e(TAG, "onInterstitialAdClicked")
                TakuInsertAdTracker.clickAd(source, "onInterstitialAdClicked", KEY_LOAD_NOW)
                insertAdListener?.invoke(InsertAdStatus.CLICK)
            }

            override fun onInterstitialAdShow(entity: ATAdInfo) {
                Logger.e(TAG, "onInterstitialAdShow：$entity")
                TakuInsertAdTracker.showAdSuccess(source, "onInterstitialAdShow：$entity", KEY_LOAD_NOW)
                insertAdListener?.invoke(InsertAdStatus.EXPOSURE)
                // Counts each exposure against this source in the program config.
                ProgramConfigUtils.updatePlayCounts(source)
            }

            override fun onInterstitialAdClose(entity: ATAdInfo) {
                Logger.e(TAG, "onInterstitialAdClose")
                TakuInsertAdTracker.closeAd(source, "onInterstitialAdClose", KEY_LOAD_NOW)
                insertAdListener?.invoke(InsertAdStatus.DISMISS)
            }

            override fun onInterstitialAdVideoStart(entity: ATAdInfo) {
            }

            override fun onInterstitialAdVideoEnd(entity: ATAdInfo) {
            }

            override fun onInterstitialAdVideoError(adError: AdError) {
                Logger.e(TAG, "onInterstitialAdVideoError: ${adError.fullErrorInfo}", KEY_LOAD_NOW)
            }
        })
        this.mInterstitialAd = mInterstitialAd
        // Loading starts only after the field and the listener are set, so the load callback finds
        // both in place.
        mInterstitialAd.load()
    }

    fun showAd(context: Context, source: String) {
        // Reports entry into the ad scenario for this placement id, with no scenario id, before
        // any show attempt.
        ATInterstitial.entryAdScenario(findInsertId(source), null)
        (context as? Activity)?.let {
            loading.hideLoading()
            // If the ad is not ready, nothing is shown and no EXPOSURE follows, so the caller has
            // only the LOADSUCCESS event.
            if (mInterstitialAd != null && mInterstitialAd!!.isAdReady) {
                mInterstitialAd?.show(it)
            }
        } ?: loading.hideLoading()
    }

    fun findInsertId(programNode: String): String {
        // Falls back to "0" when the config has no id for this node, so an ad object is still
        // built.
        return AdConfigManager.getProgramAdId(programNode) ?: "0"
    }

    fun setOnInsertAdListener(listener: ((InsertAdStatus) -> Unit)?) {
        insertAdListener = listener
    }

    fun unRegisterListener() {
        insertAdListener = null
    }

    fun destroy() {
        // This only drops the reference; the listener already set on the ad object is left in
        // place.
        mInterstitialAd = null
        loading.clear()
    }
}
