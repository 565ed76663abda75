/*
 * Models a water-drop module: its subtitle and linked action, a nullable rule list, daily claim
 * flags, remaining water and the selected rule id.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class WaterDropModule(
    val subtitle: String?,
    val subtitleAction: String?,
    val subtitleUrl: String?,
    val rules: List<WaterDropRule>?,
    val claimedToday: Boolean?,
    val waterRemain: Int?,
    val selectedRuleId: Long?,
    val weatherSupplyClaimedToday: Boolean?,
    val guideStatus: GuideStatus?
) {
    /**
     * Codes for subtitleAction; that field is a plain nullable String, so it may hold null or
     * other values.
     */
    companion object {
        const val ACTION_FLOWER_PAGE = "FLOWER_PAGE"
        const val ACTION_TASK_DRAWER = "FLOWER_TASK_DRAWER"
        const val ACTION_CUSTOM_URL = "CUSTOM_URL"
    }
}
