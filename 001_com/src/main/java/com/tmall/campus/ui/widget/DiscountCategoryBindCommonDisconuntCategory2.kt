/*
 * Runs as a click callback: hands the store item's jumpUrl to the adapter's item click listener,
 * and is a no-op if either is null.
 */
package com.tmall.campus.ui.widget

import com.tmall.campus.ui.bean.StoreOperateResourceCode

class DiscountCategoryBindCommonDisconuntCategory2(
    private val storeInfo: StoreOperateResourceCode.StoreOperateInfo,
    private val adapter: StoreOperateAdapter,
) : () -> Unit {
    override fun invoke() {
        storeInfo.jumpUrl?.let { adapter.onItemClickListener?.invoke(it) }
    }
}
