/*
 * Wraps the supported device templates; the list itself may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class SupportDeviceTypeList(
    val list: List<SupportDeviceTypeInfo>?,
)
