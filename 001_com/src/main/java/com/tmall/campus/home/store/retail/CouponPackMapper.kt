/*
 * Maps a coupon pack to CommonCouponInfo from its original price, item show name, price and jump
 * URL. The result is tagged "PACK" with a null last field; index is unused.
 */
package com.tmall.campus.home.store.retail

import com.tmall.campus.home.store.StoreOperateResourceCode.CommonCouponInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.CouponPack
import com.tmall.campus.utils.BaseMapper

class CouponPackMapper : BaseMapper<CommonCouponInfo, CouponPack>() {
    override fun transform(data: CouponPack, index: Int): CommonCouponInfo {
        return CommonCouponInfo(
            data.originalPrice,
            data.itemShowName,
            data.price,
            "PACK",
            data.jumpUrl,
            null
        )
    }
}
