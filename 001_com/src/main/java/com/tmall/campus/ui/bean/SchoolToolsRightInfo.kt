/*
 * One tool entry: title, icon, name and jump link, plus non-null type and tag.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class SchoolToolsRightInfo(
    val title: String?,
    val iconUrl: String?,
    val name: String?,
    val jumpUrl: String?,
    val type: Int,
    val tag: String,
)
