/*
 * Maps a group-buying item to CommonCouponInfo with its display amount, name, jump URL and
 * description. It is tagged "GROUP_BUY", the literal CouponBannerAdapter tests for its whole-line
 * view.
 */
package com.tmall.campus.home.store.retail

import com.tmall.campus.home.store.StoreOperateResourceCode.CommonCouponInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.GroupBuyingItem
import com.tmall.campus.utils.BaseMapper

class GroupBuyingCouponMapper : BaseMapper<CommonCouponInfo, GroupBuyingItem>() {
    override fun transform(data: GroupBuyingItem, index: Int): CommonCouponInfo {
        return CommonCouponInfo(
            data.displayAmount,
            data.name,
            null,
            "GROUP_BUY",
            data.jumpUrl,
            data.description
        )
    }
}
