/*
 * Parcelable pair of a benefit description and its type; @Parcelize generates the parceling code.
 */
package com.tmall.campus.members.unionpay

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class BenefitItemInfo(
    val benefitDesc: String?,
    val benefitType: String?,
) : Parcelable
