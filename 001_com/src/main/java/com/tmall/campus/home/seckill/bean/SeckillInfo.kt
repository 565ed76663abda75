package com.tmall.campus.home.seckill.bean

import androidx.annotation.Keep

/**
 * Timestamps are in milliseconds. preheatTime and status are var because the manager changes them.
 */
@Keep
data class SeckillInfo(
    val imgUrl: String?, // 活动照片地址

    val countDownColor: String?, // 倒计时颜色

    var preheatTime: Long?, // 预热开始时间戳

    val preheatText: String?, // 活动没开始时展示

    val showCountDown: Boolean?, // 是否展示

    val activeTime: Long?, // 活动开始时间戳

    val activeText: String?, // 活动正在进行的过程中展示

    val name: String?,

    val endTime: Long?, // 活动结束时间戳

    val jumpUrl: String?, // 跳转链接名

    var status: SeckillStatus? // 当前状态，需要自行更新
)
