/*
 * Shows the send-flower dialog for a post, with the DZ_POST business type, from the given
 * activity. On a success result the view is flagged, so its next flower-rank update waits two
 * seconds before refreshing.
 */
package com.tmall.common.community

import androidx.fragment.app.FragmentActivity

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

internal class FindPartnerViewSendFlowerAction(
    private val bizId: String,
    private val id: String,
    private val activity: FragmentActivity,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        SendFlowerDialog.newInstance(
            FlowerBizType.DZ_POST.type, bizId, id
        ) { booleanValue, _ ->
            // 标记当前view发送了花
            if (booleanValue) {
                view.thisViewSendFlower = true
            }
        }.show(activity.supportFragmentManager, null)
    }
}
