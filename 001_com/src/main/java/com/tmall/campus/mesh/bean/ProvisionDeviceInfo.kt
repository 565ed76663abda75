package com.tmall.campus.mesh.bean

import androidx.annotation.Keep

/**
 * What the page asks to provision: the light's UUID and MAC, its name, the unicast address to give
 * it (hex, e.g. "0010") and the group addresses (hex) to subscribe it to.
 */
@Keep
data class ProvisionDeviceInfo(
    val uuid: String? = null,
    val name: String? = null,
    val macAddress: String? = null,
    val unicastAddress: String? = null,
    val groupAdds: List<String?>? = null,
)
