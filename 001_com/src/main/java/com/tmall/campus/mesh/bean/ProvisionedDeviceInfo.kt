package com.tmall.campus.mesh.bean

import androidx.annotation.Keep

/** A light after provisioning: UUID, name, unicast address (4 hex digits), MAC and device key (hex). */
@Keep
data class ProvisionedDeviceInfo(
    val uuid: String,
    val deviceName: String?,
    val unicastAddress: String,
    val macAddress: String?,
    val deviceKey: String?,
)
