/*
 * Holds two string values; either one may be null.
 */
package com.tmall.campus.bizwebview.plugin.bean

import androidx.annotation.Keep

@Keep
data class UnlockParams(
    val macAddress: String?,
    val syncData: String?
)
