/*
 * Carries three nullable flags: two for guide completion and one for today's weather supply claim.
 */
package com.tmall.campus.home.main.bean

data class FlowerGuideStatusEvent(
    val newbieGuideCompleted: Boolean?,
    val weatherGuideCompleted: Boolean?,
    val weatherSupplyClaimedToday: Boolean?
)
