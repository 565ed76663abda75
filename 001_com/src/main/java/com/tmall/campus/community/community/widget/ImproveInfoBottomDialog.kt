/*
 * A bottom dialog asking the user to complete their personal information. initView wires two
 * controls from the layout: the improve area logs a click, opens the edit-info web page with this
 * dialog as host, then dismisses, and the close icon only dismisses. initData does nothing, and
 * newInstance builds the dialog without arguments.
 */
package com.tmall.campus.community.community.widget

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.community.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener

class ImproveInfoBottomDialog : BaseBottomDialog() {

    companion object {
        fun newInstance(): ImproveInfoBottomDialog {
            return ImproveInfoBottomDialog()
        }
    }

    private lateinit var btnImprove: ConstraintLayout
    private lateinit var ivClose: ImageView


    override fun getDialogLayoutId() = R.layout.dialog_improve_info

    override fun initView(view: View) {
        btnImprove = view.findViewById(R.id.cl_improve)
        ivClose = view.findViewById(R.id.iv_close)
        btnImprove.setOnThrottleClickListener {
            openPersonalInfoWebPage()
        }

        ivClose.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun initData() {

    }

    fun openPersonalInfoWebPage() {
        // The click is logged before navigation, so it is recorded even if opening the page fails.
        Logger.viewClick("Page_zdz_homepage", BlockEnum.POST_IMPROVE_INFO_DIALOG.block)
        openWebViewUrl(this, LocalUrlConfig.STUDENT_EDIT_INFO_URL)
        // Dismissing after opening the page keeps the dialog from still showing when the user
        // comes back.
        dismiss()
    }
}
