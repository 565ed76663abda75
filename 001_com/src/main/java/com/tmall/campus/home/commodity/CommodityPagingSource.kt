/*
 * Supplies a Paging 3 list of commodities. Each load builds a JSON parameter object with page
 * number, size, campus, platform, version and the optional channel and keyword, requests the page
 * framework from MainRepository and maps the response with CommodityMapper. When the channel
 * equals the first feeds channel, the first page is prefixed with operation commodities and a
 * recommend ad, and each page gets in-list ads inserted at configured global positions. Those
 * positions are measured from totalItems, which a coroutine in the caller's scope keeps updating
 * from a StateFlow until the source is invalidated. Program-slot ads are loaded in parallel from
 * Taku, and a listener reports whether the first page came back empty.
 */
package com.tmall.campus.home.commodity

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.anythink.nativead.api.NativeAd
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.takuad.feedad.util.TakuFeedAdUtils
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.home.api.MainRepository
import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.home.main.HomeModuleType
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 商品列表数据源
 *
 * @param pageId 框架页ID
 * @param channelType 频道类型
 */
class CommodityPagingSource(
    private val pageId: String,
    private val channelType: String? = null,
    private val searchKeyword: String? = null,
    private val totalItemsFlow: StateFlow<Int>,
    viewModelScope: CoroutineScope
) :
    PagingSource<Int, CommodityInfo>() {

    /**
     * START_INDEX is the page number sent for the first page and the smallest key load accepts;
     * the other constants are request parameter keys and values.
     */
    companion object {
        const val KEY_PAGE_NUM = "pageNum"
        const val KEY_PAGE_SIZE = "pageSize"
        const val KEY_CAMPUS_ID = "campusId"
        const val KEY_PLATFORM = "platform"
        const val KEY_VERSION = "clientVersion"
        const val KEY_CAMPUS = "campus"
        const val KEY_CHANNEL_TYPE = "channelType"
        const val KEY_SEARCH_KEYWORD = "searchKeyword"
        const val START_INDEX = 2
        const val PARAM_PLATFORM = "android"
    }

    private val commodityMapper by lazy { CommodityMapper() }

    /**
     * Called with true only when the first page has nothing to show, and with false when the first
     * page shows anything; it must be set before the first load to receive that signal.
     */
    private var pageSizeListener: ((Boolean) -> Unit)? = null
    /**
     * The ad loop flag, the interval and the resource count are read once, when this source is
     * built, and stay fixed for all of its pages.
     */
    private val isAdLoop = CommodityUtils.isInListAdLoop()
    private val loopInterVal = CommodityUtils.getAdInterval()
    private val adResourceCount: Int? = CommodityUtils.getResourceCount()
    /**
     * insertCount, lastAdEndCount and insertIndex carry state from one page to the next for
     * rearrangeList; a first page resets insertCount.
     */
    private var insertCount: Int = 0

    //记录上一页的拼页广告在整页广告中的位置
    private var lastAdEndCount = -1

    private val defaultChannel = CommodityUtils.getFirstFeedsChannel()
    private var insertIndex = 0

    // 当前列表中的商品总数
    private var totalItems = 0

    // 异步获取页面商品总数
    private val totalItemsJob = viewModelScope.launch {
        // Each emission overwrites totalItems. That value is taken as the global position of the
        // first item of the page being loaded, so the flow must be updated before the next page is
        // requested.
        totalItemsFlow.collect {
            totalItems = it// 接收最新值
        }
    }

    init {
        // Paging replaces an invalidated source with a new one, so cancelling here keeps this
        // collector from running on after its source is gone.
        registerInvalidatedCallback { totalItemsJob.cancel() }
    }

    fun setPageSizeListener(listener: (Boolean) -> Unit) {
        pageSizeListener = listener
    }

    /**
     * Returning null makes every refresh load with a null key, which load turns into START_INDEX,
     * so a refresh always starts from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, CommodityInfo>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CommodityInfo> {
        // The key is null on the initial load and on refresh.
        val key = params.key ?: START_INDEX

        val pageSize = params.loadSize
        // If no campus is stored or it can't be parsed, the id is null, and org.json drops a key
        // that is put with a null value.
        val currentCampus = KVPreferences.get(KEY_CAMPUS, "")
        val currentCampusId = SchoolUtils.parseCampusInfo(currentCampus)?.id

        // Operation commodities and the recommend ad are resolved on every load, but only the
        // START_INDEX page uses them.
        val operationCommodityList =
            //仅首个频道插入运营商品
            if (channelType == defaultChannel) CommodityUtils.resolveOperationCommodity() else emptyList()

        val strAdCommodityList =
            if (channelType == defaultChannel) CommodityUtils.getCommodityAd(
                HomeModuleType.TYPE_RECOMMEND_AD.moduleName!!,
                AdNode.RECOMMAND.node
            ) else null

        // Only the first page has no previous key, so prepending stops there.
        val prevKey = if (key == START_INDEX) {
            null
        } else {
            key - 1
        }
        val requestParam = JSONObject()
        requestParam.put(KEY_PAGE_NUM, key)
        requestParam.put(KEY_PAGE_SIZE, pageSize)
        requestParam.put(KEY_CAMPUS_ID, currentCampusId)
        requestParam.put(KEY_PLATFORM, PARAM_PLATFORM)
        requestParam.put(KEY_VERSION, AppInfo.getAppVersionName())

        channelType?.let { requestParam.put(KEY_CHANNEL_TYPE, it) }
        searchKeyword?.let { requestParam.put(KEY_SEARCH_KEYWORD, it) }

        // The parameters are built first, but any key below START_INDEX fails here before a
        // request is sent.
        if (key < START_INDEX) {
            return LoadResult.Error(ResponseException())
        }

        // Exceptions from the repository or the mapper become LoadResult.Error rather than
        // propagating.
        return try {
            val response = MainRepository.getMainPageFramework(
                pageId,
                extParam = requestParam.toString()
            )
            if (response == null) {
                return LoadResult.Error(ResponseException())
            }
            if (!response.isSuccessful || response.data == null) {
                return LoadResult.Error(ResponseException())
            }
            val data = response.data!!
            val commodityList = commodityMapper.transform(data)?.toMutableList()
            // nextKey is null when the mapper reports no further page, which ends appending.
            val nextKey = if (commodityMapper.hasNextPage(data)) {
                key + 1
            } else {
                null
            }

            if (commodityList.isNullOrEmpty()) {
                // An empty first page that still has operation items or a recommend ad is shown
                // with both keys null, so no further pages are requested; the recommend ad goes in
                // at index 0, ahead of the operation items.
                if (key == START_INDEX && (!operationCommodityList.isNullOrEmpty() || strAdCommodityList != null)) {
                    val result = ArrayList<CommodityInfo>().apply {
                        addAll(operationCommodityList.orEmpty())
                        strAdCommodityList?.let { add(0, it) }
                    }
                    pageSizeListener?.invoke(false)
                    LoadResult.Page(result, null, null)
                } else {
                    // Only an empty first page means the whole list is empty; an empty later page
                    // just ends appending, because its nextKey is null.
                    if (key == START_INDEX) {
                        pageSizeListener?.invoke(true)
                    }

                    LoadResult.Page(
                        emptyList(),
                        prevKey,
                        null
                    )
                }
            } else {
                // On the first page, operation items are prepended before the ads are rearranged,
                // so ad positions count them. The recommend ad is added at index 0 afterwards and
                // is not counted.
                if (key == START_INDEX) {
                    if (!operationCommodityList.isNullOrEmpty()) {
                        commodityList.addAll(0, operationCommodityList)
                    }
                    rearrangeCommodityAd(commodityList)
                    strAdCommodityList?.let { commodityList.add(0, it) }
                    pageSizeListener?.invoke(false)
                } else {
                    rearrangeCommodityAd(commodityList)
                }
                LoadResult.Page(
                    commodityList,
                    prevKey,
                    nextKey
                )
            }

        } catch (e: Exception) {
            LoadResult.Error(e)
        }

    }

    /**
     * 商品列表频道插入开普广告
     * @param commodityInfoList 商品列表
     * @param pageNum 页码
     */
    private fun rearrangeList(
        commodityInfoList: MutableList<CommodityInfo>,
        pageNum: Int
    ) {

        // Rearranging runs only in the default channel. A non-looping ad stops once the number
        // inserted equals the resource count.
        if (channelType != defaultChannel) return

        //非循环插入广告时，已插入数量等于广告资源数量则不再插入
        if (!isAdLoop && insertCount == adResourceCount) {
            return
        }

        // 第一页按正常间隔插入广告，从下一页开始，需要将上一页的拼页考虑进来

        insertIndex = if (pageNum == START_INDEX) {
            insertCount = 0
            loopInterVal
        } else {
            // A later page starts with the interval minus the items that followed the last ad on
            // the previous page, so the gap carries over between pages.
            loopInterVal - lastAdEndCount
        }

        // Example with an interval of 4 and 10 items on the first page: an ad goes in at 4 (size
        // 11), leaving 6 items after it. The next ad goes in at 9 (size 12), leaving 2 items after
        // it. The index then reaches 14 and the loop stops. On the next page the first ad goes in
        // at 4 - 2 = 2.
        while (insertIndex <= commodityInfoList.size) {
            if (insertIndex < commodityInfoList.size) {
                CommodityUtils.getCommodityAd(
                    HomeModuleType.TYPE_INLIST_AD.moduleName!!,
                    AdNode.INLIST.node
                )?.let {
                    commodityInfoList.add(insertIndex, it)
                }
            } else {
                /**
                 * 插入位置正好在末尾时，追加到列表最后
                 */
                CommodityUtils.getCommodityAd(
                    HomeModuleType.TYPE_INLIST_AD.moduleName!!,
                    AdNode.INLIST.node
                )?.let {
                    commodityInfoList.add(it)
                }
            }

            //记录每页整页广告的插入的最后一个位置
            lastAdEndCount = commodityInfoList.size - 1 - insertIndex

            //下一个广告插入的位置的索引
            insertIndex += (loopInterVal + 1)
            // The index steps by interval + 1 because the ad just inserted takes up one slot.
            insertCount++
        }
    }

    /**
     * 首页商品列表广告的位置和内容处理
     *
     * 运营配置商品列表广告：3，5 --》 对应插入到商品列表的 3-1、5-1 的位置
     * 同时处理商品列表广告和黄金资源位广告
     */
    suspend fun rearrangeCommodityAd(
        commodityInfoList: MutableList<CommodityInfo>,
    ) {
        // Operate ads are inserted before program ads. Program ads therefore see a list that
        // already holds the operate ads, including its larger size when checking ranges.
        if (channelType != defaultChannel) return

        // 运营商品列表广告
        val operateList = CommodityUtils.getAdLocation(AdNode.INLIST.node)
        // 黄金资源位广告
        val programList = CommodityUtils.getAdLocation(AdConfigNode.INDEX_ITEM.programNode)

        // Failures are printed and swallowed, so a broken ad never fails the page load.
        try {
            // 插入运营商品列表广告
            addOperateAdToCommodityList(commodityInfoList, operateList)

            // 插入黄金资源位广告
            addProgramAdToCommodityList(commodityInfoList, programList)

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    suspend fun addProgramAdToCommodityList(
        commodityInfoList: MutableList<CommodityInfo>,
        programList: List<String>
    ) {
        try {
            // Locations have the form prefix_position. Only positions from totalItems up to
            // totalItems plus this page's size are kept, sorted ascending, so each later insert
            // index already counts the ads inserted before it.
            val startListIndex: Int = totalItems
            val endListIndex: Int = totalItems + commodityInfoList.size
            val programScopeInList: List<String> = programList
                .mapNotNull { location ->
                    val locIndex = location.substringAfterLast("_").toIntOrNull()
                    if (locIndex != null &&
                        (startListIndex until endListIndex).contains(locIndex)
                    ) {
                        location to locIndex
                    } else {
                        null
                    }
                }
                .sortedBy { it.second } // 按照索引值从小到大排序
                .map { it.first } // 获得所有排序后的字符串列表

            // One Taku ad is requested per in-range location. If fewer ads load, only the lowest
            // positions get one, paired by order.
            val takuPromotionAdList = getTakuBannerData(programScopeInList)

            val minSize = minOf(programScopeInList.size, takuPromotionAdList.size)
            val insertList = programScopeInList.take(minSize)

            // Example: totalItems 20, location ending _23 gives realIndex 23 - 20 - 1 = 2; a
            // position equal to totalItems gives -1 and is clamped to 0. Because forEachIndexed is
            // inline, the elvis return exits the whole method, but the earlier filter already
            // ensured every position parses.
            insertList.forEachIndexed { index, location ->
                    //取出广告在整个商品列表中的位置
                    val indexInList = location.substringAfterLast("_").toIntOrNull() ?: return
                    //取出需要插入的广告位index
                    var realIndex = indexInList - startListIndex - 1
                    realIndex = if (realIndex <= 0) 0 else realIndex
                    val adIndex = location.substringBeforeLast("_")
                    val getCommodity = CommodityUtils.getCommodityAd(
                        HomeModuleType.TYPE_INLIST_AD.moduleName!!,
                        adIndex,
                        AdConfigNode.INDEX_ITEM.programNode,
                        indexInList,
                        takuPromotionAdList[index]
                    )
                    getCommodity?.let { commodityInfoList.add(realIndex, it) }
                }
        }catch (exception :Exception) {
            exception.printStackTrace()
        }

    }

    fun addOperateAdToCommodityList(
        commodityInfoList: MutableList<CommodityInfo>,
        operateList: List<String>
    ) {
        try {
            val startListIndex: Int = totalItems
            val endListIndex: Int = totalItems + commodityInfoList.size
            val adInScopeInList: List<String> = operateList
                .mapNotNull { location ->
                    val locIndex = location.substringAfterLast("_").toIntOrNull()
                    if (locIndex != null &&
                        (startListIndex until endListIndex).contains(locIndex)
                    ) {
                        location to locIndex
                    } else {
                        null
                    }
                }
                .sortedBy { it.second } // 按照索引值从小到大排序
                .map { it.first } // 获得所有排序后的字符串列表

            // Same position mapping as the program ads (prefix_position, minus totalItems and
            // minus one, clamped at 0), except that no Taku ad is passed along.
            adInScopeInList.forEach { location ->
                //取出广告在整个商品列表中的位置
                val indexInList = location.substringAfterLast("_").toIntOrNull() ?: return
                //取出需要插入的广告位index
                var realIndex = indexInList - startListIndex - 1
                realIndex = if (realIndex <= 0) 0 else realIndex
                val adIndex = location.substringBeforeLast("_")
                val getCommodity = CommodityUtils.getCommodityAd(
                    HomeModuleType.TYPE_INLIST_AD.moduleName!!,
                    adIndex,
                    AdConfigNode.INDEX_ITEM.programNode,
                    indexInList
                )
                getCommodity?.let { commodityInfoList.add(realIndex, it) }
            }
        } catch (exception :Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * 异步请求 Taku 信息流广告
     */
    suspend fun getTakuBannerData(programList: List<String>): List<NativeAd> =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher. A null or blank adid, or no locations, returns an empty
            // list without loading anything.
            val adid =
                CampusAd.getAdid(programNode = AdConfigNode.INDEX_ITEM.programNode)

            // adid为空或为空串，不请求 Taku 广告
            if (adid.isNullOrBlank() || programList.isEmpty()) {
                return@withContext emptyList<NativeAd>()
            }

            // One load is started for each location, and all of them run concurrently within this
            // withContext scope.
            val deferredAds =
                (1..programList.size).map {
                    async {
                        return@async TakuFeedAdUtils.loadTakuAd(
                            AdProgramType.INLIST.type,
                            AdConfigNode.INDEX_ITEM.programNode
                        )
                    }
                }
            // Loads that return null are dropped, so the result can be shorter than programList;
            // an exception from any load propagates to the caller's catch.
            val adResults = deferredAds.awaitAll().filterNotNull()
            // Play counts are updated once per call, after all loads finish, whatever number of
            // ads came back.
            ProgramConfigUtils.updatePlayCounts(AdConfigNode.INDEX_ITEM.programNode)

            return@withContext adResults
        }

}
