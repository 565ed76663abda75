/*
 * Carries a polled member code with its command and payment order id, all nullable.
 */
package com.tmall.campus.members.orderstatus

import androidx.annotation.Keep

@Keep
data class MemberCodePollInfo(val memberCode: String?,
                              val command: String?, val paymentOrderId: String?)
