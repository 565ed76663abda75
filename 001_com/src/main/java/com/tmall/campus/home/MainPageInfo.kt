/*
 * Holds the home-page response as nested data classes: MainPageInfo wraps MainPageData and a
 * traceId, MainPageData holds MainPageContent and a list of module names, and MainPageContent
 * holds one resource object per page section. fastjson fills them from JSON, and @Keep stops
 * shrinking from removing or renaming the classes that are read reflectively.
 */
package com.tmall.campus.home

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.ui.bean.BannerResourceCode
import com.tmall.campus.ui.bean.CommodityOperationResourceCode
import com.tmall.campus.ui.bean.MemberBenefitsResourceCode
import com.tmall.campus.ui.bean.MemberGuideResourceCode
import com.tmall.campus.ui.bean.NormalBannerResourceCode
import com.tmall.campus.ui.bean.QuickLinkResourceCode
import com.tmall.campus.ui.bean.RecommendCommodityResourceCode
import com.tmall.campus.ui.bean.WaistCincherResourceCode

@Keep
data class MainPageInfo(val resultValue: MainPageData?, val traceId: String?) {

    /**
     * Every level is nullable, so reaching a section needs a null check on resultValue, data and
     * the section itself.
     */
    @Keep
    data class MainPageData(val data: MainPageContent?, val allModules: List<String>?)

    @Keep
    data class MainPageContent(
        @JSONField(name = "member-guide-resource-code")
        val memberGuideResourceCode: MemberGuideResourceCode?,
        @JSONField(name = "banner-resource-code")
        val bannerResourceCode: BannerResourceCode?,
        @JSONField(name = "waist-cincher-resource-code")
        val waistCincherResourceCode: WaistCincherResourceCode?,
        @JSONField(name = "quick-link-resource-code")
        val quickLinkResourceCode: QuickLinkResourceCode?,
        @JSONField(name = "normal-banner-resource-code")
        val normalBannerResourceCode: NormalBannerResourceCode?,
        @JSONField(name = "membership-benefits-resource-code")
        val membershipBenefitsResourceCode: MemberBenefitsResourceCode?,
        @JSONField(name = "store-benefit")
        val storeOperateResourceCode: StoreOperateResourceCode?,
        @JSONField(name = "commodity-operation-resource-code")
        val commodityOperationResourceCode: CommodityOperationResourceCode?,
        @JSONField(name = "item-recommend")
        val recommendCommodityResourceCode: RecommendCommodityResourceCode?,
    )
}
