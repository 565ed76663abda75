/*
 * Holds a polyline's points, color string and width, each possibly null.
 */
package com.tmall.campus.map.bean

import androidx.annotation.Keep

@Keep
data class PolylineInfo(
    val points: List<MarkerInfo>?,
    val color: String?,
    val width: Int?
)
