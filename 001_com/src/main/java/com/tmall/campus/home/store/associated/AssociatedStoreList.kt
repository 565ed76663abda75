/*
 * Describes a nullable, nested model for a titled list of associated stores. Each entry pairs a
 * jump URL with stores, and each store carries its own items. Any field, including each list, may
 * be null.
 */
package com.tmall.campus.home.store.associated

import androidx.annotation.Keep

@Keep
data class AssociatedStoreList(
    val data: List<AssociatedStore>?,
    val resName: String?,
    val resIndex: Int?,
) {

    @Keep
    data class AssociatedStore(
        val jumpUrl: String?,
        val storeList: List<AssociatedStoreInfo>?
    )

    @Keep
    data class AssociatedStoreInfo(
        val storeName: String?,
        val storeJumpUrl: String?,
        val storeId: String?,
        val itemList: List<AssociatedStoreItem>?,
    )

    @Keep
    data class AssociatedStoreItem(
        val name: String?,
        val detailDesc: String?,
        val img: String?,
        val originalPrice: String?,
        val price: String?,
    )

}
