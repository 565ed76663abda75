/*
 * A bottom sheet telling the user their credentials have expired, reusing the chat-limit layout
 * with a fixed image and fixed strings. It takes no arguments, so newInstance only constructs it
 * and initData does nothing. The close icon dismisses the sheet. Tapping the action area runs only
 * the listener set by setOnJumpClickListener and does not dismiss.
 */
package com.tmall.campus.ui.widget.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.util.Resource

/**
 * 凭证已过期弹窗
 */
class AuthenticationExpiredBottomDialog : BaseBottomDialog() {

    private var onItemClickListener: (() -> Unit)? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_chat_limit
    }

    override fun initView(view: View) {
        val ivHeader = view.findViewById<ImageView>(R.id.iv_header)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvAuthentication = view.findViewById<TextView>(R.id.tv_authentication)
        val clAuthentication = view.findViewById<ConstraintLayout>(R.id.cl_authentication)

        ivHeader.setImageResource(R.drawable.ic_guide_authentication)

        tvTitle.text = Resource.getString(R.string.authentication_expired_title)
        tvContent.text = Resource.getString(R.string.authentication_expired_content)
        // The action label is the customer-service string, not an authentication one.
        tvAuthentication.text = Resource.getString(R.string.customer_service)

        ivClose.setOnThrottleClickListener {
            dismiss()
        }

        // Unlike the close icon, this tap does not dismiss, so the listener must close the sheet
        // if needed. With no listener set, the tap does nothing.
        clAuthentication.setOnThrottleClickListener {
            onItemClickListener?.invoke()
        }
    }

    override fun initData() {

    }

    companion object {
        fun newInstance(): AuthenticationExpiredBottomDialog {
            return AuthenticationExpiredBottomDialog()
        }
    }

    /**
     * The click lambda reads this field when tapped, so the listener can be set before or after
     * the sheet is shown.
     */
    fun setOnJumpClickListener(listener: (() -> Unit)?) {
        onItemClickListener = listener
    }
}
