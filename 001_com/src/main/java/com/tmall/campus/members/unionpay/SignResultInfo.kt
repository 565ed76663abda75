/*
 * Parcelable sign result holding status, contract number, channel and benefit items.
 */
package com.tmall.campus.members.unionpay

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Both the benefit list and its elements may be null.
 */
@Keep
@Parcelize
data class SignResultInfo(
    val signStatus: String?,      // 签约状态
    val contractNo: String?,      // 合约号
    val signChannel: String?,
    val benefitItems: List<BenefitItemInfo?>?,
) : Parcelable
