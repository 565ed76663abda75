/*
 * Holds a device's bind status code and bind token; either may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class DeviceBindStatus(
    /**
     * 设备绑定状态
     */
    val bindStatus: Int?,
    /**
     * 设备绑定token
     */
    val bindToken: String?
)
