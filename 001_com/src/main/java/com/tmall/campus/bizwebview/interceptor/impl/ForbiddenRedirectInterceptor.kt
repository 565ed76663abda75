/*
 * Blocks URLs that match a regex taken verbatim from the forbidden_web_url config, returning true
 * so no later interceptor handles them.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView
import com.tmall.campus.bizwebview.interceptor.BaseUrlInterceptor
import com.tmall.campus.logger.Logger
import kotlin.text.Regex

object ForbiddenRedirectInterceptor : BaseUrlInterceptor<String>() {

    const val CONFIG_FORBIDDEN_WEB_URL = "forbidden_web_url"

    const val TAG = "ForbiddenRedirectInterceptor"

    override fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean {
        configInfo?.also { regex ->
            if (url.matches(Regex(regex))) {
                Logger.d(TAG, "$url has been forbidden!")
                return true
            }
        }
        return false
    }

    override fun getConfigKey(): String {
        return CONFIG_FORBIDDEN_WEB_URL
    }

    override fun parseConfigData(config: String?): String? {
        return config
    }
}
