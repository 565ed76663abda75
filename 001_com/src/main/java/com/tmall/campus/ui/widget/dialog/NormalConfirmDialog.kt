/*
 * Adds a two-button confirm dialog on top of ConfirmDialog. newInstance stores the texts in
 * arguments, and initData copies them into the parent's fields. initView then styles the title and
 * the content and hides the negative button when its text is null or empty. Callers may set the
 * content gravity and color. Gravity is applied at once if the view exists and again in initView,
 * while color is read only in initView.
 */
package com.tmall.campus.ui.widget.dialog

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.annotation.ColorRes

import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource

/**
 * description：双按钮通用弹窗
 */
open class NormalConfirmDialog : ConfirmDialog() {
    /**
     * Null falls back to color_999999 in initView.
     */
    @ColorRes
    private var contentColor: Int? = null
    private var gravity: Int? = null
    /**
     * tvContent can be null before the view is built; the stored value is reapplied in initView.
     */
    fun setContentGravity(gravity: Int){
        this.gravity = gravity
        this.tvContent?.gravity = gravity
    }

    /**
     * Only stored here, so it takes effect only if called before initView runs.
     */
    fun setContentColor(@ColorRes color: Int) {
        this.contentColor = color
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_CONTENT = "content"
        const val ARG_POSITIVE = "positive_text"
        const val ARG_NEGATIVE = "negative_text"

        /**
         * Passing null or an empty negativeBtnText leaves a single positive button.
         */
        fun newInstance(
            title: String? = null,
            content: String? = null,
            positiveBtnText: String = Resource.getString(R.string.dialog_confirm),
            negativeBtnText: String? = Resource.getString(R.string.dialog_cancel)
        ) =
            NormalConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_CONTENT, content)
                    putString(ARG_POSITIVE, positiveBtnText)
                    putString(ARG_NEGATIVE, negativeBtnText)
                }
            }
    }

    override fun initData() {
        super.initData()
        title = arguments?.getString(ARG_TITLE)
        content = arguments?.getString(ARG_CONTENT)
        negativeContent = arguments?.getString(ARG_NEGATIVE)
        positiveContent = arguments?.getString(ARG_POSITIVE)
    }

    override fun initView() {
        super.initView()
        this.tvTitle?.textSize = 16f
        this.tvContent?.setTextColor(Resource.getColor(contentColor ?: R.color.color_999999))
        this.gravity?.let {
            this.tvContent?.gravity = it
        }
        if (negativeContent.isNullOrEmpty()) {
            tvNegative.gone()
        }
    }

    /**
     * Dimming is set to zero so that only the returned translucent drawable shades the screen.
     */
    override fun getDialogBackground(): Drawable {
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Resource.getColor(R.color.translate_black_70))
    }

}
