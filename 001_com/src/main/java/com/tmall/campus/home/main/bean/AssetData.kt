/*
 * Holds the asset section's header fields, its list of asset items and its theme. Every field may
 * be null.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class AssetData(
    val avatar : String?,
    val headerText: String?,
    val headerJumpUrl : String?,
    val headerArrow : String?,
    val headerSuffixIcon :String?,
    val assetList: List<AssetItem>?,
    val theme: AssetTheme?
)
