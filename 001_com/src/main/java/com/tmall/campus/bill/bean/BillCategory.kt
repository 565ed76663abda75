/*
 * Describes one bill category by code, name and icon, all nullable and defaulting to null.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep

@Keep
data class BillCategory(
    val categoryCode: String? = null,
    val categoryName: String? = null,
    val icon: String? = null
)
