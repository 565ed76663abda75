/*
 * Maps a coupon center entry to the shared CommonCouponInfo. It copies the display amount, name
 * and jump URL, tags the result "CENTER", and leaves the third and last fields null; index is
 * unused.
 */
package com.tmall.campus.home.store.retail

import com.tmall.campus.home.store.StoreOperateResourceCode.CommonCouponInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.CouponCenterInfo
import com.tmall.campus.utils.BaseMapper

class CouponCenterMapper : BaseMapper<CommonCouponInfo, CouponCenterInfo>() {
    override fun transform(data: CouponCenterInfo, index: Int): CommonCouponInfo {
        return CommonCouponInfo(
            data.displayAmount,
            data.name,
            null,
            "CENTER",
            data.jumpUrl,
            null
        )
    }
}
