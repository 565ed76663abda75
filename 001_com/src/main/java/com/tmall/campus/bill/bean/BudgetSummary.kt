/*
 * Holds nullable budget figures and derives a whole-number spent percentage from them.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep

@Keep
data class BudgetSummary(
    val amount: Double? = null,
    val spent: Double? = null,
    val remaining: Double? = null,
    val dailyAvg: Double? = null,
    val dailyRemaining: Double? = null
)
{
    val percentage: Int
        get() {
            val total = amount
            // A missing or non-positive budget yields 0, which also avoids dividing by zero.
            if (total == null || total <= 0.0) return 0
            val used = spent ?: 0.0
            // For example, 45.5 spent of 200 gives 22.75, which rounds to 23; negatives clamp to
            // 0, and values over 100 are kept.
            return Math.round((used / total) * 100).toInt().coerceAtLeast(0)
        }
}
