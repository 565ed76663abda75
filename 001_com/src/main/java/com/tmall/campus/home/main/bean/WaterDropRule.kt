/*
 * Describes one water-drop rule: its award, an availability window given as strings and start and
 * end longs, claim status and type.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class WaterDropRule(
    val ruleId: Long?,
    val ruleName: String?,
    val awardAmount: Int?,
    val availableStart: String?,
    val availableEnd: String?,
    val claimStatus: String?,
    val ruleType: Int?,
    val activity: Boolean?,
    val startTime: Long?,
    val endTime: Long?
) {
    /**
     * Known claimStatus codes; because claimStatus is a nullable String, a rule may also carry
     * null or an unlisted status.
     */
    companion object {
        const val STATUS_CLAIMABLE = "CLAIMABLE"
        const val STATUS_CLAIMED = "CLAIMED"
        const val STATUS_INCOMPLETE = "INCOMPLETE"
        const val STATUS_NOT_IN_CLAIM_TIME = "NOT_IN_CLAIM_TIME"
    }
}
