/*
 * Response that holds a device list, which stays null when the payload omits it.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class NoteDeviceListResponse(
    val list: List<AINoteDevice>? = null
)
