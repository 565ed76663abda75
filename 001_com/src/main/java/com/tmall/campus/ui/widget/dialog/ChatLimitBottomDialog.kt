/*
 * Non-cancelable bottom sheet showing an icon, a title, a message and one action button.
 * newInstance assigns the four values directly to fields, not to the argument bundle, and initView
 * copies them into the layout's views. The close icon dismisses the sheet. The action area only
 * calls the listener from setOnJumpClickListener and does not dismiss.
 */
package com.tmall.campus.ui.widget.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener

class ChatLimitBottomDialog : BaseBottomDialog() {
    private var title: String? = null

    private var icon: Int? = null

    private var content: CharSequence? = null

    private var btn: String? = null

    private var onItemClickListener: (() -> Unit)? = null

    companion object {
        fun newInstance(title: String, content: CharSequence, icon: Int, btn: String): ChatLimitBottomDialog {
            return ChatLimitBottomDialog().apply {
                this.title = title
                this.content = content
                this.icon = icon
                this.btn = btn
            }
        }
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_chat_limit
    }

    /**
     * Outside touches are ignored, which leaves the close icon as the sheet's own way out.
     */
    override fun canCancelableOutside(): Boolean {
        return false
    }

    override fun initData() {}

    override fun initView(view: View) {

        val ivHeader: ImageView = view.findViewById(R.id.iv_header)

        val ivClose: ImageView = view.findViewById(R.id.iv_close)

        val tvTitle: TextView = view.findViewById(R.id.tv_title)

        val tvContent: TextView = view.findViewById(R.id.tv_content)

        val tvAuthentication: TextView = view.findViewById(R.id.tv_authentication)

        val clAuthentication: ConstraintLayout = view.findViewById(R.id.cl_authentication)

        // With no icon given, the header keeps whatever image the layout supplies.
        icon?.let {
            ivHeader.setImageResource(it)
        }
        tvTitle.text = title
        tvContent.text= content
        tvAuthentication.text = btn

        ivClose.setOnThrottleClickListener {
            dismiss()
        }

        clAuthentication.setOnThrottleClickListener {
            onItemClickListener?.invoke()
        }
    }

    /**
     * 设置跳转/认证/查看等按钮点击
     */
    fun setOnJumpClickListener(listener: (() -> Unit)?) {
        // Passing null removes the handler, so taps on the action area then do nothing.
        onItemClickListener = listener
    }
}
