/*
 * Holds one commodity feed entry: display fields, price and subsidy texts, benefit points, and
 * optional ad fields including a native ad object. Every field is nullable, so readers must handle
 * absent values.
 */
package com.tmall.campus.home.commodity.bean

import androidx.annotation.Keep
import com.anythink.nativead.api.NativeAd

@Keep
data class CommodityInfo(
    //商品自定义属性
    var type: String?,
    //图片链接
    val picUrl: String?,
    //标题
    val itemTitle: String?,
    //销量
    val soldQuantity: String?,
    //价格
    val reservePrice: String?,
    //自定义补贴
    val itemTag: String?,
    //点击跳转地址
    val url: String?,
    //补贴文案
    val promotionAmount: String?,
    //外面传入的图片宽高比
    val aspectRatio: String?,
    //天猫币补贴
    val subsidy: String?,
    //优惠券补贴
    val couponAmount: String?,
    //淘分补贴
    val pointGiftQuantity: String?,
    var index: Int?,
    //商品补贴
    val benefitPoints: List<BenefitPoint>?,
    //广告id
    var adId: String?,
    //广告位置
    var location: Int?,
    //广告数据
    val takuData: NativeAd?
) {
    @Keep
    data class BenefitPoint(
        val type: String?,
        val desc: String?,
        val subsidyDesc: String?
    )
}
