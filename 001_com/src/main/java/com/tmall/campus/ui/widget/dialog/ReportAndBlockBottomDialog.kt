/*
 * Builds a two-action bottom sheet from the common bottom layout: the first row is a fixed report
 * entry, and the second row shows caller-supplied text with a block icon. Callers set the two
 * listeners and the second row's text on the instance. initView reads the text once when the view
 * is built, while the listeners are read only when a row is clicked. Each action row runs its
 * listener, if one is set, and then dismisses; cancel only dismisses.
 */
package com.tmall.campus.ui.widget.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.util.Resource

/**
 * 点击举报 onReportUserListener
 * 点击屏蔽 onBlockUserListener
 */
class ReportAndBlockBottomDialog : BaseBottomDialog() {

    var onReportUserListener: (() -> Unit)? = null
    var onBlockUserListener: (() -> Unit)? = null
    /**
     * Text for the second row. It must be set before initView runs, because later changes never
     * reach the TextView; if it stays null, the row shows no text.
     */
    private var tvSecondContent: String? = null

    /**
     * The listener setters may also be called after the view exists, because the click handlers
     * read the fields only at click time.
     */
    fun setOnReportListener(listener: (() -> Unit)?) {
        onReportUserListener = listener
    }

    fun setOnBlockListener(listener: (() -> Unit)?) {
        onBlockUserListener = listener
    }

    fun setSecondTextContent(content: String) {
        tvSecondContent = content
    }

    companion object {

        fun newInstance(): ReportAndBlockBottomDialog {
            return ReportAndBlockBottomDialog()
        }
    }

    override fun initData() {}

    /**
     * @desc 实现这个方法来指定对话框的布局资源
     * @return 对话框视图布局ID
     */
    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_common_bottom
    }

    /**
     * @desc 初始化视图
     * @param view 视图,根视图，可以通过findViewById查找其他视图
     */
    override fun initView(view: View) {

        val clFirstItem: ConstraintLayout = view.findViewById(R.id.cl_first_item)
        val ivFirstItem: ImageView = view.findViewById(R.id.iv_first_item)
        val tvFirstItem: TextView = view.findViewById(R.id.tv_first_item)

        val clSecondItem: ConstraintLayout = view.findViewById(R.id.cl_second_item)
        val ivSecondItem: ImageView = view.findViewById(R.id.iv_second_item)
        val tvSecondItem: TextView = view.findViewById(R.id.tv_second_item)

        val clCancel: ConstraintLayout = view.findViewById(R.id.cl_cancel)

        ivFirstItem.setImageResource(R.drawable.ic_warn)
        tvFirstItem.text = Resource.getString(R.string.dialog_report_title)
        tvFirstItem.setTextColor(Resource.getColor(R.color.color_191919))
        clFirstItem.visible()

        ivSecondItem.setImageResource(R.drawable.ic_block_user)
        tvSecondItem.text = tvSecondContent
        tvSecondItem.setTextColor(Resource.getColor(R.color.color_191919))
        clSecondItem.visible()

        clCancel.setOnThrottleClickListener { dismiss() }
        clFirstItem.setOnThrottleClickListener {
            // The listener runs before dismiss, and a null listener leaves the row acting as a
            // plain close.
            onReportUserListener?.invoke()
            dismiss()
        }
        clSecondItem.setOnThrottleClickListener {
            onBlockUserListener?.invoke()
            dismiss()
        }
    }
}
