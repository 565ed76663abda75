/*
 * Prepares fastjson bean deserializers for the main page's response types ahead of their first
 * use. warmUp walks a fixed class list at most once per process and asks the global ParserConfig
 * to set up each class. It counts and logs per-class failures without stopping, then logs the list
 * size, the failures and the elapsed time. An AtomicBoolean guard makes repeated or concurrent
 * calls return at once.
 */
package com.tmall.campus.home.main.warmup

import android.os.SystemClock
import com.alibaba.fastjson.parser.ParserConfig
import com.tmall.campus.home.bean.MainTabInfo
import com.tmall.campus.home.bean.MainTabResource
import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.home.commodity.bean.RecommendCommodityResourceCode
import com.tmall.campus.home.main.bean.AssetData
import com.tmall.campus.home.main.bean.AssetItem
import com.tmall.campus.home.main.bean.AssetTheme
import com.tmall.campus.home.main.bean.FeedsChannelResourceCode
import com.tmall.campus.home.main.bean.FlowerResourceCode
import com.tmall.campus.home.main.bean.MainPageInfo
import com.tmall.campus.home.main.bean.NewUserEqualityEntranceCodeSecond
import com.tmall.campus.home.main.bean.UserAssetResult
import com.tmall.campus.home.main.bean.WaterDropModule
import com.tmall.campus.home.main.bean.WaterDropRule
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.associated.AssociatedStoreList
import com.tmall.campus.home.store.garden.GardenStoreList
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.NormalBannerResourceCode
import com.tmall.campus.ui.bean.QuickLinkResourceCode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 预热 MainPage 链路上 JSON 反序列化用到的类型。
 *
 * 说明：
 * - 不发起任何请求，仅做纯计算阶段的预热。
 * - 通过 fastjson 初始化反序列化器元数据，只执行一次。
 */
object MainPageDeserializerWarmup {
    /**
     * Set to true by the first warmUp call before any work is done, and never reset, so a run with
     * failures still counts as done.
     */
    private val warmedUp = AtomicBoolean(false)

    /**
     * Outer and nested classes are listed separately because each needs its own deserializer.
     * Order does not matter, since every entry is set up independently.
     */
    private val WARMUP_CLASSES = arrayOf(
        MainPageInfo::class.java,
        MainPageInfo.MainPageData::class.java,
        MainPageInfo.MainPageContent::class.java,

        QuickLinkResourceCode::class.java,
        QuickLinkResourceCode.QuickLinkCode::class.java,
        QuickLinkResourceCode.QuickLinkList::class.java,
        QuickLinkResourceCode.QuickLinkInfo::class.java,

        NormalBannerResourceCode::class.java,
        NormalBannerResourceCode.NormalBannerCode::class.java,
        NormalBannerResourceCode.NormalBannerInfo::class.java,

        StoreOperateResourceCode::class.java,
        StoreOperateResourceCode.StoreOperateList::class.java,
        StoreOperateResourceCode.StorePromotion::class.java,
        StoreOperateResourceCode.StorePromotionImg::class.java,
        StoreOperateResourceCode.MembershipPromotion::class.java,
        StoreOperateResourceCode.MembershipActivity::class.java,
        StoreOperateResourceCode.PromotionDesc::class.java,
        StoreOperateResourceCode.MembershipPriceItem::class.java,
        StoreOperateResourceCode.LimitedTimeActivityInfo::class.java,
        StoreOperateResourceCode.LimitedTimeActivityItem::class.java,
        StoreOperateResourceCode.CouponBagPromotionInfo::class.java,
        StoreOperateResourceCode.CouponPack::class.java,
        StoreOperateResourceCode.CouponListPromotion::class.java,
        StoreOperateResourceCode.CouponCenterInfo::class.java,
        StoreOperateResourceCode.StoreOperateInfo::class.java,
        StoreOperateResourceCode.PaidMemberInfo::class.java,
        StoreOperateResourceCode.StoreInfo::class.java,
        StoreOperateResourceCode.TakeawayInfo::class.java,
        StoreOperateResourceCode.TakeawayItem::class.java,
        StoreOperateResourceCode.TakeawayCategory::class.java,
        StoreOperateResourceCode.ConfigInfo::class.java,
        StoreOperateResourceCode.GroupBuyingInfo::class.java,
        StoreOperateResourceCode.GroupBuyingItem::class.java,

        GardenStoreList::class.java,
        GardenStoreList.GardenStore::class.java,
        GardenStoreList.GardenStoreInfo::class.java,
        GardenStoreList.PromotionTag::class.java,

        AssociatedStoreList::class.java,
        AssociatedStoreList.AssociatedStore::class.java,
        AssociatedStoreList.AssociatedStoreInfo::class.java,
        AssociatedStoreList.AssociatedStoreItem::class.java,

        RecommendCommodityResourceCode::class.java,
        RecommendCommodityResourceCode.RecommendCommodityCode::class.java,
        RecommendCommodityResourceCode.CommodityList::class.java,
        RecommendCommodityResourceCode.AppItemRecommendRecallResDTO::class.java,
        CommodityInfo::class.java,
        CommodityInfo.BenefitPoint::class.java,

        FeedsChannelResourceCode::class.java,
        FeedsChannelResourceCode.FeedsChannelCode::class.java,
        FeedsChannelResourceCode.FeedsChannel::class.java,

        NewUserEqualityEntranceCodeSecond::class.java,
        NewUserEqualityEntranceCodeSecond.NewUserEquityEntrance::class.java,
        NewUserEqualityEntranceCodeSecond.Data::class.java,

        FlowerResourceCode::class.java,
        FlowerResourceCode.FlowerCode::class.java,
        FlowerResourceCode.FlowerData::class.java,
        FlowerResourceCode.OprResource::class.java,

        WaterDropModule::class.java,
        WaterDropRule::class.java,

        UserAssetResult::class.java,
        AssetData::class.java,
        AssetItem::class.java,
        AssetTheme::class.java,

        MainTabResource::class.java,
        MainTabResource.MainTabData::class.java,
        MainTabInfo::class.java,
        MainTabInfo.TabInfo::class.java,
        MainTabInfo.NavigationBarInfo::class.java
    )

    fun warmUp() {
        // compareAndSet lets exactly one caller through even when threads race. A losing caller
        // returns at once, possibly before the winner has finished.
        if (!warmedUp.compareAndSet(false, true)) return
        // elapsedRealtime is monotonic, so changes to the wall clock do not skew the reported
        // cost.
        val start = SystemClock.elapsedRealtime()
        // This is the shared global config that fastjson's default parsing uses, so later parses
        // through it find what is prepared here.
        val parserConfig = ParserConfig.getGlobalInstance()
        var failedCount = 0
        // Each class is tried on its own, so one failing class does not stop the rest.
        WARMUP_CLASSES.forEach { clz ->
            try {
                parserConfig.initJavaBeanDeserializers(clz)
            } catch (e: Throwable) {
                // Catching Throwable means errors such as a missing class or a linkage failure are
                // counted and logged instead of crashing the IO coroutine.
                failedCount++
                Logger.d("MainPageWarmup", "warm up failed: ${clz.name} ${e.javaClass.simpleName} ${e.message}")
            }
        }
        // For example, 70 classes with 2 failures over 40 ms logs count=70 failed=2 cost=40ms.
        // Count is the list size, not the number that succeeded.
        val cost = SystemClock.elapsedRealtime() - start
        Logger.d(
            "MainPageWarmup",
            "warm up done count=${WARMUP_CLASSES.size} failed=$failedCount cost=${cost}ms"
        )
    }
}
