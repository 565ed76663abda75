/*
 * When invoked, opens a send-flower bottom dialog of the DZ_POST biz type, passing bizId and id
 * through. The dialog is shown with the given activity's fragment manager and no tag, and its
 * result goes to a SendFlowerResultCallback bound to the same view.
 */
package com.tmall.campus.ui.widget.community

import androidx.fragment.app.FragmentActivity
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

class SendFlowerDialogAction(
        private val bizId: String,
        private val id: String,
        private val activity: FragmentActivity,
        private val view: FindPartnerView
) : Function0<Unit> {
    override fun invoke() {
        val dialog: BaseBottomDialog = SendFlowerDialog.newInstance(FlowerBizType.DZ_POST.type, bizId, id, SendFlowerResultCallback(view))
        dialog.show(activity.supportFragmentManager, null)
    }
}
