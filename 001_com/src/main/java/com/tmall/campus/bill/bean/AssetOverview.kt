/*
 * Holds income, expense and balance totals as nullable doubles, each defaulting to null.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep

@Keep
data class AssetOverview(
    val totalIncome: Double? = null,
    val totalExpense: Double? = null,
    val balance: Double? = null
)
