/*
 * Click action bound to one category item of a CommunityTypeView. Invoking it moves the parent's
 * selection to this item, records a click event and then calls the parent's onCategoryClick. Only
 * after that does it update lastSelectPosition and selectedView.
 */
package com.tmall.campus.community.community.widget

import android.view.View

import com.tmall.campus.ui.bean.FindPartnerResourceCode.CategoryInfo
import com.tmall.campus.ui.enums.BlockEnum

import lib.campus.common.track.TrackUtils
import lib.campus.common.ui.util.CategoryTrackParams

/**
 * item点击回调
 */
class CommunityTypeViewItemClick(
    private val parent: CommunityTypeView,
    private val position: Int,
    private val child: View,
    private val data: CategoryInfo
) : () -> Unit {

    /**
     * During the onCategoryClick callback, lastSelectPosition and selectedView still describe the
     * previous selection, because they are updated last.
     */
    override fun invoke() {
        parent.curSelectPosition = position
        // 如果点击非上次选中项，清除上次的选中项
        if (parent.curSelectPosition != parent.lastSelectPosition) {
            parent.deselectView()
        }
        // Clicking the already selected item skips the deselect step and simply reapplies the
        // selected look.
        parent.setItemSelected(true, child)
        TrackUtils.trackClick(
            "Page_zdz_homepage",
            BlockEnum.COMMUNITY_TYPE.block,
            CategoryTrackParams.create(position, data)
        )
        parent.onCategoryClick?.invoke(data, parent.curSelectPosition)
        parent.lastSelectPosition = parent.curSelectPosition
        parent.selectedView = child
    }
}
