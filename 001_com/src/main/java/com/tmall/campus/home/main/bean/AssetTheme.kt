/*
 * Colours and the title alpha for the asset section, all held as nullable strings.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class AssetTheme(
    val borderColor: String?,
    val assetListBgColor: String?,
    val assetTextColor: String?,
    val assetTitleColor: String?,
    val assetTitleAlpha: String?,
    val headerTextColor: String?
)
