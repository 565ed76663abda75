/*
 * Wraps ShareData with a target platform and a log string, and validates them together.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep
import java.io.Serializable
import kotlin.text.isNullOrBlank

/**
 * 分享请求信息，包含[data]、具体的[platform]和分享相关的[utLog]等
 */
@Keep
data class ShareInfo(
    val platform: String?,
    val data: ShareData?,
    val utLog: String?,
    val needQrCode:Boolean = false, // 是否需要二维码
) : Serializable {

    fun isValid(): Boolean {
        // Null data gives null rather than true, so it fails; platform and utLog also reject blank
        // strings, which is stricter than ShareData's checks.
        return !platform.isNullOrBlank() && data?.isValid() == true && !utLog.isNullOrBlank()
    }
}
