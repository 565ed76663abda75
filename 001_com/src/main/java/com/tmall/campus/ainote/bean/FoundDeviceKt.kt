@file:JvmName("FoundDeviceKt")

package com.tmall.campus.ainote.bean

/**
 * sn码的后4位，sn为空或空白时返回null
 */
fun FoundDevice.getSnTail(): String? = this.sn?.takeIf { it.isNotBlank() }?.takeLast(4)
