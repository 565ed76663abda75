/*
 * Holds a nullable command, order ID and member code; Keep preserves it from shrinking.
 */
package com.tmall.campus.members.orderstatus

import androidx.annotation.Keep

@Keep
data class PushOrderInfo(
    val command: String?,
    val orderId: String?,
    val memberCode: String?
)
