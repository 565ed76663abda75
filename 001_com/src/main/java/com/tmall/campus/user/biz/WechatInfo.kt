/*
 * Holds a nullable WeChat union id and a nullable list of per-app id pairs.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class WechatInfo(
    val unionId: String?,
    val openAppList: List<OpenAppInfo?>?
) {
    @Keep
    data class OpenAppInfo(
        val appId: String?,
        val openId: String?
    )
}
