package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

/**
 * Desc: 日历配置信息
 */


@Keep
data class CalendarSwitch(

    /**
     * 业务id
     */
    val bizId: String?,

    /**
     * 事件id
     */
    val eventId: Long?,

    /**
     * 活动结束日期 毫秒
     */
    val calendarEndTime: Long?
)
