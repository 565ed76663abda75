/*
 * Wraps one Int visibility value, unchecked against any allowed range.
 */
package com.tmall.campus.home.seckill.bean

import androidx.annotation.Keep

@Keep
data class SeckillShowEvent(
    val visibility: Int,
)
