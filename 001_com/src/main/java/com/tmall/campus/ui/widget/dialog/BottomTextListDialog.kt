/*
 * Bottom sheet offering a list of text choices plus an optional cancel row. The strings travel
 * through the argument bundle from newInstance to initData. initView inflates one row per string,
 * and tapping a row reports that string through onClick and closes the sheet. haveCancel and
 * onClick are plain fields, so they must be set before initView runs.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

class BottomTextListDialog : BaseBottomDialog() {

    private lateinit var list: ArrayList<String>

    var onClick: ((String) -> Unit)? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_bottom_list
    }

    override fun initData() {
        arguments?.run {
            // If the bundle has no list entry, this gives an empty list and no rows are added.
            list = getStringArrayList(ARG_LIST) ?: arrayListOf()
        }
    }

    private lateinit var tvCancel: TextView
    var haveCancel = true

    override fun initView(view: View) {
        tvCancel = view.findViewById(R.id.tv_cancel)
        if (haveCancel) tvCancel.visible() else tvCancel.gone()
        if (view is ViewGroup) {
            // Rows are added only when the root is a ViewGroup. Each row goes in at index 0, so
            // walking the list backwards keeps the original order ahead of the layout's own
            // children. For [A, B], B is inserted first and A then lands before it, giving A, B
            // and then the existing children.
            list.reversed().forEach { item ->
                val tv = layoutInflater.inflate(
                    R.layout.item_bottom_text, view, false
                ) as TextView
                tv.text = item
                tv.setOnThrottleClickListener {
                    onClick?.invoke(item)
                    dismiss()
                }
                view.addView(tv, 0, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
        }
        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
    }

    /**
     * Touching outside the sheet is allowed to close it.
     */
    override fun canCancelableOutside(): Boolean {
        return true
    }

    companion object {
        const val ARG_LIST = "list"

        fun newInstance(list: ArrayList<String>): BottomTextListDialog {
            return BottomTextListDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_LIST, list)
                }
            }
        }
    }
}
