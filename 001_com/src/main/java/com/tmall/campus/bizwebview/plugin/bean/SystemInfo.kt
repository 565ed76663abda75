/*
 * Immutable snapshot of device and screen properties, plus bluetooth, location and wifi enabled
 * flags.
 */
package com.tmall.campus.bizwebview.plugin.bean

import androidx.annotation.Keep

@Keep
data class SystemInfo(
    val deviceId: String,
    val pixelRatio: Float,
    val screenWidth: Int,
    val screenHeight: Int,
    val language: String,
    val version: String,
    val platform: String,
    val statusBarHeight: Int,
    val bluetoothEnabled: Boolean,
    val locationEnabled: Boolean,
    val wifiEnabled: Boolean
)
