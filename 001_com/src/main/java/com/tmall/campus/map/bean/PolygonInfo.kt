/*
 * A polygon: vertices reuse MarkerInfo, with stroke and fill style and an integer array, all
 * nullable.
 */
package com.tmall.campus.map.bean

import androidx.annotation.Keep

@Keep
data class PolygonInfo(
    val points: List<MarkerInfo>?,
    val strokeWidth: Int?,
    val strokeColor: String?,
    val fillColor: String?,
    val dataArray: List<Int>?
)
