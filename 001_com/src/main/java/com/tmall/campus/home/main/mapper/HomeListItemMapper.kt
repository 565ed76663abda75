/*
 * Builds the ordered list of home page rows from a MainPageInfo response, and saves some derived
 * values to KVPreferences. transform walks the server's loadModules names in order. For each known
 * name it checks that module's resource data and either appends a typed HomeListItem or writes a
 * value under a fixed key. Local variables carry state between modules: a shared seckill/benefits
 * holder, a flag set when an associated store row was added, and a flag that decides the last row.
 * After the loop, the list goes through the quick-link downgrade, the course quick-link hook and
 * the girdle ad check, and then gets a trailing commodity placeholder or a no-more footer. The
 * remaining public helpers inspect or filter a list that has already been built.
 */
package com.tmall.campus.home.main.mapper

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.course.CourseOnlineConfigs
import com.tmall.campus.home.main.HomeModuleType
import com.tmall.campus.home.main.bean.HomeListItem
import com.tmall.campus.home.main.bean.MainPageInfo
import com.tmall.campus.home.seckill.bean.SeckillAndBenefits
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.associated.AssociatedStoreList
import com.tmall.campus.home.store.garden.GardenStoreList
import com.tmall.campus.ui.bean.BannerResourceCode
import com.tmall.campus.ui.bean.QuickLinkResourceCode
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.BaseMapper
import com.tmall.campus.utils.kv.KVPreferences

/**
 * 首页数据分类映射
 */
class HomeListItemMapper : BaseMapper<List<HomeListItem>, MainPageInfo>() {

    /**
     * 将MainPageInfo转换为List<HomeListItem>
     * 根据HomeModuleType的值决定是否展示该栏目(请勿随意编辑HomeModuleType的模板名称)
     */
    override fun transform(data: MainPageInfo, index: Int): List<HomeListItem> {
        // Rows appear in the order of loadModules; the post-processing steps after the loop only
        // replace, insert or append rows.
        val mResultList = mutableListOf<HomeListItem>()
        // Shared by the benefits and seckill branches, so the result depends on their order. If
        // seckill comes first, it creates this holder and a later benefits module is merged into
        // the seckill row. If benefits comes first, it becomes a standalone row and is never
        // merged.
        var seckillAndBenefits: SeckillAndBenefits? = null
        // Written only by the feeds channel branch. After the loop it chooses between the
        // commodity placeholder row and the no-more footer.
        var isFeedsChannelNeedAdd = false
        // Set by the store operate branch when the associated store row is added. It suppresses
        // the feeds channel only if that module is processed later in loadModules.
        var isAssociatedStoreListExit = false
        // When resultValue or loadModules is null, nothing is added here. Every later step then
        // leaves the list empty, so an empty list is returned.
        data.resultValue?.loadModules?.let {
            // Each entry is handled on its own, so a name listed twice is processed twice and can
            // add two rows.
            it.forEach { moduleName ->
                try {
                    when (moduleName) {
                        //1.1 头部轮播
                        HomeModuleType.TYPE_PRODUCT_BANNER.serverModuleName -> {
                            val bannerList =
                                data.resultValue.data?.bannerResourceCode?.bannerCode?.data
                            // The head banner needs at least 4 entries; with 3 banners no row is
                            // added. isProductBannerListExit uses the same threshold of 4.
                            if (bannerList != null && bannerList.size >= 4) {
                                mResultList.add(
                                    HomeListItem(
                                        HomeModuleType.TYPE_PRODUCT_BANNER.type,
                                        bannerList
                                    )
                                )
                            }
                        }
                        //1.2 常用功能
                        HomeModuleType.TYPE_QUICK_LINK.serverModuleName -> {
                            val quickLinkList =
                                data.resultValue.data?.quickLinkResourceCode?.quickLinkCode?.data
                            if (quickLinkList != null && quickLinkList.isNotEmpty()) {
                                // Only the first quick-link group is used, and its inner list
                                // becomes the row data. quickLinkHooks later edits that same list
                                // in place.
                                if (quickLinkList[0].quickInfoList?.isNotEmpty() == true)
                                    mResultList.add(
                                        HomeListItem(
                                            HomeModuleType.TYPE_QUICK_LINK.type,
                                            quickLinkList[0].quickInfoList
                                        )
                                    )
                            }
                        }
                        //1.3 腰带
                        HomeModuleType.TYPE_WAIST_BANNER.serverModuleName -> {
                            val waistList =
                                data.resultValue.data?.waistCincherResourceCode?.waistCincherCode?.data
                            // Both the outer list and the first element's inner data must be
                            // non-empty, but the whole outer list becomes the row data.
                            if (waistList?.isNotEmpty() == true
                                && waistList[0].data?.isNotEmpty() == true
                            ) {
                                mResultList.add(
                                    HomeListItem(
                                        HomeModuleType.TYPE_WAIST_BANNER.type,
                                        waistList
                                    )
                                )
                            }
                        }
                        //1.4 中腰带商品引导区
                        HomeModuleType.TYPE_MEMBER_GUIDE_CODE.serverModuleName -> {
                            val memberGuideItemData =
                                data.resultValue.data?.memberGuideResourceCode?.memberGuideCode?.data
                            // A row is added only when iconUrl is present. removeNormalBannerList
                            // drops every such row again.
                            if (memberGuideItemData?.iconUrl != null) {
                                val item = HomeListItem(
                                    type = HomeModuleType.TYPE_MEMBER_GUIDE_CODE.type,
                                    data = memberGuideItemData
                                )
                                mResultList.add(item)
                            }
                        }
                        //1.5 普通轮播
                        HomeModuleType.TYPE_NORMAL_BANNER.serverModuleName -> {
                            val normalBannerList =
                                data.resultValue.data?.normalBannerResourceCode?.normalBannerCode?.data
                            if (normalBannerList?.isNotEmpty() == true) {
                                mResultList.add(
                                    HomeListItem(
                                        HomeModuleType.TYPE_NORMAL_BANNER.type,
                                        normalBannerList
                                    )
                                )
                            }
                        }
                        //1.6 秒杀及会员权益
                        HomeModuleType.TYPE_MEMBER_BENEFITS.serverModuleName -> {
                            val newMemberBenefits =
                                data.resultValue.data?.membershipBenefitsResourceCode?.newMemberBenefitsCode?.data
                            // A missing list counts as size 0, so at least one benefit entry is
                            // required.
                            if (newMemberBenefits?.data?.size ?: 0 >= 1) {
                                if (seckillAndBenefits != null) {
                                    // Seckill was processed earlier: the benefits go into the
                                    // existing holder instead of getting their own row.
                                    seckillAndBenefits!!.newMemberBenefitsList =
                                        newMemberBenefits
                                    val seckillAndBenefitsList =
                                        mResultList.find {
                                            it.type == HomeModuleType.TYPE_SECKILL.type
                                        }
                                    // Points the first seckill row at the holder it already holds,
                                    // so that row now carries both parts.
                                    seckillAndBenefitsList?.data =
                                        seckillAndBenefits
                                } else {
                                    // No seckill yet: the benefits stand alone, and a later
                                    // seckill module builds a fresh holder without them.
                                    mResultList.add(
                                        HomeListItem(
                                            HomeModuleType.TYPE_MEMBER_BENEFITS.type,
                                            newMemberBenefits
                                        )
                                    )
                                }
                            }
                        }
                        //1.7 门店经营
                        HomeModuleType.TYPE_STORE_OPERATE.serverModuleName -> {
                            val mGardenStoreList = data.resultValue.data?.storeOperateResourceCode?.gardenStoreList?.data
                            // Missing resIndex values default to 1, 2 and 3, which gives the order
                            // garden, store operate, associated.
                            val mGardenStoreListResIndex = data.resultValue.data?.storeOperateResourceCode?.gardenStoreList?.resIndex ?:1
                            val mStoreOperateList = data.resultValue.data?.storeOperateResourceCode?.storeOperateList?.data
                            val mStoreOperateListResIndex = data.resultValue.data?.storeOperateResourceCode?.storeOperateList?.resIndex ?:2
                            val mAssociateStoreList = data.resultValue.data?.storeOperateResourceCode?.associatedStoreList?.data
                            val mAssociateStoreListResIndex = data.resultValue.data?.storeOperateResourceCode?.associatedStoreList?.resIndex ?:3

                            // Pairs each position with a closure that adds its row if valid. The
                            // closures only run after sorting below.
                            val eventList: List<Pair<Int, () -> Unit>> = listOf(
                                mGardenStoreListResIndex to {
                                    //校园门店列表
                                    if (isGardenStoreValid(mGardenStoreList)) {
                                        mResultList.add(
                                            HomeListItem(
                                                HomeModuleType.TYPE_GARDEN_STORE_LIST.type,
                                                mGardenStoreList
                                            )
                                        )
                                    }
                                },
                                mStoreOperateListResIndex to {
                                    //门店经营
                                    if (!mStoreOperateList.isNullOrEmpty() && isStoreOperationValid(
                                            mStoreOperateList[0]
                                        )
                                    ) {
                                        mResultList.add(
                                            HomeListItem(
                                                HomeModuleType.TYPE_STORE_OPERATE.type,
                                                mStoreOperateList[0]
                                            )
                                        )
                                    }
                                },
                                mAssociateStoreListResIndex to {
                                    //关联组件
                                    if (!mAssociateStoreList.isNullOrEmpty() && isAssociateStoreValid(
                                            mAssociateStoreList[0]
                                        )
                                    ) {
                                        // Later in this pass, this makes the feeds channel branch
                                        // clear its stored data instead of enabling the feed.
                                        isAssociatedStoreListExit = true
                                        mResultList.add(
                                            HomeListItem(
                                                HomeModuleType.TYPE_ASSOCIATED_STORE_LIST.type,
                                                mAssociateStoreList[0]
                                            )
                                        )
                                    }
                                }
                            )
                            // sortedBy is stable, so equal positions keep the garden, operate,
                            // associated order. For example, garden 3, operate 1 and associated 2
                            // give the row order operate, associated, garden.
                            eventList.sortedBy { it.first }.forEach { it.second() }
                        }
                        //1.8 商品投放
                        HomeModuleType.TYPE_COMMODITY_OPERATION.serverModuleName -> {
                            val operationCommodityList =
                                data.resultValue.data?.commodityOperationResourceCode?.commodityOperationCode?.data
                            if (operationCommodityList?.isNotEmpty() == true) {

                                // Each commodity is tagged with the module name before it is
                                // saved, so the stored JSON carries that type.
                                operationCommodityList.forEach { commodityInfo ->
                                    commodityInfo.type =
                                        HomeModuleType.TYPE_COMMODITY_OPERATION.moduleName
                                }

                                // No row is added for this module; its data only reaches
                                // KVPreferences as a JSON array string.
                                val jsonArray = JSONArray(operationCommodityList)

                                KVPreferences.put(
                                    "operation_commodity_list",
                                    jsonArray.toString()
                                )
                            } else {
                                // With no commodities, an empty string replaces whatever an
                                // earlier load stored.
                                KVPreferences.put("operation_commodity_list", "")
                            }
                        }
                        //1.9 管家号feedChannel
                        HomeModuleType.TYPE_FEEDS_CHANNEL.serverModuleName -> {
                            val feedsChannels =
                                data.resultValue.data?.feedChannelResourceCode?.feedsChannelCode
                            // The feed is enabled only when no associated store row was added
                            // earlier in this pass and the channel list is non-empty.
                            if (!isAssociatedStoreListExit && feedsChannels != null && feedsChannels.data?.isNotEmpty() == true) {
                                val jsonArray = JSONArray(feedsChannels.data)
                                // A failed write is ignored, and the flag is still set to true.
                                try {
                                    //保存结果到本地
                                    KVPreferences.put(
                                        "commodity_feeds_channel",
                                        jsonArray.toString()
                                    )
                                } catch (e: Exception) {
                                }
                                isFeedsChannelNeedAdd = true
                            } else {
                                // Clears the stored channels whenever the feed is not enabled,
                                // including when an associated store row blocked it.
                                try {
                                    KVPreferences.put("commodity_feeds_channel", "")
                                } catch (e: Exception) {
                                }
                                isFeedsChannelNeedAdd = false
                            }
                        }
                        //1.10 处理会员码
                        HomeModuleType.TYPE_MEMBER_CODE.serverModuleName -> {
                            val memberCodeInfo =
                                data.resultValue.data?.memberCodeInfo?.memberCodeDetail?.data
                            // Only the first entry's operationText is saved. A null entry, blank
                            // text or an empty list all store an empty string.
                            if (!memberCodeInfo.isNullOrEmpty()) {
                                if (memberCodeInfo[0] != null && !memberCodeInfo[0]?.operationText.isNullOrBlank()) {
                                    //保存结果到本地
                                    KVPreferences.put(
                                        KEY_MEMBER_CODE,
                                        memberCodeInfo[0]?.operationText
                                    )
                                } else {
                                    KVPreferences.put(KEY_MEMBER_CODE, "")
                                }
                            } else {
                                KVPreferences.put(KEY_MEMBER_CODE, "")
                            }
                        }
                        //1.11 秒杀
                        HomeModuleType.TYPE_SECKILL.serverModuleName -> {
                            val seckillData =
                                data.resultValue.data?.secKillResourceCode?.seckillCode?.data
                            // The seckill row is added only when there is at least one activity.
                            if (seckillData?.activities?.isNotEmpty() == true) {
                                if (seckillAndBenefits == null) {
                                    seckillAndBenefits =
                                        SeckillAndBenefits(null, seckillData)
                                } else {
                                    // Reached only if seckill appears more than once; the same
                                    // holder gets the newer activities.
                                    seckillAndBenefits!!.seckillActivities = seckillData
                                }
                                // The row holds the shared holder, so a later benefits module
                                // changes what this row shows.
                                mResultList.add(
                                    HomeListItem(
                                        HomeModuleType.TYPE_SECKILL.type,
                                        seckillAndBenefits
                                    )
                                )
                            }
                        }
                        //1.12 商品模块
                        HomeModuleType.TYPE_COMMODITY_MODULE.serverModuleName -> {
                            val commodityList =
                                data.resultValue.data?.recommendCommodityResourceCode?.recommendCommodityCode?.data
                            // Only the first commodity's searchBoxJumpUrl is saved. A missing URL
                            // or an empty list stores an empty string, and no row is added.
                            if (commodityList?.isNotEmpty() == true) {
                                commodityList[0].searchBoxJumpUrl?.let {
                                    KVPreferences.put(KEY_SEARCH_URL, it)
                                } ?: kotlin.run { KVPreferences.put(KEY_SEARCH_URL, "") }
                            } else {
                                KVPreferences.put(KEY_SEARCH_URL, "")
                            }
                        }
                        //1.13 大促标签
                        HomeModuleType.TYPE_GRAND_PROMOTION.serverModuleName -> {
                            val grandPromotionInfo =
                                data.resultValue.data?.grandPromotionInfo?.grandPromotionDetail?.data?.grandPromotion

                            // A null promotion or a blank main area image counts as blank, so no
                            // row is added.
                            if (!grandPromotionInfo?.mainArea?.picUrl.isNullOrBlank()) {
                                mResultList.add(
                                    HomeListItem(HomeModuleType.TYPE_GRAND_PROMOTION.type, grandPromotionInfo)
                                )
                            }
                        }
                        //1.14 导航啊入口
                        HomeModuleType.TYPE_NEW_USER_EQUALITY_ENTRANCE_SECOND.serverModuleName -> {
                            val info = data.resultValue.data?.newUserEqualityEntranceCodeSecond?.newUserEquityEntrance?.data

                            // The entrance row needs a non-blank image URL; a null info object is
                            // treated as blank.
                            if (!info?.imgUrl.isNullOrBlank()) {
                                mResultList.add(
                                    HomeListItem(HomeModuleType.TYPE_NEW_USER_EQUALITY_ENTRANCE_SECOND.type, info)
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    //不处理
                }
            }

        }

        //1.降级
        downGradeQuickLink(mResultList)

        //2. 首页打开，钩子回调
        quickLinkHooks(mResultList)

        // Runs after the downgrade and the hook and before the final row. The ad row therefore
        // follows all module rows, and an empty list stays empty.
        checkGirdleAd(mResultList)

        //3.每次请求，都发起feedsChannel拉取，展示
        if (isFeedsChannelNeedAdd) {
            // Placeholder row with null data that marks where the feed is shown.
            mResultList.add(
                HomeListItem(HomeModuleType.TYPE_COMMODITY_MODULE.type, null)
            )
        }
        //4. 该次请求，无 feedsChannel数据，但是前面有其他数据，展示 "没有更多啦" 的提示
        if (!isFeedsChannelNeedAdd && mResultList.isNotEmpty()) {
            // The footer is added only when no feed is shown and some row exists; an empty result
            // gets no footer.
            mResultList.add(HomeListItem(HomeModuleType.TYPE_NO_MORE_FOOTER.type, null))
        }
        return mResultList
    }

    fun isGardenStoreValid(gardenStoreList: GardenStoreList.GardenStore?): Boolean {
        // A missing storeList counts as size 0. At least 3 stores are needed, so 2 stores returns
        // false.
        return gardenStoreList != null && gardenStoreList.storeList?.size ?: 0 >= 3
    }

    fun isAssociateStoreValid(associateStoreList: AssociatedStoreList.AssociatedStore?): Boolean {
        // True only when the store list exists and has at least one entry.
        return associateStoreList?.storeList?.isNotEmpty() ?: false
    }

    /**
     * 腰带广告
     */
    fun checkGirdleAd(resultList: MutableList<HomeListItem>) {
        if (resultList.isEmpty()) return
        // The ad id is looked up for the girdle ad node and its index program node.
        val adid = CampusAd.getAdid(
            node = AdNode.GIRDLE.node,
            programNode = AdConfigNode.INDEX_GIRDLE.programNode
        )
        Log.d("HomeListItemMapper", "checkGirdleAd: $adid")
        // The ad row is appended only when the id is non-blank and the ad switch is on.
        if (adid?.isNotBlank() == true && SplashAdUtil.adSwitch())
            resultList.add(HomeListItem(HomeModuleType.TYPE_GIRDLE_AD.type, adid))
    }

    /**
     * 判断轮播是否存在
     */
    fun isProductBannerListExit(list: List<HomeListItem>): Boolean {
        // Returns true at the first head banner row holding at least 4 banners. The cast matches
        // rows built by transform, whose banner data is a list.
        list.forEach {
            if (it.type == HomeModuleType.TYPE_PRODUCT_BANNER.type) {
                if ((it.data as List<BannerResourceCode.BannerInfo>).size >= 4) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断轮播是否不存在
     */
    fun isBannerListNotExit(list: List<HomeListItem>): Boolean {
        // Returns false if there is a head banner with 4 or more entries or any normal banner row.
        // A head banner with 3 entries and no normal banner gives true.
        list.forEach {
            if (it.type == HomeModuleType.TYPE_PRODUCT_BANNER.type) {
                if ((it.data as List<BannerResourceCode.BannerInfo>).size >= 4) {
                    return false
                }
            }
            if (it.type == HomeModuleType.TYPE_NORMAL_BANNER.type) {
                return false
            }
        }
        return true
    }

    /**
     * 判断是否移除普通轮播
     */
    fun removeNormalBannerList(list: List<HomeListItem>): List<HomeListItem> {
        // Computed once before iterating: normal banners are dropped only when a qualifying head
        // banner exists.
        val isNormalBannerShow = !isProductBannerListExit(list)

        // Works on a copy, so the caller's list is left unchanged; the filtered copy is returned.
        val mutableList = list.toMutableList()
        val iterator = mutableList.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // 按优先级展示，如果没展示头部轮播，就展示普通轮播
            if (item.type == HomeModuleType.TYPE_NORMAL_BANNER.type && !isNormalBannerShow) {
                iterator.remove()
            }
            //引导区隐藏
            if (item.type == HomeModuleType.TYPE_MEMBER_GUIDE_CODE.type) {
                // Every member guide row is removed, whatever the banner state.
                iterator.remove()
            }
        }
        return mutableList
    }

    /**
     * 获取降级功能
     */
    fun getDownGradeService(): List<QuickLinkResourceCode.QuickLinkInfo>? {
        // The downgrade list is read only when the boolean config is on; otherwise null means no
        // downgrade.
        return if (ConfigUtils.readBoolConfig(
                KEY_DOWNGRADE,
                false
            )
        ) {
            // The stored config value is expected to be a Base64-encoded JSON array of quick
            // links.
            val string = ConfigUtils.readStringConfig(KEY_DOWNGRADE_SERVICE, "")
            safeParseQuickLink(string)
        } else null
    }

    /**
     * 安全的解析列表
     */
    fun safeParseQuickLink(base64Str: String): List<QuickLinkResourceCode.QuickLinkInfo>? {
        // Any decode or parse failure is caught and gives null, which downGradeQuickLink treats as
        // no downgrade.
        return try {
            JSON.parseArray(
                Base64Utils.decodeToString(base64Str),
                QuickLinkResourceCode.QuickLinkInfo::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 对item进行降级处理
     */
    fun downGradeQuickLink(resultList: MutableList<HomeListItem>) {
        try {
            var newDownGradeService: HomeListItem? = null
            var oldDownGradeServiceIndex = -1

            // The loop keeps overwriting the index, so with several quick-link rows the last one
            // is replaced.
            resultList.forEachIndexed { index, item ->
                if (item.type == HomeModuleType.TYPE_QUICK_LINK.type) {
                    oldDownGradeServiceIndex = index
                }
            }

            // 判断是否有降级数据
            val downGradeService = getDownGradeService()
            // The non-empty check also keeps index 1 in range for the insert below.
            if (!downGradeService.isNullOrEmpty() && resultList.isNotEmpty()) {
                newDownGradeService = HomeListItem(
                    HomeModuleType.TYPE_QUICK_LINK.type,
                    downGradeService
                )
                if (oldDownGradeServiceIndex != -1) {
                    resultList[oldDownGradeServiceIndex] = newDownGradeService
                } else {
                    // With no quick-link row, the downgrade goes in second place: [banner, waist]
                    // becomes [banner, downgrade, waist].
                    resultList.add(1, newDownGradeService)
                }
            }
        } catch (e: Exception) {
            // A failure leaves the list as it was at that point.
            e.printStackTrace()
        }
    }

    /**
     * 判断门店经营是否可展示
     */
    fun isStoreOperationValid(storePromotion: StoreOperateResourceCode.StorePromotion?): Boolean {
        // A null promotion means the store operate row is never shown.
        if (storePromotion == null) return false

        return StoreOperationMapper.run {
            // Called with the promotion before any of the getValid checks run.
            setData(storePromotion)

            // The || chain stops at the first non-empty category, so later getters are skipped
            // once one category has valid items.
            getValidCouponCenters(storePromotion.offlineCouponListPromotion).isNotEmpty() ||
                    getValidCouponBags(storePromotion.couponPackPromotion).isNotEmpty() ||
                    getValidFRGoods(storePromotion.limitedTimeActivity).isNotEmpty() ||
                    getValidSOGoods(storePromotion.limitedTimeActivity).isNotEmpty() ||
                    getValidMSGoods(storePromotion.membershipPromotion).isNotEmpty() ||
                    getValidTakeawaysCategories(storePromotion.takeawayInfo).isNotEmpty() ||
                    getValidTakeawayCoupons(storePromotion.takeawayInfo).isNotEmpty() ||
                    getValidGroupBuyingCoupons(storePromotion.groupBuyingInfo).isNotEmpty()

        }
    }

    /**
     * 首页打开，钩子回调
     */
    fun quickLinkHooks(resultList: MutableList<HomeListItem>): Unit? {
        // The try expression's value is returned; it is null when nothing ran or on failure, and
        // transform ignores it.
        return try {
            //常用功能
            val item = resultList.find { it.type == HomeModuleType.TYPE_QUICK_LINK.type }
            // The safe cast means a quick-link list that is not an ArrayList is left untouched.
            val data = item?.data as? ArrayList<QuickLinkResourceCode.QuickLinkInfo>
            data?.let {
                val hooks = CourseOnlineConfigs.getCourseQuickLink()
                hooks?.let {
                    // Valid positions run from 0 to size inclusive, and index == size appends.
                    // With 5 links, index 5 appends and index 6 is ignored.
                    if (hooks.index >= 0 && hooks.index <= data.size) {
                        val hookItem = QuickLinkResourceCode.QuickLinkInfo(
                            icon = hooks.icon,
                            priority = "0",
                            title = hooks.title,
                            jumpUrl = hooks.jumpUrl,
                            index = hooks.index
                        )
                        //标题相同则替换，否则插入
                        if (hooks.index < data.size && data[hooks.index].title == hookItem.title) {
                            data[hooks.index] = hookItem
                        } else {
                            data.add(hooks.index, hookItem)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Keys for KVPreferences values written by transform, and config keys read by
     * getDownGradeService.
     */
    companion object {
        //会员码
        const val KEY_MEMBER_CODE = "home_member_code_info"

        //首页商品板块搜索跳转链接
        const val KEY_SEARCH_URL = "commodity_search_url"


        /**
         * 服务降级开关
         */
        const val KEY_DOWNGRADE = "home_share_service_downgrade"

        /**
         * 降级数据
         */
        const val KEY_DOWNGRADE_SERVICE = "home_share_service_downgrade_list"
    }
}
