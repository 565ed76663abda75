package com.tmall.campus.home.main.bean

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class FlowerSlot(
    val state: FlowerSlotState,
    val timeText: String?,
    @DrawableRes val dropIconRes: Int,
    val ruleId: Long? = null,
    val amountText: String? = null,
)
