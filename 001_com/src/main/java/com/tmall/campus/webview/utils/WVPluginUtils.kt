/*
 * Lists the WindVane JS bridge plugins registered in this process together with their versions, by
 * reading the plugin manager's private static name-to-class map through reflection.
 */
package com.tmall.campus.webview.utils

import android.taobao.windvane.webview.IWVWebView
import com.tmall.campus.webview.annotations.Version
import java.util.concurrent.ConcurrentHashMap

object WVPluginUtils {
    const val PACKAGE_NAME = "android.taobao.windvane.jsbridge.WVPluginManager"
    const val FIELD = "plugins"

    fun getPluginList(webView: IWVWebView): Map<String, Int>? {
        try {
            val pluginList = mutableMapOf<String, Int>()
            val cls = Class.forName(PACKAGE_NAME)
            val fPlugins = cls.getDeclaredField(FIELD)
            fPlugins.isAccessible = true
            (fPlugins.get(null) as? ConcurrentHashMap<String, Class<*>>)?.apply {
                keys.forEach {
                    // 获取插件类以及版本号
                    webView.getJsObject(it).javaClass.getAnnotation(Version::class.java)?.value?.also { version ->
                        pluginList[it] = version
                    }
                }
            }

            return pluginList
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Any exception, including one thrown midway through the loop, discards the partial map
        // and yields null.
        return null
    }
}
