/*
 * Carries one payment's details into the success screen as a Parcelable extra; every field is
 * nullable, and amounts come both as numbers and as display strings.
 */
package com.tmall.campus.members.orderstatus

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OrderInfo(
    val paymentOrderId: String?,
    val payFee: Long?,
    val payFeeStr: String?,
    val payeeName: String?,
    val status: String?,
    val actualPayFee: Long?,
    val actualPayFeeStr: String?,
    val payConfirmReason: String?,
    val url: String?
) : Parcelable
