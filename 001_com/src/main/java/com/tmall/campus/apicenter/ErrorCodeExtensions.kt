/*
 * Maps an ErrorCode to the icon, message and tip shown for a failure, and to whether retry is
 * offered; NO_NETWORK and TIMEOUT get specific handling and every other code falls back to the
 * common error resources.
 */
package com.tmall.campus.apicenter

import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.utils.AppInfo

fun ErrorCode.getErrorIcon(): Int {
    return when (this) {
        ErrorCode.NO_NETWORK -> {
            R.drawable.ic_no_network
        }
        ErrorCode.TIMEOUT -> {
            R.drawable.ic_network_timeout
        }
        else -> {
            R.drawable.ic_common_error
        }
    }
}

fun ErrorCode.getErrorMsg(): String {
    // Strings come from the application context, so no view or activity is needed.
    val appContext = AppInfo.getAppContext()
    return when (this) {
        ErrorCode.NO_NETWORK -> {
            appContext.resources.getString(R.string.error_network_lost_tip)
        }
        ErrorCode.TIMEOUT -> {
            appContext.resources.getString(R.string.error_network_timeout_tip)
        }
        else -> {
            appContext.resources.getString(R.string.common_error_tip)
        }
    }
}

fun ErrorCode.getErrorTip(): String {
    val appContext = AppInfo.getAppContext()
    return when (this) {
        // Both network cases share one tip, unlike getErrorMsg, which separates them.
        ErrorCode.NO_NETWORK, ErrorCode.TIMEOUT -> {
            appContext.resources.getString(R.string.please_refresh_page)
        }
        else -> {
            appContext.resources.getString(R.string.common_error_tip)
        }
    }
}

fun ErrorCode.enableRetry(): Boolean {
    return this == ErrorCode.NO_NETWORK || this == ErrorCode.TIMEOUT
}
