/*
 * Keeps preloaded reward ads in a thread-safe list, of which only the first entry is ever checked
 * or shown, and relays the ad's outcome to an H5 page through a WindVane callback. setWVCallback
 * stores the page source and callback. preloadIncentiveAd loads an ad on an IO coroutine and
 * registers a status listener that turns dismiss, reward and playback-error events into callback
 * results and marks load errors. showAd shows the cached ad and then calls preloadNextAd, which
 * clears the list and preloads again with the stored source. destroy drops the cache, the callback
 * and the error flag, and unregisters the listener.
 */
package com.tmall.campus.ad.ubixad.incentivead

import android.app.Activity
import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Log
import com.tmall.campus.ad.ubixad.incentivead.enums.IncentiveAdStatus
import com.tmall.campus.ad.ubixad.incentivead.util.IncentivePreloadAd
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.zaltelio.adtype.reward.api.UMNRewardAd
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object IncentiveAdManager {

    const val TAG = "IncentiveAdManager"

    /**
     * Config key read once, on the first isPreload call; it defaults to true when unset, and later
     * config changes are not seen in this process.
     */
    const val UBIX_ENABLE_PREPARELOAD = "advertisement_ubix_enable_prepareLoad" // 是否开启广告预加载

    // 广告缓存列表
    private val rewardAdCache = CopyOnWriteArrayList<UMNRewardAd>()

    // 页面source标识
    private var source: String? = null

    // 广告加载是否发生错误
    private var isLoadError = false

    // 回调callback
    private var callback: WVCallBackContext? = null

    // 开关是否开启
    private val isPreloadEnabled by lazy { ConfigUtils.readBoolConfig(UBIX_ENABLE_PREPARELOAD, true) }

    /**
     * 设置H5回调
     */
    fun setWVCallback(source: String, callback: WVCallBackContext) {
        // Both fields are overwritten on each call, so the last page to register receives all
        // later results; preloadIncentiveAd also overwrites source.
        this.source = source
        this.callback = callback
    }

    /**
     * 总开关是否开启
     */
    fun isPreload():Boolean = isPreloadEnabled

    /**
     * 开关是否开启
     */
    fun enablePreload(): Boolean = isPreload()

    /**
     * 检查是否有有效的激励广告存在于缓存中
     * @return 有效广告存在返回true，否则返回false
     */
    fun isValidAdExist(): Boolean {
        var isValid = false
        if (rewardAdCache.isNotEmpty()) {
            // Only the first cached ad is checked; isLoadError is not consulted here, unlike in
            // preloadIncentiveAd.
            isValid = rewardAdCache[0].isValid
            if (!isValid) {
                // 广告失效，清理缓存
                rewardAdCache.clear()
                isLoadError = false // 重置这个是为了异常情况的避免
            }
        }
        return isValid
    }

    /**
     * 预加载并缓存激励广告
     * @param source 页面标识
     * @param context 上下文
     */
    fun preloadIncentiveAd(source: String, context: Context) {
        this.source = source
        try {
            // 检查是否需要预加载广告
            if (rewardAdCache.isNotEmpty()) {
                // A valid ad is still thrown away when an ERROR status has set isLoadError; for
                // example, a valid ad plus isLoadError true leads to clearing the list and loading
                // anew.
                if (rewardAdCache[0].isValid && !isLoadError) {
                    // 广告缓存列表中已有有效GG广告，停止预加载
                    return
                }
                // 广告缓存列表中已有GG广告但无效，清除旧广告
                rewardAdCache.clear()
                isLoadError = false
            }

            // The load runs on the IO dispatcher, so this method returns before any ad is cached;
            // a call made during that window sees an empty list.
            CoroutineScope(Dispatchers.IO).launch {
                // 使用协程在子线程加载广告，避免阻塞主线程
                IncentivePreloadAd.setOnIncentiveAdListener { incentiveAdStatus ->
                    when (incentiveAdStatus) {
                        // The listener is set before preloadAd is called, so it is in place for
                        // this load. With no callback registered, or after destroy, these results
                        // go nowhere.
                        IncentiveAdStatus.DISMISS -> {
                            callback?.safeSuccess(null as JSONObject?)
                        }
                        IncentiveAdStatus.REWARDVERIFY -> {
                            callback?.safeSuccess(AdWVDataTransferUtil.adWVResult(true))
                        }
                        IncentiveAdStatus.VIDEOPLAYERROR -> {
                            callback?.safeError(null as String?)
                        }
                        // Only sets the flag; the next preload uses it to discard the cached ad.
                        IncentiveAdStatus.ERROR -> {
                            isLoadError = true
                        }
                        else -> {}
                    }
                }
                // A null result ends the coroutine without caching anything, so the list stays
                // empty until the next preload.
                rewardAdCache.add(IncentivePreloadAd.preloadAd(source, context) ?: return@launch)
            }
        } catch (e: Exception) {
            // Catches only what is thrown synchronously here; exceptions inside the launched
            // coroutine do not reach this block.
            e.printStackTrace()
        }
    }

    /**
     * 展示缓存中的激励广告
     * @param context 上下文
     */
    fun showAd(context: Context) {
        // 展示广告后，预加载下一次广告。
        if (rewardAdCache.size > 0) {
            // 预加载到广告，广告是否有效
            if (rewardAdCache[0].isValid) {
                // 广告展示
                if (context is Activity) {
                    // The cached ad is cleared right after show by preloadNextAd, so each cached
                    // ad is shown at most once through this path. A non-Activity context with a
                    // valid ad shows nothing and triggers no preload.
                    rewardAdCache[0].show(context)

                    // 展示后, 预加载下一次广告
                    preloadNextAd(context)
                    Log.e(
                        TAG, "【展示成功】后预加载下一次广告"
                    )
                }
            } else {
                // 广告失效, 预加载下一次广告
                preloadNextAd(context)
                Log.e(TAG, "【广告失效】后预加载下一次广告")
            }
        } else {
            // 缓存列表没有广告可展示, 预加载下一次广告
            preloadNextAd(context)
            Log.e(
                TAG, "【没有预加载的广告可以展示】后预加载下一次广告"
            )
        }
    }

    /**
     * 预加载下一次广告
     * @param context 上下文
     */
    private fun preloadNextAd(context: Context) {
        rewardAdCache.clear()
        isLoadError = false // 为异常情况做兜底重置
        // If no source was ever stored, nothing is reloaded and the list stays empty.
        source?.let { preloadIncentiveAd(it, context) }// 预加载下一次广告
    }

    /**
     * 销毁并清理资源
     */
    fun destroy() {
        rewardAdCache.clear()
        callback = null
        isLoadError = false
        // Unregistering the listener also stops status events from setting isLoadError.
        IncentivePreloadAd.unRegisterListener()
    }
}
