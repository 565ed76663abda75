/*
 * Shows a confirm dialog fragment whose title, body and two button labels travel in its arguments
 * bundle. create stores them, initData reads them back into fields, and initView binds the views
 * and passes those fields to updateView, which hides any part whose value is null or empty.
 * Tapping either button goes through onAction, which reports the choice to the listener given to
 * setOnDismissListener and then dismisses. Subclasses can override onAction and updateView to
 * change this flow.
 */
package com.tmall.campus.ui.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.TextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

open class ConfirmDialog : BaseDialogFragment() {

    /**
     * Receives true for the positive button and false for the negative one, before the dialog is
     * dismissed; while it is null, a tap only dismisses.
     */
    private var onDismissListener: ((out: Boolean) -> Unit)? = null
    fun setOnDismissListener(onDismissListener: (out: Boolean) -> Unit) = apply {
        this.onDismissListener = onDismissListener
    }

    /**
     * Both are lateinit, so calling updateView before initView has assigned them throws; the title
     * and content views are nullable and always reached through ?.
     */
    lateinit var tvPositive: TextView
    lateinit var tvNegative: TextView
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    override fun getDialogLayoutId(): Int = R.layout.dialog_base_confirm

    var title: String? = null
    var content: String? = null
    var positiveContent: String? = null
    var negativeContent: String? = null

    override fun initData() {
        title = arguments?.getString(ARG_TITLE)
        content = arguments?.getString(ARG_CONTENT)
        positiveContent = arguments?.getString(ARG_POSITIVE)
        negativeContent = arguments?.getString(ARG_NEGATIVE)
    }

    /**
     * Reads the fields filled by initData, so that step has to have run first; otherwise every
     * value is null and every part starts hidden.
     */
    override fun initView() {
        val root = rootView
        tvPositive = root.findViewById(R.id.tv_positive)
        tvNegative = root.findViewById(R.id.tv_negative)
        tvTitle = root.findViewById(R.id.tv_dialog_title)
        tvContent = root.findViewById(R.id.tv_dialog_content)
        tvTitle?.text = title

        updateView(
            title = title,
            content = content,
            positiveBtnText = positiveContent,
            negativeBtnText = negativeContent
        )

        tvPositive.setOnClickListener { onAction(true) }
        tvNegative.setOnClickListener { onAction(false) }
    }

    override fun startWork() {}


    companion object {
        const val ARG_TITLE = "title"
        const val ARG_CONTENT = "content"
        const val ARG_POSITIVE = "positive_text"
        const val ARG_NEGATIVE = "negative_text"

        /**
         * A null argument is stored as null and read back as null, which hides that view; for
         * example, create(content = "x") shows only the body, with both buttons hidden.
         */
        fun create(
            title: String? = null,
            content: String? = null,
            positiveBtnText: String? = null,
            negativeBtnText: String? = null,
        ): ConfirmDialog {
            val dialog = ConfirmDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_CONTENT, content)
                putString(ARG_POSITIVE, positiveBtnText)
                putString(ARG_NEGATIVE, negativeBtnText)
            }
            return dialog
        }
    }

    /**
     * The listener runs before dismiss(); an override that does not call super skips both.
     */
    open fun onAction(isAgree: Boolean) {
        onDismissListener?.invoke(isAgree)
        dismiss()
    }


    open fun updateView(
        title: String?,
        content: String?,
        positiveBtnText: String?,
        negativeBtnText: String?
    ) {
        // Title and content are set visible again when they have text, so a later call can switch
        // them back on after an earlier call hid them.
        if (title.isNullOrEmpty()) {
            tvTitle?.gone()
        } else {
            tvTitle?.visible()
            tvTitle?.setTextColor(Color.BLACK)
            tvTitle?.text = title
        }
        if (content.isNullOrEmpty()) {
            tvContent?.gone()
        } else {
            tvContent?.visible()
            tvContent?.text = content
        }
        // A missing or empty label hides the button instead of leaving the layout's own text.
        if (!positiveBtnText.isNullOrEmpty() && positiveBtnText.isNotEmpty()) {
            tvPositive.text = positiveBtnText
        } else {
            tvPositive.gone()
        }
        if (!negativeBtnText.isNullOrEmpty() && negativeBtnText.isNotEmpty()) {
            tvNegative.text = negativeBtnText
        } else {
            tvNegative.gone()
        }
    }

    /**
     * The window dim is set to zero, so the darkening comes only from this translucent colour
     * drawable; when no dialog exists yet, the ?. chain skips the dim call.
     */
    override fun getDialogBackground(): Drawable {
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Resource.getColor(R.color.translate_black_70))
    }

}
