/*
 * Holds a bound device's sn, template code, name, image URL, firmware version and bind token, each
 * defaulting to null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class BoundDeviceInfo(
    val sn: String? = null,
    val templateCode: String? = null,
    val deviceName: String? = null,
    val imageUrl: String? = null,
    val firmwareVersion: String? = null,
    val bindToken: String? = null
)
