/*
 * Loads, caches, shows and tears down interstitial ads for two callers: WebView pages, whose
 * callback is answered on close or error, and native code, which can load directly or preload into
 * a per-source cache to show later. Each InsertAd created by the two load methods is kept in a
 * list until destroy unregisters and destroys them all. One shared reward flag decides the WebView
 * close result: exposure sets it, and dismiss or destroy clears it.
 */
package com.tmall.campus.ad.ubixad.insertad

import android.app.Activity
import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.tmall.campus.ad.ubixad.insertad.enums.InsertAdStatus
import com.tmall.campus.ad.ubixad.insertad.util.InsertAd
import com.tmall.campus.ad.ubixad.insertad.util.InsertPreloadAd
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.zaltelio.adtype.interstital.api.UMNInterstitalAd
import java.util.concurrent.ConcurrentHashMap

object InsertAdManager {


    /**
     * Holds each InsertAd the two load methods create so destroy can release them; preloaded ads
     * live only in insertAdCache.
     */
    private val insertAdInstances: MutableList<InsertAd> =
        mutableListOf()

    /**
     * Keyed by source, so a newer preload for the same source replaces the older entry.
     */
    @Volatile
    var insertAdCache = ConcurrentHashMap<String, UMNInterstitalAd>()

    // 广告已曝光，关闭时按奖励验证通过回调
    @Volatile
    private var isRewardVerify : Boolean = false;

    /**
     * 加载WebView中的插屏广告
     */
    fun loadWebViewInsertAd(source: String, callback: WVCallBackContext) {
        val insertAd = InsertAd()
        val context = callback.webview.context
        insertAd.loadAd(source, context)
        insertAdInstances.add(insertAd)
        insertAd.setOnInsertAdListener { status ->
            when (status) {
                InsertAdStatus.CLICK -> {
                }
                InsertAdStatus.DISMISS -> {
                    // If the ad was exposed before closing, the WebView gets a positive
                    // adWVResult; a close without exposure succeeds with null. The flag is shared
                    // by all WebView ads, so it is reset after each close.
                    if(isRewardVerify){
                        callback.safeSuccess(AdWVDataTransferUtil.adWVResult(true))
                    }else{
                        callback.safeSuccess(null)
                    }
                    isRewardVerify = false;
                }
                InsertAdStatus.EXPOSURE -> {
                    isRewardVerify = true;
                }
                InsertAdStatus.SHOWERROR -> {
                    callback.safeError(null);
                }
                InsertAdStatus.ERROR -> {
                    callback.safeError(null);

                }
                else -> {

                }
            }
        }
    }

    /**
     *  页面下发的加载原生广告方法
     */
    fun loadNativeInsertAd(source: String, context: Context) {
        val insertAd = InsertAd()
        insertAd.loadAd(source, context)
        insertAdInstances.add(insertAd)
    }

    /**
     *  Native预加载插屏广告
     */
    suspend fun preloadNativeInsertAd(source: String, context: Context): Boolean {
        try {
            val insertAd = InsertPreloadAd.loadAd(source, context)
            // A null load result throws at the non-null assertion and is caught below, so the
            // method returns false; a non-null ad is cached and the method returns true.
            insertAdCache[source] = insertAd!!
            return insertAd != null;
        } catch (e:Exception){
            e.printStackTrace()
        }
        return false;
    }

    /**
     *  Native预加载插屏广告展示
     */
    fun showInsertAdCache(source: String, context: Context) {
        // Only an Activity can show the ad. For any other context the cached entry is still
        // removed, so a cached ad is used at most once.
        if (context is Activity) {
            val insertAd = insertAdCache[source]
            insertAd?.show(context)
            val remove = insertAdCache?.remove(source)
            if (remove != null) return
        }
        insertAdCache?.remove(source)
    }

    fun destroy() {
        isRewardVerify = false;
        // Each InsertAd has its listener unregistered and is then destroyed, and the list is
        // emptied afterwards; the preload cache is left untouched.
        insertAdInstances.forEach {
            it?.unRegisterListener()
            it?.destroy()
        }
        insertAdInstances.clear()
    }

}
