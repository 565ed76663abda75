/*
 * Builds WebResourceResponse objects for some resource URLs by fetching them over the app's own
 * HttpURLConnection. Two remote config string arrays hold URL fragments. The first selects URLs
 * whose text after "@" is cut at its first dot before fetching, and the second selects URLs that
 * are fetched unchanged. preloadConfig must run first; until then both lists are empty and
 * fixWebPUrl always returns null. fixWebPUrl tries the rewrite rule first, then the plain-fetch
 * rule, and both end in startRequest.
 */
package com.tmall.campus.webview.utils

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.uc.webview.export.WebResourceResponse
import java.net.HttpURLConnection
import java.net.URL

object WebPFixUtils : IConfigListener {
    const val TAG = "WebPFixUtils"
    const val CONFIG_WEB_EXCEPTION_RESOURCE = "web_exception_image_rules"
    const val CONFIG_WEB_USE_LOCAL_REQUEST = "web_use_local_request"

    /**
     * Replaced whole by the parse methods; empty until preloadConfig or a change event supplies a
     * parseable, non-empty array.
     */
    private var exceptionList: List<String> = mutableListOf()
    private var localRequestList: List<String> = mutableListOf()

    fun preloadConfig() {
        parseExceptionResourceList(ConfigUtils.readStringConfig(CONFIG_WEB_EXCEPTION_RESOURCE, ""))
        Configuration.observe(CONFIG_WEB_EXCEPTION_RESOURCE, this)
        parseLocalRequestList(ConfigUtils.readStringConfig(CONFIG_WEB_USE_LOCAL_REQUEST, ""))
        Configuration.observe(CONFIG_WEB_USE_LOCAL_REQUEST, this)
    }

    fun fixWebPUrl(origin: String?): WebResourceResponse? {
        if (origin == null) {
            return null
        }

        var webResourceResponse = processExceptionImg(origin)

        // A null here also covers a rewrite whose fetch failed, so the original URL then gets a
        // second try through the local request list.
        return webResourceResponse ?: processLocalRequest(origin)
    }

    fun processExceptionImg(origin: String): WebResourceResponse? {
        // 判断对于解析错误的 PNG 图片，需要本地直接拉取
        val shouldProcess = exceptionList.any { origin.contains(it) }
        if (!shouldProcess) {
            return null
        }

        val fixUrl: String

        try {
            // 解析原始图片 Url
            val result = origin.split("@")
            // If the URL has no "@" or more than one, it is not rewritten and null is returned.
            if (result.size != 2) {
                return null
            }

            // 拼装只去掉后缀的 Url
            fixUrl = "${result[0]}@${result[1].split(".")[0]}"
            Logger.d(TAG, "origin: $origin, fixUrl: $fixUrl")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return startRequest(fixUrl)
    }

    fun processLocalRequest(origin: String): WebResourceResponse? {
        // 判断是否命中需要本地直接请求的链接
        val shouldProcess = localRequestList.any { origin.contains(it) }
        if (!shouldProcess) {
            return null
        }

        return startRequest(origin)
    }

    fun startRequest(url: String): WebResourceResponse? {
        try {
            // Runs synchronously and blocks the calling thread until the response status is known.
            val urlConnection = URL(url).openConnection() as HttpURLConnection
            urlConnection.doInput = true
            urlConnection.connect()

            // Only status 200 yields a response. The stream is returned open inside it, and the
            // charset is always given as UTF-8 whatever the content type.
            if (urlConnection.responseCode == 200) {
                // 返回输入流和内容类型
                val inputStream = urlConnection.inputStream
                val contentType = urlConnection.contentType
                return WebResourceResponse(contentType, "UTF-8", inputStream)
            }
            // Any other status closes the error stream, disconnects and returns null.
            urlConnection.errorStream?.close()
            urlConnection.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun parseExceptionResourceList(configStr: String?) {
        if (configStr.isNullOrEmpty()) {
            return
        }
        try {
            // 解析异常图片规则列表
            val rules = JSON.parseArray(configStr, String::class.java)
            exceptionList = rules
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun parseLocalRequestList(configStr: String?) {
        if (configStr.isNullOrEmpty()) {
            return
        }
        try {
            // 解析本地请求规则列表
            val rules = JSON.parseArray(configStr, String::class.java)
            localRequestList = rules
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null or empty value leaves the current list in place, and other keys are ignored.
     */
    override fun onConfigChanged(config: String, value: String?) {
        when (config) {
            CONFIG_WEB_EXCEPTION_RESOURCE -> {
                parseExceptionResourceList(value)
            }
            CONFIG_WEB_USE_LOCAL_REQUEST -> {
                parseLocalRequestList(value)
            }
        }
    }
}
