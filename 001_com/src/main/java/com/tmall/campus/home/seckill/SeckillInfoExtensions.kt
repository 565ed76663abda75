/*
 * Validity checks for a SeckillInfo, plus a millisecond-to-whole-second conversion that treats
 * null as zero.
 */
package com.tmall.campus.home.seckill

import com.tmall.campus.home.seckill.bean.SeckillInfo

fun SeckillInfo.isTimerValid(): Boolean =
    activeTime != null && endTime != null

fun SeckillInfo.isContentValid(): Boolean =
    !imgUrl.isNullOrBlank()

fun Long?.second(): Long = (this ?: 0L) / 1000
