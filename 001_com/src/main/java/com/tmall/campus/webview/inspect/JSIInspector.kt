/*
 * Holds one JavaScript snippet and runs it in WindVane web views when remote config allows it.
 * loadLatestJs fills inspectJs from a key-value cache, then a download from the configured URL,
 * then the bundled asset, in that order. It also registers for URL config changes so that
 * onConfigChanged reloads the script. inject posts the held script to the main thread.
 */
package com.tmall.campus.webview.inspect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.taobao.windvane.webview.IWVWebView
import com.taobao.orange.util.MD5Util
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.kv.KVPreferences
import java.io.IOException

object JSIInspector : IConfigListener {

    const val TAG = "JSIInspector"

    const val FILE_INSPECT_JS = "inspect.js"
    const val WEB_INSPECT_JS_URL = "web_inspect_js_url"
    const val LAST_KEY = "web_inspect_url_recent"
    const val DISABLE_WEB_INSPECT_JS = "disable_web_inspect_js"

    @JvmField
    @Volatile
    var inspectJs: String? = null

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    fun inject(webView: IWVWebView?) {
        if (!isInspectEnable() || inspectJs.isNullOrEmpty() || webView == null)
            return
        // Posted to the main looper so callers may be on any thread; inspectJs is read when the
        // task runs, not at the check above.
        handler.post {
            webView.evaluateJavascript(inspectJs)
        }
    }

    /**
     * The config key is a disable flag that defaults to true, so inspection stays off until the
     * config sets it to false.
     */
    fun isInspectEnable(): Boolean = !ConfigUtils.readBoolConfig(DISABLE_WEB_INSPECT_JS, true)

    fun loadLatestJs() {
        try {
            if (!isInspectEnable()) {
                inspectJs = null
                return
            }
            val url = ConfigUtils.readStringConfig(WEB_INSPECT_JS_URL, "")
            if (url.isEmpty()) {
                Logger.d(TAG, "inspect.js url is null!")
                return
            }
            val lastKey = KVPreferences.get(LAST_KEY, "")
            val newKey = MD5Util.md5(url)
            // LAST_KEY holds the MD5 of the last downloaded URL, and that MD5 is the key of the
            // stored script. For example, an unchanged URL whose stored script is non-empty is
            // served from the cache with no download.
            if (lastKey == newKey) {
                KVPreferences.get(newKey, "").let {
                    if (it.isNotEmpty()) {
                        Logger.d(TAG, "inspect js hit cache")
                        inspectJs = it
                        return
                    }
                }
            }
            // Reached on a new URL or an empty cache entry; the old script entry is dropped before
            // fetching, so a failed download leaves no cached script for the previous URL.
            KVPreferences.remove(lastKey)
            FileUtils.readRemoteFile2Str(url).let {
                if (it.isNullOrEmpty()) {
                    Logger.d(TAG, "get remote js failed")
                    return
                }
                inspectJs = it
                KVPreferences.put(newKey, inspectJs)
                KVPreferences.put(LAST_KEY, newKey)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finally runs after every return above, so an empty result, including the disabled
            // case, falls back to the asset, and the URL observer is registered on each call.
            if (inspectJs.isNullOrEmpty()) loadPreset()
            Configuration.observe(WEB_INSPECT_JS_URL, this)
        }
    }

    fun loadPreset() {
        try {
            val context = AppInfo.getAppContext()
            inspectJs = readAssetFile(context).trimIndent()
            Logger.d(TAG, "load preset inspect.js success!")
        } catch (e: Exception) {
            Logger.d(TAG, "load preset inspect.js failed: ${e.message}")
        }
    }

    @Throws(IOException::class)
    fun readAssetFile(context: Context): String {
        val inputStream = context.assets.open(FILE_INSPECT_JS)
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        return String(bytes)
    }
    
    override fun onConfigChanged(config: String, value: String?) {
        if (config == WEB_INSPECT_JS_URL) {
            loadLatestJs()
        }
    }
}
