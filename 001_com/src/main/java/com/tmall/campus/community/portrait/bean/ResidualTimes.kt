package com.tmall.campus.community.portrait.bean

import androidx.annotation.Keep

/**
 * 剩余可以次数
 */
@Keep
data class ResidualTimes(
    val remainingDayUseTimes: String?,
)
