/*
 * Combines asset overview, budget summary, recent bills grouped per day and an integer
 * autoBillEnabled value, all nullable.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep

@Keep
data class HomeSummaryResponse(
    val assetOverview: AssetOverview? = null,
    val budgetSummary: BudgetSummary? = null,
    val recentBills: List<DailyBillGroup>? = null,
    val autoBillEnabled: Int? = null
)
