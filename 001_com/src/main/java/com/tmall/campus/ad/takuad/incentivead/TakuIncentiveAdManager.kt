/*
 * Manages rewarded-video ads for a WindVane JS bridge caller, holding at most one preloaded ad in
 * a synchronized cache keyed by programNode. setWVCallback stores the node and bridge callback
 * that showAd and preloadNextAd later read, so it must run before them. preloadIncentiveAd loads
 * on an IO coroutine and caches any non-null result. showAd plays a ready ad on an Activity, drops
 * it and starts the next preload. destroy empties the cache, drops the callback and unregisters
 * the listener.
 */
package com.tmall.campus.ad.takuad.incentivead

import android.app.Activity
import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Log
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.tmall.campus.ad.takuad.incentivead.enums.TakuIncentiveAdStatus
import com.tmall.campus.ad.takuad.incentivead.util.TakuIncentivePreloadAd
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import java.util.Collections
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TakuIncentiveAdManager {

    /**
     * Read from config only once, on first access, with true passed as the default.
     */
    private val isPreloadValue: Boolean by lazy {
        ConfigUtils.readBoolConfig(TAKU_INCENTIVE_ENABLE_PREPARELOAD, true)
    }

    fun isPreload(): Boolean = isPreloadValue

    const val TAG = "TakuIncentiveAdManager"

    const val MAX_CACHE_SIZE = 1
    @JvmField
    var programNode: String? = null
    @JvmField
    var callback: WVCallBackContext? = null

    const val TAKU_INCENTIVE_ENABLE_PREPARELOAD = "taku_incentive_enable_prepareLoad"

    // Keeps at most MAX_CACHE_SIZE ads, evicting the oldest entry
    @JvmField
    val rewardAdCache = Collections.synchronizedMap(object : LinkedHashMap<String, ATRewardVideoAd>() {
        // With MAX_CACHE_SIZE at 1, caching node "B" while "A" is held evicts "A" and leaves only
        // "B".
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ATRewardVideoAd>?): Boolean {
            return size > MAX_CACHE_SIZE
        }
    })

    fun enablePreload(): Boolean {
        return isPreload()
    }

    fun setWVCallback(programNode: String?, callback: WVCallBackContext) {
        TakuIncentiveAdManager.programNode = programNode
        TakuIncentiveAdManager.callback = callback
    }

    /**
     * Returns false on an empty cache or when no ready ad is held. A cached entry that isn't ready
     * is removed as a side effect, so the next preload for that node starts fresh.
     */
    fun isValidAdExist(programNode: String): Boolean {
        synchronized(rewardAdCache) {
            if (rewardAdCache.isEmpty()) {
                return false
            }
            val isValid = rewardAdCache[programNode]?.isAdReady == true
            if (!isValid) {
                rewardAdCache.remove(programNode)
            }
            return isValid
        }
    }


    fun preloadIncentiveAd(programNode: String, context: Context) {
        try {
            synchronized(rewardAdCache) {
                if (rewardAdCache.containsKey(programNode)) {
                    // A ready ad needs no reload; a stale entry is dropped before loading again.
                    if (rewardAdCache[programNode]?.isAdReady == true) return
                    rewardAdCache.remove(programNode)
                }
            }
            CoroutineScope(Dispatchers.IO).launch {
                TakuIncentivePreloadAd.setOnIncentiveAdListener { status ->
                    when (status) {
                        TakuIncentiveAdStatus.CLOSE -> {
                            callback?.run { safeSuccess(null) }
                        }

                        TakuIncentiveAdStatus.REWARD -> {
                            callback?.run { safeSuccess(AdWVDataTransferUtil.adWVResult(true)) }
                        }

                        TakuIncentiveAdStatus.VIDEOPLAYFAILED -> {
                            callback?.run { safeError(null) }
                        }

                        TakuIncentiveAdStatus.LOADFAILED -> {
                            callback?.run { safeError(null) }
                        }

                        else -> {

                        }
                    }
                }
                val rewardVideoAd = TakuIncentivePreloadAd.preloadAd(programNode, context)
                // A null result leaves the cache unchanged, so showAd will still find nothing for
                // this node.
                if (rewardVideoAd != null) {
                    synchronized(rewardAdCache) {
                        rewardAdCache[programNode] = rewardVideoAd
                        Log.e(TAG, "TakuIncentiveAdManager缓存广告成功，当前缓存数量: ${rewardAdCache.size}，programNode: $programNode")
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // 展示广告
    fun showAd(context: Context) {
        synchronized(rewardAdCache) {
            // With nothing to show, the preload still runs, but it does nothing while programNode
            // is null.
            if (rewardAdCache.isEmpty() || programNode == null) {
                preloadNextAd(context)
                Log.e(TAG, "【没有预加载的广告可以展示】后预加载下一次广告")
                return
            }
            val currentAd = rewardAdCache[programNode]
            if (currentAd?.isAdReady == true) {
                (context as? Activity)?.apply {
                    rewardAdCache[programNode]?.show(this)
                    // Removal comes before preloadNextAd, so the preload finds no entry and loads
                    // a fresh ad instead of returning early.
                    rewardAdCache.remove(programNode)
                    preloadNextAd(context)
                    Log.e(TAG, "【展示成功】后预加载下一次广告")
                }
            } else {
                rewardAdCache.remove(programNode)
                preloadNextAd(context)
                Log.e(TAG, "【广告失效】后预加载下一次广告")
            }
        }
    }

    fun preloadNextAd(context: Context) {
        programNode?.let {
            preloadIncentiveAd(it, context)
        }
    }

    fun destroy() {
        synchronized(rewardAdCache) {
            rewardAdCache.clear()
        }
        // The listener is unregistered right after, so later status events have no callback to
        // reach.
        callback = null
        TakuIncentivePreloadAd.unRegisterListener()
    }
}
