/*
 * Redirects WebView navigations by config: `process` walks `configInfo`, the `RedirectInfo` list
 * this object is typed over, and acts on the first rule whose regex matches the whole URL. `parse`
 * builds that list from a Base64-encoded JSON array. The "root" target clears history and reloads
 * the root URL, and an http target loads in place. Returning true tells the caller the URL was
 * taken over.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView

import androidx.annotation.Keep

import com.alibaba.fastjson.JSON
import com.tmall.campus.bizwebview.interceptor.BaseUrlInterceptor
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.webview.base.IHistoryCleaner

object RedirectInterceptor : BaseUrlInterceptor<List<RedirectInterceptor.RedirectInfo>>(), IConfigListener {

    override fun getConfigKey(): String {
        return CONFIG_WEB_REDIRECT_RULES
    }

    const val CONFIG_WEB_REDIRECT_RULES = "web_redirect_rules"

    @Keep
    data class RedirectInfo(val rule: String, val target: String)

    const val TARGET_ROOT = "root"

    const val PREFIX_HTTP = "http"

    override fun process(
        activity: Activity?,
        webview: IWVWebView,
        url: String,
        rootUrl: String?
    ): Boolean {
        val configInfo = configInfo
        if (configInfo.isNullOrEmpty()) {
            return false
        }

        // Any exception, such as an invalid regex in a rule, ends the scan and reports the URL as
        // not handled.
        try {
            configInfo?.forEach forEach@{ info ->
                if (info == null) {
                    return false
                }
                val rule = info.rule ?: return false
                //与正则匹配
                if (rule.toRegex().matches(url)) {
                    val target = info.target
                    if (target == TARGET_ROOT) {
                        //返回到首页
                        (activity as? IHistoryCleaner)?.clean()
                        webview.loadUrl(rootUrl)
                        return true
                    }

                    // Any target that is neither "root" nor starts with http is ignored, and the
                    // next rule is tried.
                    if (target.isNotEmpty() && target.startsWith(PREFIX_HTTP)) {
                        webview.loadUrl(target)
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    override fun parseConfigData(config: String?): List<RedirectInfo>? {
        return parse(config)
    }

    fun parse(config: String?): List<RedirectInfo>? {
        // A null or empty config yields null rather than an empty list.
        if (config.isNullOrEmpty()) {
            return null
        }
        var result: List<RedirectInfo>? = null
        try {
            val content = Base64Utils.decodeToString(config)
            result = JSON.parseArray(content, RedirectInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
