/*
 * Hands each URL to the Alipay SDK's PayTask URL interceptor and reports the payment result it
 * calls back with. It sets no config key, so the inherited init loads nothing.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.tmall.campus.bizwebview.interceptor.BaseUrlInterceptor
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.webview.WebTracker

object AliPayInterceptor : BaseUrlInterceptor<Unit>() {

    const val POINT_ALIPAY = "alipay"

    const val TAG = "AliPayInterceptor"

    override fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean {
        // The SDK's Boolean is passed straight through and decides whether the chain stops; the
        // callback logs the model as JSON only in debug builds, then reports its result code and
        // return URL.
        return PayTask(activity).payInterceptorWithUrl(url,true) { model ->
            if (AppInfo.isDebug) {
                Logger.d(TAG, JSON.toJSONString(model))
            }
            WebTracker.report(POINT_ALIPAY, url, model.resultCode, model.returnUrl)
        }
    }
}
