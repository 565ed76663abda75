/*
 * Holds an accept number, a contract number and a sign channel, all nullable.
 */
package com.tmall.campus.members.unionpay

import androidx.annotation.Keep

@Keep
data class SignInfo(
    val outAcceptNo: String?,
    val contractNo: String?,
    val signChannel: String?,
)
