/*
 * Builds a cached, paged stream of commodity cards and holds UI state fed by it: whether the first
 * page is empty, and a total card count. Every paging source the pager creates gets the page id
 * chosen at call time, the filters, the total-count flow and the view model scope.
 */
package com.tmall.campus.home.commodity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.utils.AppInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CommodityViewModel : ViewModel() {

    /**
     * 第一页是否为空
     */
    val isFirstPageEmpty = MutableLiveData<Boolean>()

    /**
     * 商品业务可以更新卡片总数
     */
    private val _totalItemsFlow = MutableStateFlow(0)

    /**
     * 卡片总数
     */
    val totalItemsFlow: StateFlow<Int> = _totalItemsFlow.asStateFlow()

    fun setTotalItems(count: Int) {
        _totalItemsFlow.value = count
    }

    /**
     * The review id wins whenever the latest published version equals the running app version;
     * otherwise env 0 selects the online id and any other env the pre-release id.
     */
    val loadPageId: String
        get() = if (VersionManager.latestVersionInfo.value == AppInfo.appVersionName) {
            REVIEW_LOAD_PAGE_ID
        } else if (AppInfo.env == 0) {
            ONLINE_LOAD_PAGE_ID
        } else {
            PRE_LOAD_PAGE_ID
        }

    /**
     * 加载分页商品列表
     * @param channelType 频道type
     * @param searchKeyword 搜索关键词
     */
    fun loadCommodityFlow(
        channelType: String? = null,
        searchKeyword: String? = null,
    ): Flow<PagingData<CommodityInfo>> {
        // Read once, so every paging source made on refresh reuses this id even if the version or
        // env changes later.
        val pageId = loadPageId
        return Pager(
            config = PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE),
            pagingSourceFactory = {
                CommodityPagingSource(pageId, channelType, searchKeyword, totalItemsFlow, viewModelScope).apply {
                    // Setting LiveData.value must happen on the main thread, so the listener has
                    // to be called there.
                    setPageSizeListener { isFirstPageEmpty.value = it }
                }
            }
        )
            .flow
            .cachedIn(viewModelScope)
    }

    companion object {
        /**
         * 预发环境商品加载 pageId
         */
        const val PRE_LOAD_PAGE_ID = "893009"

        /**
         * 线上环境商品加载 pageId
         */
        const val ONLINE_LOAD_PAGE_ID = "898001"

        /**
         * 审核版本商品加载 pageId
         */
        const val REVIEW_LOAD_PAGE_ID = "904002"

        /**
         * 每次加载的商品列表大小
         */
        const val PAGE_SIZE = 24
    }
}
