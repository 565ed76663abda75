/*
 * Combines a mode string and an optional bill item into one Serializable value; both may be null.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BillParams(
    val mode: String? = null,
    val item: BillItem? = null
) : Serializable
