package com.tmall.campus.mesh.bean

import androidx.annotation.Keep

/** An unprovisioned mesh light seen in a scan: its mesh UUID, name and MAC (upper case). */
@Keep
data class ScannedDeviceInfo(
    val uuid: String,
    val name: String,
    val macAddress: String,
)
