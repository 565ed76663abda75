/*
 * Builds a JSON object of device fields for ad requests: user agent, OAID and its uppercase MD5,
 * brand, model, OS version and a network type code. The user agent is cached after the first
 * successful WebSettings lookup. Hashing and network lookups fall back to an empty string or the
 * other-network code when they fail.
 */
package com.tmall.campus.ad.tanx

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.webkit.WebSettings

import com.tmall.campus.ad.oaid.OAIDHelper
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceInfo
import com.tmall.campus.utils.MD5Utils

import org.json.JSONObject

/**
 * 设备参数采集工具
 */
object TanxDeviceParams {

    @Volatile
    private var cachedUserAgent: String? = null

    /**
     * 采集设备参数，返回 JSON 对象
     */
    fun collect(): JSONObject {
        return JSONObject().apply {
            put("user_agent", getUserAgent())
            put("imei_md5", "")

            val oaidStr = OAIDHelper.getOaid()
            put("oaid", oaidStr)
            put("oaid_md5", getOaidMd5(oaidStr))

            put("device_type", 0)
            put("brand", Build.BRAND)
            put("model", Build.MODEL)
            put("os", "android")
            put("osv", Build.VERSION.RELEASE)
            put("network", getNetworkType())
        }
    }

    /**
     * OAID 的 MD5 值（大写）
     */
    fun getOaidMd5(oaid: String): String {
        // An empty OAID, or any exception thrown while hashing, yields an empty string.
        if (oaid.isEmpty()) return ""
        return try {
            MD5Utils.md5(oaid).uppercase()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * 获取 UserAgent，成功获取的结果会缓存
     */
    fun getUserAgent(): String {
        cachedUserAgent?.let { return it }
        val ua = try {
            WebSettings.getDefaultUserAgent(AppInfo.getAppContext()).also { cachedUserAgent = it }
        } catch (_: Exception) {
            // This fallback is not stored in cachedUserAgent, so the next call tries WebSettings
            // again.
            System.getProperty("http.agent") ?: ""
        }
        return ua
    }

    /**
     * 获取网络类型
     */
    fun getNetworkType(): Int {
        return try {
            val connectivityManager = AppInfo.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return DeviceInfo.CpNetEnum.TYPE_OTHER.value
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return DeviceInfo.CpNetEnum.TYPE_OTHER.value

            // Only Wi-Fi is told apart: cellular, Ethernet and every other transport map to
            // TYPE_OTHER, and so do a missing service and having no active network.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                    DeviceInfo.CpNetEnum.TYPE_WIFI.value
                else -> DeviceInfo.CpNetEnum.TYPE_OTHER.value
            }
        } catch (e: Exception) {
            DeviceInfo.CpNetEnum.TYPE_OTHER.value
        }
    }
}
