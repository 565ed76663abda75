/*
 * Groups quick-pay flags, a suggested activation item and the selected pay method.
 */
package com.tmall.campus.members.quickpay

import androidx.annotation.Keep
import com.tmall.campus.members.paymethod.PayMethodInfo

/**
 * Every property is nullable, so callers must handle absent values.
 */
@Keep
data class PayAbilityInfo(
    val showQuickPay: Boolean?,
    val quickPayActivated: Boolean?,
    val suggestedActivateItem: SuggestedActivateItem?,
    val selectedPayMethod: PayMethodInfo?,
    val hasPayMethod: Boolean?,
)
