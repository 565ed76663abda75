/*
 * Holds text, action text and an icon for a suggested activation; each may be null.
 */
package com.tmall.campus.members.quickpay

import androidx.annotation.Keep

@Keep
data class SuggestedActivateItem(
    val text: String?,
    val actionText: String?,
    val icon: String?,
)
