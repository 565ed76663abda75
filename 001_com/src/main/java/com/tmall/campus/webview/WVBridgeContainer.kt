/*
 * Exposes read-only queries to page script, with each method marked for both the platform's and
 * the UC web view's JavaScript interface. The plugin and embed-view version lookups follow one
 * rule. An empty name or an unknown item gives 0, a found item without a Version annotation gives
 * 1, and otherwise the result is the annotation's value. The plugin list is returned as a fastjson
 * array string.
 */
package com.tmall.campus.webview

import android.taobao.windvane.config.GlobalConfig
import android.taobao.windvane.embed.WVEVManager
import android.taobao.windvane.webview.IWVWebView
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import com.tmall.campus.webview.annotations.Version
import com.tmall.campus.webview.utils.WVPluginUtils

class WVBridgeContainer(@JvmField val webView: IWVWebView) {
    /**
     * 若指定插件不存在返回0
     *
     * @param pluginName 插件名称
     * @return 版本号
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    fun getPluginVersion(pluginName: String?): Int {
        if (TextUtils.isEmpty(pluginName)) {
            return 0
        }
        var version: Version? = null
        try {
            // A missing JS object returns 0 here, but any exception during lookup leaves version
            // null, so a failed lookup reports 1.
            val jsObject = webView.getJsObject(pluginName) ?: return 0
            version = jsObject.javaClass.getAnnotation(
                Version::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (version != null) version.value else 1
    }

    /**
     * 获取plugin列表
     *
     * @return plugin列表，JSON数组序列化的字符串
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    fun getPluginList(): String {
        val pluginList = WVPluginUtils.getPluginList(webView)
        return JSON.toJSONString(pluginList)
    }

    /**
     * 若指定EmbedView不存在返回0
     *
     * @param viewName Embed View名称
     * @return 版本号
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    fun getEmbedViewVersion(viewName: String?): Int {
        if (TextUtils.isEmpty(viewName)) {
            return 0
        }
        val ev = WVEVManager.getEv(viewName)
        if (ev == null) {
            return 0
        }
        var clazz: Class<*>? = null
        try {
            val classLoader = ev.classLoader
            // With no class loader the class is resolved with Class.forName; a
            // ClassNotFoundException leaves clazz null, so a registered but unloadable view
            // reports 1, not 0.
            clazz = if (classLoader == null) {
                Class.forName(ev.className)
            } else {
                classLoader.loadClass(ev.className)
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        var version: Version? = null
        if (clazz != null) {
            version = clazz.getAnnotation(Version::class.java)
        }
        return if (version != null) version.value else 1
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    fun getEnv(): String {
        // A null environment yields an empty string rather than null.
        return GlobalConfig.env?.name ?: ""
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    fun getVersion(): Int {
        return 1
    }
}
