/*
 * Holds the planData JSON after parsing. Every field is nullable because any section or URL may be
 * missing.
 */
package com.tmall.campus.launcher.provider

import androidx.annotation.Keep

/**
 * 大促活动配置数据
 * 用于解析大促活动的配置信息
 */
@Keep
data class GrandPromotionData(
    val memberCode: MemberCode?,
    val scan: Scan?
) {
    @Keep
    data class MemberCode(
        val picUrl: String?
    )

    @Keep
    data class Scan(
        val linkUrl: String?,
        val picUrl: String?
    )
}
