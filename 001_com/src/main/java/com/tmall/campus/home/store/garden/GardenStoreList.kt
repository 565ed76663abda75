/*
 * Data classes for a garden store resource: a named, indexed wrapper around a payload of promotion
 * picture, jump URL, store list and coupon list. Every field is nullable.
 */
package com.tmall.campus.home.store.garden

import androidx.annotation.Keep

import com.tmall.campus.home.store.StoreOperateResourceCode

@Keep
data class GardenStoreList(
    val data: GardenStore?,
    val resName: String?,
    val resIndex: Int?
) {


    @Keep
    data class GardenStore(
        val promotionPicUrl: String?,
        val jumpUrl: String?,
        val storeList: List<GardenStoreInfo>?,
        val couponList: List<StoreOperateResourceCode.CouponCenterInfo>?
    )

    @Keep
    data class GardenStoreInfo(
        val storeName: String?,
        val storePicUrl: String?,
        val storeJumpUrl: String?,
        val promotionTag: PromotionTag?
    )

    /**
     * A type equal to "COUPON" selects coupon styling in GardenStoreItemView.
     */
    @Keep
    data class PromotionTag(
        val desc: String?,
        val type: String?
    )
}
