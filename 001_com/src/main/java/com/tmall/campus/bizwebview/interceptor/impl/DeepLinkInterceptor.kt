/*
 * Opens URLs that begin with a configured deep-link prefix while gating tbopen links per page. The
 * prefix list comes from the deep_link_protocols config through the base class. process first
 * refreshes the tbopen permission, which is kept across calls and tied to rootUrl, then matches a
 * prefix, blocks tbopen links when not permitted, and otherwise opens the corrected URL.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.net.Uri
import android.taobao.windvane.webview.IWVWebView
import com.alibaba.fastjson.JSON
import com.tmall.campus.bizwebview.interceptor.BaseUrlInterceptor
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.DeepLinkUtils

object DeepLinkInterceptor : BaseUrlInterceptor<List<String>>() {

    const val TAG = "DeepLinkInterceptor"
    const val CONFIG_DEEP_LINK_PROTOCOLS = "deep_link_protocols"
    const val TB_OPEN = "tbopen"

    /**
     * Last root URL seen; tbOpenEnable applies to it.
     */
    var rootUrl: String? = null

    @Volatile
    var tbOpenEnable: Boolean = false


    fun updateTBOpen(url: String?, rootUrl: String?) {
        // When the root changes, permission resets from the new root alone: a sub-URL with
        // tbopen=true under root A enables it, but moving to root B without the parameter sets it
        // back to false.
        if (this.rootUrl == rootUrl) {
            // same root url: once enabled, stays enabled; otherwise enabled if either url carries tbopen=true
            this.tbOpenEnable = this.tbOpenEnable || getTBOpenQuery(rootUrl) || getTBOpenQuery(url)
            Logger.d(TAG, "root url no change: $rootUrl, tbOpenEnable: $tbOpenEnable")
        } else {
            tbOpenEnable = getTBOpenQuery(rootUrl)
            this.rootUrl = rootUrl
            Logger.d(TAG, "root url change: $rootUrl, tbOpenEnable: $tbOpenEnable")
        }
    }

    override fun process(
        activity: Activity?,
        webview: IWVWebView,
        url: String,
        rootUrl: String?
    ): Boolean {
        // An empty URL returns before the shared tbopen state is touched.
        if (url.isEmpty()) {
            return false
        }
        updateTBOpen(url, rootUrl)
        // With no parsed list, nothing is handled and false is returned.
        configInfo?.also { protocols ->
            val matched = protocols.firstOrNull { protocol -> url.startsWith(protocol) }
            if (matched == null) {
                return false
            }
            Logger.d(TAG, "process deeplink: $url")
            val isTbOpen = isTaoBaoOpen(url)
            if (isTbOpen && !tbOpenEnable) {
                Logger.d(TAG, "this webpage not support tbopen!")
                // Returning true for a blocked tbopen link also keeps later interceptors from
                // handling it.
                return true
            }

            // 针对三星应用商店链接做修正
            val finalUrl = SamsungStoreFixUtils.tryFix(url)
            DeepLinkUtils.openDeepLink(finalUrl, activity)
            Logger.d(TAG, "open deeplink: $finalUrl")
            return true
        }
        return false
    }

    fun getTBOpenQuery(url: String?): Boolean {
        return try {
            if (url == null) {
                false
            } else {
                // "?tbopen=true" or "?tbopen=TRUE" gives true; "?tbopen=1", an empty value or a
                // missing parameter gives false.
                Uri.parse(url).getQueryParameter(TB_OPEN)?.takeIf { it.isNotEmpty() }?.toBoolean() ?: false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun isTaoBaoOpen(url: String): Boolean {
        // Checks the URL's own prefix, unlike getTBOpenQuery, which reads the query parameter.
        return url.startsWith(TB_OPEN)
    }

    override fun getConfigKey(): String {
        return CONFIG_DEEP_LINK_PROTOCOLS
    }

    override fun parseConfigData(config: String?): List<String>? {
        return try {
            // The config argument is not used; the stored value is read again, and JSON that fails
            // to parse yields null, which turns matching off.
            JSON.parseArray(ConfigUtils.readStringConfig(CONFIG_DEEP_LINK_PROTOCOLS, ""), String::class.java)
        } catch (ignore: Exception) {
            null
        }
    }

}
