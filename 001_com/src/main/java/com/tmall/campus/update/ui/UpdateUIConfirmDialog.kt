/*
 * Update prompt dialog built on NormalConfirmDialog. newInstance packs the texts, the force flag
 * and the tips into the arguments Bundle. initData copies them into the base fields and local
 * state, and initView wires the close, positive and negative buttons from that state. Because
 * initView reads isForceUpdate and subTips, it relies on initData having filled them first.
 */
package com.tmall.campus.update.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.update.R

class UpdateUIConfirmDialog : NormalConfirmDialog() {

    companion object {
        /**
         * Only plain values go into the Bundle, so confirmListener and cancelListener must be set
         * on the returned instance.
         */
        fun newInstance(
            title: String?,
            content: String?,
            positiveText: String?,
            negativeText: String?,
            isForceUpdate: Boolean = false,
            tips: String? = null
        ): UpdateUIConfirmDialog {
            return UpdateUIConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_CONTENT, content)
                    putString(ARG_POSITIVE, positiveText)
                    putString(ARG_NEGATIVE, negativeText)
                    putBoolean(ARG_FORCE_UPDATE, isForceUpdate)
                    putString(ARG_TIPS, tips)
                }
            }
        }

        private const val ARG_TITLE = "title"
        private const val ARG_CONTENT = "content"
        private const val ARG_NEGATIVE = "negative_text"
        private const val ARG_POSITIVE = "positive_text"
        private const val ARG_FORCE_UPDATE = "forceUpdate"
        private const val ARG_TIPS = "tips"
    }

    private var isForceUpdate = false

    private var subTips: String? = null

    /**
     * Null unless the caller assigns it, in which case a click does nothing.
     */
    var confirmListener: (() -> Unit)? = null

    var cancelListener: (() -> Unit)? = null

    override fun initData() {
        super.initData()
        title = arguments?.getString(ARG_TITLE)
        content = arguments?.getString(ARG_CONTENT)
        negativeContent = arguments?.getString(ARG_NEGATIVE)
        positiveContent = arguments?.getString(ARG_POSITIVE)
        // A missing Bundle or key gives false, so the dialog then defaults to the optional-update
        // layout.
        isForceUpdate = arguments?.getBoolean(ARG_FORCE_UPDATE) ?: false
        subTips = arguments?.getString(ARG_TIPS)
    }

    override fun initView() {
        super.initView()

        val closeBtn = rootView.findViewById<ImageView>(R.id.close_btn)
        // This dismiss handler stays only for forced updates, where the button is hidden anyway.
        // Otherwise it is replaced at 187 by one that only calls cancelListener.
        closeBtn.setOnClickListener {
            dismiss()
        }
        val tipsTv = rootView.findViewById<TextView>(R.id.tips_tv)
        // A null or empty tips string hides the tips line.
        if (subTips.isNullOrEmpty()) {
            tipsTv.gone()
        } else {
            tipsTv.text = subTips
            tipsTv.visible()
        }
        // This handler only calls confirmListener and does not dismiss the dialog itself.
        tvPositive.setOnClickListener {
            confirmListener?.invoke()
        }
        // For example, with isForceUpdate true the negative and close buttons are hidden, so only
        // the positive button and confirmListener remain reachable.
        if (isForceUpdate) {
            tvNegative.gone()
            closeBtn.gone()
        } else {
            tvNegative.setOnClickListener {
                cancelListener?.invoke()
            }
            closeBtn.setOnClickListener {
                cancelListener?.invoke()
            }
        }
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_update

}
