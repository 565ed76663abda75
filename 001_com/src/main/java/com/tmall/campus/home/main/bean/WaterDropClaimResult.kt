/*
 * Carries three nullable values reporting a claim's award, remaining water and popup flag.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class WaterDropClaimResult(
    val awardAmount: Int?,
    val waterRemain: Int?,
    val popup: Boolean?
)
