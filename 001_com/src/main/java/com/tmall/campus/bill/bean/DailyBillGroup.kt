/*
 * Groups one day's bills with that day's income and expense totals, all nullable.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep

@Keep
data class DailyBillGroup(
    val date: String? = null,
    val dayIncome: Double? = null,
    val dayExpense: Double? = null,
    val bills: List<BillItem>? = null
)
