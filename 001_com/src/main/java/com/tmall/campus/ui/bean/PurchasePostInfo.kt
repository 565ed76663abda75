/*
 * Wraps a post's paid content, which may be null and can be reassigned.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class PurchasePostInfo(
    // 付费内容
    var paidContent: PaidContent?
)
