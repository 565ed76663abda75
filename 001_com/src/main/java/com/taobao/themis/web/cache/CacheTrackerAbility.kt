/*
 * Handles the cache-tracker report call by tagging the reported resources with the current web
 * view URL and passing them to the page's CachePageExtension, which merges and reports them.
 */
package com.taobao.themis.web.cache

import android.taobao.windvane.extra.uc.WVUCWebView
import com.alibaba.ability.env.IAbilityContext
import com.taobao.android.abilityidl.ability.AbsCacheTrackerAbility
import com.taobao.android.abilityidl.ability.CacheTrackerCacheStatParams
import com.taobao.android.abilityidl.callback.IAbilityCallback
import com.taobao.themis.kernel.utils.getTMSPage

open class CacheTrackerAbility : AbsCacheTrackerAbility() {
    override fun report(
        context: IAbilityContext,
        params: CacheTrackerCacheStatParams,
        callback: IAbilityCallback
    ) {
        val page = context.getTMSPage()
        val cachePageExtension = page?.getExtension(CachePageExtension::class.java)
        // 获取当前的 WebView 实例
        val webView = context.invokeViewRef?.get() as? WVUCWebView
        val host = webView?.url ?: ""
        // 上报方法
        if (host.isNotEmpty() && cachePageExtension != null) {
            cachePageExtension.cacheTrackerMergeAndReport(params.resources, host)
        }
    }
}
