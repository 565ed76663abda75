/*
 * Extension functions that let WindVane JS bridge handlers run coroutines and answer JavaScript
 * callers. Each reply overload builds or takes a WVResult and hands the success or error call to
 * webview?._post. When the callback's webview is null, no reply is sent at all. The launch helper
 * ties the coroutine to the AppCompatActivity found through the webview's context.
 */
package com.tmall.campus.utils.extensions

import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * 用户取消操作
 */
const val HY_USER_CANCELLED = "HY_USER_CANCELLED"

/**
 * Returns null without running block when the webview is null or its context is not an
 * AppCompatActivity; otherwise it runs on the IO dispatcher by default.
 */
fun WVCallBackContext.launch(
    context: CoroutineContext = Dispatchers.IO,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job? = (webview?.context as? AppCompatActivity)?.launch(
    context = context, start = start, block = block
)

fun WVCallBackContext.safeError(wvResult: WVResult) {
    webview?._post {
        error(wvResult)
    }
}

fun WVCallBackContext.safeError(
    retCode: String, msg: String? = null, code: String? = null
) {
    WVResult().apply {
        // Null or empty message and code are left out, so the result then carries only retCode.
        if (!msg.isNullOrEmpty()) {
            addData("message", msg)
        }
        if (!code.isNullOrEmpty()) {
            addData("code", code)
        }
        setResult(retCode)
    }.let { result ->
        webview?._post {
            error(result)
        }
    }
}

fun WVCallBackContext.safeError(message: String? = null) {
    WVResult().apply {
        // Unlike the overload above, an empty message is still added; only null is skipped.
        if (message != null) {
            addData("message", message)
        }
    }.let { result ->
        webview?._post {
            error(result)
        }
    }
}

fun WVCallBackContext.safeSuccess(wvResult: WVResult) {
    webview?._post {
        success(wvResult)
    }
}

fun WVCallBackContext.safeSuccess(data: JSONObject?) {
    WVResult().apply {
        // A null object is replaced by true, so the caller always gets a data field.
        addData("data", data ?:true)
    }.let { result ->
        webview?._post {
            success(result)
        }
    }
}

fun WVCallBackContext.safeSuccess(data: String) {
    WVResult().apply {
        addData("data", data)
    }.let { result ->
        webview?._post {
            success(result)
        }
    }
}

fun WVCallBackContext.safeSuccess(data: Int) {
    WVResult().apply {
        addData("data", data)
    }.let { result ->
        webview?._post {
            success(result)
        }
    }
}
