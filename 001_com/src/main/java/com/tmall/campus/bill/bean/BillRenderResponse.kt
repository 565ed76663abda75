/*
 * Wraps an optional list of bill items; every field defaults to null.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep

@Keep
data class BillRenderResponse(
    val result: List<BillItem>? = null
)
