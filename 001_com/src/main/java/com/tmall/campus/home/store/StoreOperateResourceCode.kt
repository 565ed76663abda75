/*
 * Describes the JSON payload of a home-page store resource as a tree of data classes that fastjson
 * fills in. StoreOperateResourceCode is the root, and its three module properties are bound to
 * hyphenated JSON keys. StoreOperateList carries StorePromotion entries, and each of their
 * properties points to one nested class below. Every property is nullable with a null default, so
 * a key missing from the payload leaves that property null and readers must null-check each level.
 * Only StoreOperateInfo.itemType is declared var; every other property is val.
 */
package com.tmall.campus.home.store

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.tmall.campus.home.store.associated.AssociatedStoreList
import com.tmall.campus.home.store.garden.GardenStoreList

/**
 * Root of the payload. Every constructor parameter has a default, so Kotlin also emits a
 * no-argument constructor, which reflection-based parsing can use. Keep keeps the class and its
 * members through code shrinking, so property names still line up with JSON keys. moduleName has
 * no JSONField and binds by its own name, while for example the key store-benefit-list fills
 * storeOperateList.
 */
@Keep
data class StoreOperateResourceCode(
    val moduleName: String? = null,

    @JSONField(name = "store-benefit-list")
    val storeOperateList: StoreOperateList? = null,

    @JSONField(name = "garden-store-list")
    val gardenStoreList: GardenStoreList? = null,

    @JSONField(name = "associated-store-list")
    val associatedStoreList: AssociatedStoreList? = null,

){

    /**
     * One module of the store-benefit list. data holds the promotions, and resName and resIndex
     * are stored as received with no range check here, so resIndex may be null or any Int.
     */
    @Keep
    data class StoreOperateList(
        val data: List<StorePromotion>? = null,
        val resName: String? = null,
        val resIndex: Int? = null,
    )

    /**
     * One store entry. Each property groups a different kind of promotion block, such as member
     * prices, limited-time sale, coupon pack, offline coupon list, takeaway and group buying, and
     * any subset of them may be null. list holds generic StoreOperateInfo rows whose itemType
     * marks the row kind. Prices and times throughout are kept as strings and are not parsed here.
     */
    @Keep
    data class StorePromotion(
        val storeName: String? = null,
        val defaultUrl: String? = null,
        val storePromotion: StorePromotionImg? = null,
        val list: MutableList<StoreOperateInfo>? = null,
        val membershipPromotion: MembershipPromotion? = null,
        val limitedTimeActivity: LimitedTimeActivityInfo? = null,
        val couponPackPromotion: CouponBagPromotionInfo? = null,
        val offlineCouponListPromotion: CouponListPromotion? = null,
        val paidMemberInfo: PaidMemberInfo? = null,

        val storeInfo: StoreInfo? = null,
        val takeawayInfo: TakeawayInfo? = null,
        val configInfo: ConfigInfo? = null,
        val groupBuyingInfo: GroupBuyingInfo? = null
    )

    /**
     * 通用活动信息
     */
    @Keep
    data class StoreOperateInfo(
        val name: String? = null,
        val img: String? = null,
        val type: String? = null,
        val jumpUrl: String? = null,

        val displayStartFee: String? = null,
        val displayAmount: String? = null,
        val effectiveTime: String? = null,
        val reversePriceYuan: String? = null,
        val promPriceYuan: String? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        val desc: MutableList<String>? = null,

        /**
         * -1 空数据
         * 0-文案
         * 1-图片
         * 2-外卖
         * 3-堂食券
         */
        var itemType: Int = -1
    )

    /**
     * 满减配置
     * 配置
     */
    @Keep
    data class ConfigInfo(
        val couponScrollNum: String? = null
    )

    /**
     * 堂食券信息
     */
    @Keep
    data class CouponCenterInfo(
        val displayAmount: String? = null,
        val name: String? = null,
        val jumpUrl: String? = null,
    )

    /**
     * 网上超市信息
     */
    @Keep
    data class StoreInfo(
        val storeId: String? = null,
        val storeName: String? = null,
        val paidMemberStore: String? = null,
        val paidMemberDesc: String? = null,
        val jumpUrl: String? = null,
    )

    /**
     * 外卖信息
     */
    @Keep
    data class TakeawayInfo(
        val itemList: MutableList<TakeawayItem>? = null,
        val promotionDesc: PromotionDesc? = null,
        val jumpUrl: String? = null,
        val couponList: MutableList<CouponCenterInfo>? = null,
        val categoryList: List<TakeawayCategory>? = null,
    )

    /**
     * A takeaway category tile with a name, picture URL and link, all optional, listed in
     * TakeawayInfo.categoryList.
     */
    @Keep
    data class TakeawayCategory(
        val name: String? = null,
        val picUrl: String? = null,
        val jumpUrl: String? = null,
    )

    /**
     * A takeaway product. originalPrice and price are plain strings, so any comparison or
     * arithmetic must parse them first, and either may be null.
     */
    @Keep
    data class TakeawayItem(
        val itemId: String? = null,
        val itemName: String? = null,
        val originalPrice: String? = null,
        val price: String? = null,
        val jumpUrl: String? = null,
        val picUrl: String? = null,
    )

    /**
     * Header text and colours shared by TakeawayInfo, MembershipPromotion, CouponListPromotion,
     * LimitedTimeActivityInfo and CouponBagPromotionInfo. The colours are hex strings kept as
     * received, not converted to colour ints.
     */
    @Keep
    data class PromotionDesc(
        val fontColorHex: String? = null,
        val bgColorHex: String? = null,
        val description: String? = null,
    )


    /**
     * 付费开通会员信息
     */
    @Keep
    data class PaidMemberInfo(
        val savedAmount: String? = null,
        val opening: String? = null,
        val openingTime:String? = null,
        val expirationTime: String? = null,
    )

    /**
     * 会员特价
     */
    @Keep
    data class MembershipPromotion(
        val activity: MembershipActivity? = null,
        val promotionDesc: PromotionDesc? = null,
        val memberShipPromotionItems: List<MembershipPriceItem>? = null,
        val jumpUrl: String? = null,
    )

    /**
     * 会员价列表信息
     */
    @Keep
    data class MembershipPriceItem(
        val itemTitle: String? = null,
        val ordinaryPrice: String? = null,
        val promotionPrice: String? = null,
        val discountDesc:  String? = null,
        val picUrl: String? = null,
    )

    /**
     * Banner image of the member-price module with its size. width, height, beginTime and
     * isPreheat are all strings, so a flag such as isPreheat has to be compared as text rather
     * than read as a Boolean.
     */
    @Keep
    data class MembershipActivity(
        val descImg: String? = null,
        val width: String? = null,
        val height: String? = null,
        val beginTime: String? = null,
        val isPreheat: String? = null,
    )

    /**
     * Store promotion image with the same image-and-size shape as MembershipActivity but no timing
     * fields. width and height are strings.
     */
    @Keep
    data class StorePromotionImg(
        val descImg: String? = null,
        val width: String? = null,
        val height: String? = null,
    )

    /**
     * 堂食券模块
     */
    @Keep
    data class CouponListPromotion(
        val jumpUrl: String? = null,
        val promotionDesc: PromotionDesc? = null,
        val couponList: MutableList<CouponCenterInfo>? = null
    )

    /**
     * 限时特卖
     */
    @Keep
    data class LimitedTimeActivityInfo(
        val jumpUrl: String? = null,
        val promotionDesc: PromotionDesc? = null,
        val activityList: MutableList<LimitedTimeActivityItem>? = null
    )

    /**
     * 限时特卖-活动信息
     */
    @Keep
    data class LimitedTimeActivityItem(
        val type: String? = null,
        val img: String? = null,
        val name: String? = null,
        val detailDesc: String? = null,
        val price: String? = null,
        val originalPrice: String? = null,
    )

    /**
     * 联组活动
     */
    @Keep
    data class GroupBuyingInfo(
        val groupCouponInfoList: MutableList<GroupBuyingItem>? = null
    )

    /**
     * One coupon in GroupBuyingInfo.groupCouponInfoList, with its amount as display text and a
     * link.
     */
    @Keep
    data class GroupBuyingItem(
        val name: String? = null,
        val displayAmount: String? = null,
        val description: String? = null,
        val jumpUrl: String? = null,
    )

    /**
     * 兜底券
     */
    data class CommonCouponInfo(
        val couponPrice: String? = null,
        val name: String? = null,
        val price: String? = null,
        val type: String? = null,
        val jumpUrl: String? = null,
        val btnText: String? = null,
    )

    /**
     * 券包
     */
    @Keep
    data class CouponBagPromotionInfo(
        val jumpUrl: String? = null,
        val promotionDesc: PromotionDesc? = null,
        val couponPackList: MutableList<CouponPack>? = null
    )

    /**
     * 券包-活动信息
     */
    @Keep
    data class CouponPack(
        val itemShowName: String? = null,
        val price: String? = null,
        val originalPrice: String? = null,
        val jumpUrl: String? = null,
    )
}
