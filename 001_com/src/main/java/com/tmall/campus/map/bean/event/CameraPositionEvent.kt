/*
 * Carries a camera-move event: its type, which defaults to "end", its cause and its center
 * location.
 */
package com.tmall.campus.map.bean.event

import androidx.annotation.Keep
import com.tmall.campus.map.bean.LatLon

@Keep
data class CameraPositionEvent(
    val type: String = "end",
    val causedBy: String?,
    val centerLocation: LatLon?
)
