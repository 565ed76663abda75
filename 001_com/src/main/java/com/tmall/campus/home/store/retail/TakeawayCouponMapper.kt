/*
 * Converts coupon-center entries into CommonCouponInfo, the model that TakeawayCouponItemView
 * displays.
 */
package com.tmall.campus.home.store.retail

import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.utils.BaseMapper

class TakeawayCouponMapper: BaseMapper<StoreOperateResourceCode.CommonCouponInfo, StoreOperateResourceCode.CouponCenterInfo>() {
    /**
     * The list index is ignored; the fixed TAKEAWAY_COUPON type makes the card hide its price and
     * show the receive-coupon label.
     */
    override fun transform(data: StoreOperateResourceCode.CouponCenterInfo, index: Int): StoreOperateResourceCode.CommonCouponInfo {
        return StoreOperateResourceCode.CommonCouponInfo(
            data.displayAmount,
            data.name,
            null,
            "TAKEAWAY_COUPON",
            data.jumpUrl,
            null
        )
    }
}
