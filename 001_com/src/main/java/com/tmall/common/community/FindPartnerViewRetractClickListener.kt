/*
 * Retracts a pinned post on tap. It logs the close-top click when a page name exists, notifies the
 * view's retract callback, then records the id in TopPostRetractManager.
 */
package com.tmall.common.community

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.widget.community.TopPostRetractManager

import com.tmall.campus.ui.bean.PostInfo

internal class FindPartnerViewRetractClickListener(
    private val data: PostInfo, private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        // Inside run, this is the post id; if the id is null, nothing happens.
        data.id?.run {
            view.pageName?.let {
                Logger.viewClick(it, BlockEnum.COMMUNITY_ITEM_CLOSE_TOP.block)
            }
            view.onTopRetractListener?.invoke(this)
            TopPostRetractManager.addRetractPost(this)
        }
    }
}
