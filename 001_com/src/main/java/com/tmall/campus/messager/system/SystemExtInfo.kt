/*
 * Nullable fields describing a system message; @Keep keeps this class from being stripped or
 * renamed by code shrinking.
 */
package com.tmall.campus.messager.system

import androidx.annotation.Keep

@Keep
data class SystemExtInfo(
    val msg: String?,
    val image: String?,
    val count: Int?,
    val actionTitle: String?,
    val action: String?,
    val icon: String?,
    val title: String?,
    val msgId: String?,
    val bizOrderId: String?,
    val isvOrderId: String?,
)
