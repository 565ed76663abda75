/*
 * Sends exposure and click pings to the MiaoZhen measurement service. The URL templates are read
 * from config once and filled with caid and spid by String.format. Each request then fires as a
 * GET on an IO coroutine. Failures are logged through MiaozhenTracker.httpError rather than
 * thrown, and callers get no result.
 */
package com.tmall.campus.ad.miaozhen

import com.tmall.campus.configcenter.ConfigUtils
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * <p>秒针数据上报</p>
 */
object MiaoZhenManager {
    const val TAG = "MiaoZhenManager"

    /**
     * Lazy, so the config is read on first use only and later config changes are not seen in this
     * process. Extra format arguments are ignored, and a malformed template throws inside
     * reportExposure/reportClick.
     */
    val exposureUrl by lazy { ConfigUtils.readStringConfig("mz_exposure_url", "") }
    val clickUrl by lazy { ConfigUtils.readStringConfig("mz_click_url", "") }


    /**
     * 上报曝光数据
     */
    fun reportExposure(caid: String, spid: String) {
        // Stays null if formatting throws, so the error is logged with an empty URL.
        var requestUrl: String? = null
        try {
            requestUrl = String.format(exposureUrl, caid, spid)
            sendRequest(requestUrl, ReportType.EXPOSURE.type)
        } catch (e: Exception) {
            MiaozhenTracker.httpError("秒针曝光数据上报异常", requestUrl.orEmpty())
        }
    }

    /**
     * 上报点击数据
     */
    fun reportClick(caid: String, spid: String) {
        var requestUrl: String? = null
        try {
            requestUrl = String.format(clickUrl, caid, spid)
            sendRequest(requestUrl, ReportType.CLICK.type)
        } catch (e: Exception) {
            MiaozhenTracker.httpError("秒针点击数据上报异常", requestUrl.orEmpty())
        }
    }

    fun sendRequest(urlString: String, type: String) {
        // Each call launches in a fresh scope that nothing holds, so the request outlives the
        // caller and cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.setRequestProperty(
                    "User-Agent",
                    "TmallCampus/Android"
                )

                // Reading responseCode sends the request. Any code other than 200, including 204,
                // is logged as a failure.
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    MiaozhenTracker.httpError(urlString, "请求类型：$type,请求失败：$responseCode")
                }
            } catch (e: Exception) {
                MiaozhenTracker.httpError(urlString, e.message.orEmpty())
            } finally {
                // Runs on both success and failure, so the connection is released either way.
                connection?.disconnect()
            }
        }
    }
}
