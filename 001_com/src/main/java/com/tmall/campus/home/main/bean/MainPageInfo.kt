/*
 * Holds the home page response as nested nullable data classes. MainPageInfo wraps a MainPageData
 * and a trace id. MainPageData carries the content and two lists of module names. MainPageContent
 * maps each hyphenated JSON key to one resource type through fastjson's @JSONField. Every field is
 * nullable, so a key missing from the response leaves its property null. @Keep keeps these classes
 * and their members through code shrinking, which reflection-based parsing relies on.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField
import com.tmall.campus.home.commodity.bean.CommodityOperationResourceCode
import com.tmall.campus.home.commodity.bean.RecommendCommodityResourceCode
import com.tmall.campus.home.seckill.bean.SeckillResourceCode
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.ui.bean.BannerResourceCode
import com.tmall.campus.ui.bean.MemberGuideResourceCode
import com.tmall.campus.ui.bean.NormalBannerResourceCode
import com.tmall.campus.ui.bean.QuickLinkResourceCode
import com.tmall.campus.ui.bean.WaistCincherResourceCode

/**
 * Page: MainPageInfo
 * Description:首页主页面信息
 */

@Keep
data class MainPageInfo(
    val resultValue: MainPageData?,
    val traceId: String?,
) {

    /**
     * Pairs the parsed content with allModules and loadModules, two lists of module names. Either
     * list may be null, and nothing here relates them to the content.
     */
    @Keep
    data class MainPageData(
        val data : MainPageContent?,
        val allModules : List<String>?,
        val loadModules : List<String>?
    )

    /**
     * The JSON key in each annotation, not the property name, decides which module fills a
     * property. For example, "store-benefit" fills storeOperateResourceCode and "item-recommend"
     * fills recommendCommodityResourceCode, so editing a key string stops that module from
     * parsing.
     */
    @Keep
    data class MainPageContent(
        @JSONField(name = "member-guide-resource-code") val memberGuideResourceCode: MemberGuideResourceCode?,
        @JSONField(name = "banner-resource-code") val bannerResourceCode: BannerResourceCode?,
        @JSONField(name = "waist-cincher-resource-code") val waistCincherResourceCode: WaistCincherResourceCode?,
        @JSONField(name = "quick-link-resource-code") val quickLinkResourceCode: QuickLinkResourceCode?,
        @JSONField(name = "normal-banner-resource-code") val normalBannerResourceCode: NormalBannerResourceCode?,
        @JSONField(name = "membership-benefits-resource-code") val membershipBenefitsResourceCode: MemberBenefitsResourceCode?,
        @JSONField(name = "store-benefit") val storeOperateResourceCode: StoreOperateResourceCode?,
        @JSONField(name = "commodity-operation-resource-code") val commodityOperationResourceCode: CommodityOperationResourceCode?,
        @JSONField(name = "item-recommend") val recommendCommodityResourceCode: RecommendCommodityResourceCode?,
        @JSONField(name = "feeds-channel-code") val feedChannelResourceCode: FeedsChannelResourceCode?,
        @JSONField(name = "new-user-equity-entrance-code") val newUserEqualityEntranceCode: NewUserEqualityEntranceCode?,
        @JSONField(name = "member-code") val memberCodeInfo : MemberCodeInfo?,
        @JSONField(name = "seckill-banner-block") val secKillResourceCode: SeckillResourceCode?,
        @JSONField(name = "grand-promotion") val grandPromotionInfo : GrandPromotionInfo?,
        @JSONField(name = "new-user-equity-entrance-code-second") val newUserEqualityEntranceCodeSecond: NewUserEqualityEntranceCodeSecond?,
    )


}
