/*
 * Describes a store operations payload as a tree of data classes that a JSON library fills by
 * reflection. The top level holds a module name and a wrapper whose list has one entry per store.
 * Each entry groups optional promotion blocks: member day, limited-time deals, coupon packs,
 * coupon lists, takeaway items, paid membership, store attributes and config. Every field but one
 * is nullable, so any block or value may be missing and readers must check before use. Prices,
 * sizes, times and flags all arrive as strings and are left for callers to parse.
 */
package com.tmall.campus.home.store.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * Keep stops code shrinking from removing or renaming these classes and their members, which
 * reflection-based JSON binding depends on; storeOperateList reads the hyphenated key
 * store-benefit-list, because that name is not a valid Kotlin identifier.
 */
@Keep
data class StoreOperateResourceCode(
    val moduleName: String?,
    @JSONField(name = "store-benefit-list")
    val storeOperateList: StoreOperateList?
) {
    /**
     * Wrapper whose data list holds one StorePromotion per store; the list itself may be null or
     * empty.
     */
    @Keep
    data class StoreOperateList(val data: List<StorePromotion>?)

    /**
     * Each block is optional and independent of the others, so a store may carry any mix of them;
     * storeInfo holds a second storeName beside the top-level one.
     */
    @Keep
    data class StorePromotion(
        val storeName: String?, //门店的名称，用于展示
        val defaultUrl: String?,//门店的跳转地址
        val storePromotion: StorePromotionImg?, //门店优惠区
        val list: List<StoreOperateInfo>?, //门店优惠信息
        val membershipPromotion: MembershipPromotion?, //会员日的门店推广信息
        val limitedTimeActivity: LimitedTimeActivityInfo?, //门店限时活动信息
        val couponPackPromotion: CouponBagPromotionInfo?, //门店优惠大礼包
        val couponListPromotion: CouponListPromotion?, //门店优惠券推广信息
        val paidMemberInfo: PaidMemberInfo?,  //门店付费会员信息
        val storeInfo: StoreInfo?, //门店属性信息
        val takeawayInfo: TakeawayInfo?, //外卖套餐信息
        val configInfo: ConfigInfo?, //值配置信息
    )

    /**
     * Width and height are strings, so an aspect ratio needs both parsed; for example "750" and
     * "300" give 2.5.
     */
    @Keep
    data class StorePromotionImg(
        val descImg: String?, //门店优惠区的图片展示地址
        val width: String?, //门店优惠区的图片默认宽度
        val height: String?,  //门店优惠区的图片默认高度
    )

    @Keep
    data class MembershipPromotion(
        val activity: MembershipActivity?, //会员日（会员品牌日）的具体的信息
        val promotionDesc: PromotionDesc?, //会员日的促销文案
        val memberShipPromotionItems: List<MembershipPriceItem>?, //会员日的具体的货品信息
        val jumpUrl: String?,
    )

    /**
     * beginTime and isPreheat are plain text, so timing and the popup decision depend on callers
     * comparing or parsing these strings.
     */
    @Keep
    data class MembershipActivity(
        val descImg: String?, //会员日的活动标题的图片地址
        val width: String?, //会员日的活动信息依赖的图片默认宽度
        val height: String?, //会员日的活动信息依赖的图片默认高度
        val beginTime: String?, //会员日的活动开始时间
        val isPreheat: String?,  //会员日的活动信息的半屏弹出：true需要弹出，false不弹出
    )

    /**
     * Shared by the member day, limited-time, coupon pack, coupon list and takeaway blocks for
     * their banner text; both colours are hex strings still to be converted.
     */
    @Keep
    data class PromotionDesc(
        val fontColorHex: String?, //文字颜色值的十六进制
        val bgColorHex: String?,  //背景颜色值的十六进制
        val description: String?//文案说明
    )

    //表征会员日的具体的货品信息
    @Keep
    data class MembershipPriceItem(
        val itemTitle: String?,  //货品的名称
        val ordinaryPrice: String?,  //原价
        val promotionPrice: String?,  //会员福利价
        val discountDesc: String?,  //会员福利价模版
        val picUrl: String?, //对应的图片的url
    )

    @Keep
    data class LimitedTimeActivityInfo(
        val jumpUrl: String?,
        val promotionDesc: PromotionDesc?, //限时活动的促销文案
        val activityList: List<LimitedTimeActivityItem>?, //具体的货品信息
    )

    @Keep
    data class LimitedTimeActivityItem(
        val type: String?,
        val img: String?, //货品的图片地址
        val name: String?, //货品的名称
        val detailDesc: String?, //货品的详细描述
        val price: String?, //价格
        val originalPrice: String?, //原价
    )

    @Keep
    data class CouponBagPromotionInfo(
        val jumpUrl: String?,
        val promotionDesc: PromotionDesc?, //门店的优惠大礼包的促销文案
        val couponPackList: List<CouponPack>?, //门店的优惠券大礼包列表
    )

    @Keep
    data class CouponPack(
        val itemShowName: String?, //大礼包的名称
        val price: String?, //大礼包的价格
        val originalPrice: String?//大礼包的原价
    )

    data class CommonCouponInfo(
        val couponPrice: String?,
        val name: String?,//优惠券名称，如满30减5
        val price: String?,
        val type: String?,
    )

    @Keep
    data class CouponListPromotion(
        val jumpUrl: String?,
        val promotionDesc: PromotionDesc?, //门店的优惠券促销文案
        val couponList: List<CouponCenterInfo>? //具体的优惠券信息
    )

    @Keep
    data class CouponCenterInfo(
        val displayAmount: String?, //优惠券金额
        val name: String?, //优惠券名称，如满30减5
    )


    /**
     * itemType is the only mutable field and the only non-nullable one in this file, so it can be
     * reassigned after parsing.
     */
    @Keep
    data class StoreOperateInfo(
        val name: String?,
        val img: String?,
        val type: String?,
        val jumpUrl: String?,      //点击跳转
        val displayStartFee: String?,// 起送费
        val displayAmount: String?,// 配送费
        val effectiveTime: String?,// 预计送达
        val reversePriceYuan: String?,// 立减（限时优惠）
        val promPriceYuan: String?,// 特价（限时优惠）
        val startTime: String?, //限时开始，（限时优惠）
        val endTime: String?, //限时结束，（限时优惠）
        val desc: List<String>?, //促销信息
        var itemType: Int,
    )

    /**
     * The opening flag and both dates are strings, left for callers to interpret.
     */
    @Keep
    data class PaidMemberInfo(
        val savedAmount: String?,//已省多少元
        val opening: String?, //是否已开通
        val openingTime: String?, //开通时间
        val expirationTime: String?, //到期时间
    )

    /**
     * paidMemberStore is a string flag as well, so paid membership support is decided by comparing
     * its text.
     */
    @Keep
    data class StoreInfo(
        val storeId: String?,
        val storeName: String?,
        val paidMemberStore: String?, //是否支持付费会员
        val paidMemberDesc: String?, //付费会员促销说明
        val jumpUrl: String?,
    )

    @Keep
    data class TakeawayInfo(
        val itemList: List<TakeawayItem>?,
        val promotionDesc: PromotionDesc?,
        val jumpUrl: String?,
    )

    @Keep
    data class TakeawayItem(
        val itemId: String?,
        val itemName: String?,
        val originalPrice: String?,
        val price: String?,
        val jumpUrl: String?,
        val picUrl: String?,
    )

    /**
     * A numeric setting kept as a string, which must be parsed before use as a count.
     */
    @Keep
    data class ConfigInfo(
        val couponScrollNum: String?, //门店优惠券轮询滚动数量
    )
}
