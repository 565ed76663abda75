/*
 * Manages interstitial ads. The WebView, Weex and native paths each create a new TakuInsertAd per
 * request and keep it in insertAdInstances until destroy releases it. Preloaded ATInterstitial
 * objects sit in insertAdCache, keyed by source, until showInsertAdCache shows them and drops
 * them. Listeners on the WebView and Weex paths share the one isRewardVerify flag: exposure sets
 * it, and dismiss clears it. A preload must return true before showInsertAdCache has anything to
 * show for that source.
 */
package com.tmall.campus.ad.takuad.insertad

import android.app.Activity
import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.anythink.interstitial.api.ATInterstitial
import com.tmall.campus.ad.takuad.insertad.util.TakuInsertAd
import com.tmall.campus.ad.takuad.insertad.util.TakuInsertPreloadAd
import com.tmall.campus.ad.ubixad.insertad.enums.InsertAdStatus
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import java.util.concurrent.ConcurrentHashMap

object TakuInsertAdManager {

    /**
     * One flag is shared by every ad created here, so another ad's exposure or dismissal changes
     * what a WebView dismiss handler reports.
     */
    @Volatile
    @JvmField
    var isRewardVerify: Boolean = false

    /**
     * Grows with each load call and is emptied only by destroy.
     */
    private val insertAdInstances = mutableListOf<TakuInsertAd>()

    private val insertAdCache = ConcurrentHashMap<String, ATInterstitial>()

    /**
     * Exposes the cache map itself, typed as a read-only Map, so callers see later puts and
     * removes.
     */
    fun getInsertAdCache(): Map<String, ATInterstitial> = insertAdCache

    /** Preloads the interstitial of a program node into the cache (shown later by showInsertAdCache). */
    suspend fun loadInsertAd(context: Context, source: String): Boolean = preloadNativeInsertAd(source, context)

    /**
     * 加载插屏广告
     */
    fun loadWebViewInsertAd(source: String, callback: WVCallBackContext) {
        val insertAd = TakuInsertAd()
        insertAd.loadAd(source, callback.webview.context)
        insertAdInstances.add(insertAd)
        insertAd.setOnInsertAdListener { status ->
            when (status) {
                InsertAdStatus.EXPOSURE -> {
                    isRewardVerify = true
                }
                InsertAdStatus.ERROR -> {
                    // Load and show errors both report failure with no data and leave
                    // isRewardVerify unchanged.
                    callback.safeError(null)
                }
                InsertAdStatus.SHOWERROR -> {
                    callback.safeError(null)
                }
                InsertAdStatus.DISMISS -> {
                    // Dismissal after an exposure answers with adWVResult(true); without one it
                    // answers success with null. The flag is then reset so the next ad starts
                    // unverified.
                    if (isRewardVerify) {
                        callback.safeSuccess(AdWVDataTransferUtil.adWVResult(true))
                    } else {
                        callback.safeSuccess(null)
                    }
                    isRewardVerify = false
                }
                else -> {}
            }
        }
    }

    fun loadWeexInsertAd(source: String, context: Context) {
        val insertAd = TakuInsertAd()
        insertAd.loadAd(source, context)
        insertAdInstances.add(insertAd)
        insertAd.setOnInsertAdListener { status ->
            when (status) {
                InsertAdStatus.EXPOSURE -> {
                    isRewardVerify = true
                }
                InsertAdStatus.DISMISS -> {
                    isRewardVerify = false
                }
                else -> {}
            }
        }
    }

    fun loadNativeInsertAd(source: String, context: Context) {
        val insertAd = TakuInsertAd()
        insertAd.loadAd(source, context)
        insertAdInstances.add(insertAd)
    }

    /**
     * Exceptions from loading are printed and become false, and the cache is left as it was.
     */
    suspend fun preloadNativeInsertAd(source: String, context: Context): Boolean = try {
        val interstitial = TakuInsertPreloadAd.loadAd(source, context)
        // A null result drops an earlier preload for the same source, and the call returns false.
        interstitial?.let { insertAdCache[source] = it } ?: insertAdCache.remove(source)
        interstitial != null
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }


    fun showInsertAdCache(source: String, context: Context) {
        (context as? Activity)?.let { activity ->
            insertAdCache[source]?.show(activity)
            // The entry is removed after show is called. If there was no entry, the return skips
            // the outer remove.
            insertAdCache.remove(source) ?: return
        }
        // Reached only for a non-Activity context: the cached ad is dropped without being shown.
        insertAdCache.remove(source)
    }

    /**
     * 销毁插屏广告
     */
    fun destroy() {
        isRewardVerify = false
        // Each ad's listener is unregistered before the ad is destroyed, and insertAdCache is not
        // touched.
        insertAdInstances.forEach {
            it.unRegisterListener()
            it.destroy()
        }
        insertAdInstances.clear()
    }

}
