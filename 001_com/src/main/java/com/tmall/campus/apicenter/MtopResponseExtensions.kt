/*
 * Runs an APICall on the IO dispatcher and wraps the result in a BaseResponse, catching only
 * ResponseException and turning it into an ErrorCode plus user-facing text. getErrorCode maps the
 * exception's code string to an ErrorCode by comparing it with string resources, and the message
 * functions choose text from that ErrorCode. handleResponseException skips BaseResponse and shows
 * a toast directly. Each function reads resources through AppInfo's application context.
 */
package com.tmall.campus.apicenter

import android.content.Context
import android.util.Log

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.NetworkUtils
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> APICall<T>.executeImpl(): BaseResponse<T> {
    return try {
        // OK is set before the call and only stands if execute does not throw a ResponseException.
        val resultCode = ErrorCode.OK
        val resultData = withContext(Dispatchers.IO) {
            // A null result from execute gives null data but still an OK code.
            execute()?.body()
        }
        BaseResponse(
            code = resultCode,
            data = resultData
        )
    } catch (e: ResponseException) {
        val resultCode = getErrorCode(e)
        BaseResponse(
            code = resultCode,
            message = getErrorMessage(resultCode)
        )
    }
}

/**
 *  使用接口返回的message
 */
suspend fun <T> APICall<T>.executeImplUseFailServMessage(): BaseResponse<T> {
    // Same flow as executeImpl; only the failure message differs, coming from
    // getFailServErrorMessage.
    return try {
        val resultCode = ErrorCode.OK
        val resultData = withContext(Dispatchers.IO) {
            execute()?.body()
        }
        BaseResponse(
            code = resultCode,
            data = resultData
        )
    } catch (e: ResponseException) {
        val resultCode = getErrorCode(e)
        BaseResponse(
            code = resultCode,
            message = getFailServErrorMessage(resultCode, e)
        )
    }
}

fun getErrorCode(e: ResponseException): ErrorCode {
    val context: Context = AppInfo.getAppContext()
    Log.d("getErrorCode", "getErrorCode: ${e.code()}, ${e.message()}")
    // Codes are matched by exact string equality against resource strings, so any other code falls
    // through to unknown.
    return when (e.code()) {
        context.resources.getString(R.string.error_no_network) -> ErrorCode.NO_NETWORK
        context.resources.getString(R.string.error_network_timeout),
        context.resources.getString(R.string.error_network_async_timeout) -> {
            // A timeout while the device is offline is reported as NO_NETWORK, so callers see the
            // connectivity cause rather than TIMEOUT.
            if (NetworkUtils.isNetworkConnected()) ErrorCode.TIMEOUT else ErrorCode.NO_NETWORK
        }
        else -> ErrorCode.unknown(e.code())
    }
}

fun getErrorMessage(code: ErrorCode): String {
    val context: Context = AppInfo.getAppContext()
    return when (code) {
        ErrorCode.TIMEOUT,
        ErrorCode.NO_NETWORK -> context.resources.getString(R.string.network_error_toast)
        else -> context.resources.getString(R.string.common_server_error_toast)
    }
}

fun getFailServErrorMessage(code: ErrorCode, e: ResponseException): String {
    val context: Context = AppInfo.getAppContext()
    return when (code) {
        ErrorCode.TIMEOUT,
        ErrorCode.NO_NETWORK -> context.resources.getString(R.string.network_error_toast)
        else -> {
            // The server's own message is used only for codes carrying the server-failure prefix
            // and a non-blank message; otherwise the generic server text is used.
            if (e.code().startsWith(context.resources.getString(R.string.error_server_failed_prefix)) && e.message().isNotBlank()) {
                e.message()
            } else {
                context.resources.getString(R.string.common_server_error_toast)
            }
        }
    }
}

/**
 * specialCode lets a caller allow one extra code to show the server message; with the default
 * null, only the prefix rule applies.
 */
fun ResponseException.handleResponseException(specialCode: String? = null) {
    val context: Context = AppInfo.getAppContext()
    val code = this.code()
    when {
        // Unlike getErrorCode, no connectivity check is made, so all three network codes give the
        // network toast.
        code in setOf(
            context.resources.getString(R.string.error_no_network),
            context.resources.getString(R.string.error_network_timeout),
            context.resources.getString(R.string.error_network_async_timeout)
        ) -> {
            ToastUtils.showToast(context.resources.getString(R.string.network_error_toast))
        }
        // The server message is shown for the special code or any server-failure code, if it has text
        (code == specialCode ||
            code.startsWith(context.resources.getString(R.string.error_server_failed_prefix))) &&
            this.message().isNotBlank() -> {
            ToastUtils.showToast(this.message())
        }
        else -> {
            ToastUtils.showToast(context.resources.getString(R.string.common_server_error_toast))
        }
    }
}
