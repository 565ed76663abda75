/*
 * Combines asset and flower data; separate loading flags let each part show its own loading state.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class PersonalAssetsInfo(
    val assetData: AssetData?,
    val flowerModule: WaterDropModule?,
    val flowerOprResource: FlowerResourceCode.OprResource? = null,
    val assetLoading: Boolean = false,
    val flowerLoading: Boolean = false,
)
