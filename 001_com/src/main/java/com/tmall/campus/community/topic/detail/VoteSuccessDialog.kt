/*
 * A confirmation dialog with two buttons. The negative button only dismisses. The positive button
 * first invokes onInviteUserClick and then dismisses.
 */
package com.tmall.campus.community.topic.detail

import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener

class VoteSuccessDialog: BaseDialogFragment() {

    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    /**
     * The host sets this after newInstance; if it is left null, the positive button only closes
     * the dialog.
     */
    var onInviteUserClick: (() -> Unit)? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_vote_success
    }

    override fun initView() {
        rootView.apply {
            tvCancel = findViewById(R.id.tv_negative)
            tvConfirm = findViewById(R.id.tv_positive)
            tvCancel.setOnThrottleClickListener {
                dismiss()
            }
            tvConfirm.setOnThrottleClickListener {
                onInviteUserClick?.invoke()
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance(): VoteSuccessDialog {
            return VoteSuccessDialog()
        }
    }

}
