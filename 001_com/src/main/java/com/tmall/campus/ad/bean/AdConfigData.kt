/*
 * Holds an ad config record with switch, fatiqueNum and enableShow.
 */
package com.tmall.campus.ad.bean

import androidx.annotation.Keep

@Keep
data class AdConfigData(
    val switch: Boolean,
    val fatiqueNum: Int,
    val enableShow: Boolean
)
