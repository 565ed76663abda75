/*
 * Wraps one nullable AssetData value as a result object.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class UserAssetResult(
    val assetData: AssetData?
)
