/*
 * Icon, title and explanation text shown for a permission. @Keep protects the class from
 * shrinking.
 */
package com.tmall.campus.permission

import androidx.annotation.Keep

@Keep
data class PermissionUIInfo(
    val iconResId: Int?,
    val tipTitle: String?,
    val tipContent: String?
)
