/*
 * Keeps one process-wide list of removed commodities and hides them from paged lists. remove
 * appends to the state flow. bindPaging combines each paging emission with the latest removal
 * list, filters it, and submits the result to the adapter.
 */
package com.tmall.campus.home.commodity.manager

import androidx.paging.PagingData
import androidx.paging.filter
import com.tmall.campus.home.commodity.adapter.CommodityAdapter
import com.tmall.campus.home.commodity.bean.CommodityInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

object PagingManager {

    @JvmField
    val removeItemFlow = MutableStateFlow<List<CommodityInfo>>(emptyList())

    val removedItemsFlow: Flow<List<CommodityInfo>>
        get() = removeItemFlow

    // Submits the paging data to the adapter with every removed item filtered out.
    suspend fun bindPaging(
        adapter: CommodityAdapter,
        pagingDataFlow: Flow<PagingData<CommodityInfo>>
    ) {
        // Combine re-runs on either flow. collectLatest cancels a pending submitData once newer
        // data arrives.
        pagingDataFlow.combine(removedItemsFlow) { pagingData, removedItems ->
            pagingData.filter { !removedItems.contains(it) }
        }.collectLatest { pagingData ->
            adapter.submitData(pagingData)
        }
    }

    fun remove(item: CommodityInfo?) {
        item ?: return
        // A new copy is assigned because StateFlow emits only when the value is not equal.
        // Duplicates, matched by equals, are ignored.
        val list = removeItemFlow.value.toMutableList()
        if (!list.contains(item)) {
            list.add(item)
            removeItemFlow.value = list
        }
    }
}
