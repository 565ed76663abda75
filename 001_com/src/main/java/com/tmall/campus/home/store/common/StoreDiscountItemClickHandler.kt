/*
 * Runs on a tap of a store discount item, forwarding its jump URL through the adapter and then
 * logging the tap under the store module.
 */
package com.tmall.campus.home.store.common

import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import campus.base.core.ui.utils.TrackParams
import campus.base.core.analytics.ExposureTracker

class StoreDiscountItemClickHandler(
    private val storeInfo: StoreOperateResourceCode.StoreOperateInfo,
    private val position: Int,
    private val adapter: StoreOperateAdapter
)
    : () -> Unit {
    override fun invoke() {
        // Either null, the URL or the listener, skips navigation but not the tracking step.
        storeInfo.jumpUrl?.let {
            adapter.jumpUrlListener?.invoke(it)
        }
        // Tracking params come from the position and storeInfo fixed when this handler was made.
        ExposureTracker.instance.track("Page_Home", BlockEnum.STOREMODULE.block, TrackParams.instance.create(position, storeInfo))
    }
}
