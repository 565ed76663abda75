/*
 * Describes one found device by name, sn and address; firmwareVersion defaults to null and
 * deviceBound to false when they are not given.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class FoundDevice(
    /**
     * 设备名
     */
    val deviceName: String?,
    /**
     * 设备sn码
     */
    val sn: String?,
    /**
     * 设备地址
     */
    val address: String?,
    /**
     * 固件版本
     */
    val firmwareVersion: String? = null,
    /**
     * 是否已绑定
     */
    val deviceBound: Boolean = false
)
