/*
 * A map marker: its position, optional id, size, icon path, type and name, and an optional
 * callout.
 */
package com.tmall.campus.map.bean

import androidx.annotation.Keep

@Keep
data class MarkerInfo(
    val id: String?,
    val latitude: Double,
    val longitude: Double,
    val width: Int?,
    val height: Int?,
    val iconPath: String?,
    val type: String?,
    val name: String?,
    val callout: CallOut?
) {
    /**
     * Text and style of a marker's callout. fontSize is its only non-nullable field; all other
     * fields may be null.
     */
    @Keep
    data class CallOut(
        val content: String?,
        val color: String?,
        val fontSize: Int,
        val borderRadius: Int?,
        val bgColor: String?,
        val padding: Int?,
        val display: String?,
        val textAlign: String?
    )
}
