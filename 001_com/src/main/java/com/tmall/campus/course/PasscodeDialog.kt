/*
 * Shows a dialog with a title, a passcode text field and up to two buttons, and reports what was
 * typed when either button is pressed. create stores the title and button labels in the arguments
 * bundle. initData reads them back into fields, and initView finds the views and applies those
 * fields through updateView, so the fields must be filled before initView runs or the labels stay
 * unset. A button press hands isAgree and the field text to the listener from
 * setOnDismissListener, then dismisses the dialog. Subclasses may override onAction and
 * updateView.
 */
package com.tmall.campus.course

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource

open class PasscodeDialog : BaseDialogFragment() {

    var title: String? = null
    var positiveContent: String? = null
    var negativeContent: String? = null
    lateinit var tvPositive: TextView
    lateinit var tvNegative: TextView
    /**
     * Receives whether the positive button was pressed and the typed text. The text is null only
     * when the field view was not found.
     */
    private var onDismissListener: ((isAgree: Boolean, passcode: String?) -> Unit)? = null
    var tvTitle: TextView? = null
    var etPasscode: EditText? = null

    /**
     * Returns this, so the call can be chained straight after create.
     */
    fun setOnDismissListener(onDismissListener: (isAgree: Boolean, passcode: String?) -> Unit): PasscodeDialog {
        this.onDismissListener = onDismissListener
        return this
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_passcode
    }

    /**
     * Turns off the window's own dimming and returns a translucent black drawable in its place. If
     * the dialog does not exist yet, the dimming step is skipped.
     */
    override fun getDialogBackground(): Drawable {
        dialog?.window?.run {
            setDimAmount(0.0f)
        }
        return ColorDrawable(Resource.getColor(com.tmall.campus.ui.R.color.translate_black_70))
    }

    override fun initView() {
        rootView.let {
            tvPositive = it.findViewById(R.id.tv_positive)
            tvNegative = it.findViewById(R.id.tv_negative)
            tvTitle = it.findViewById(R.id.tv_dialog_title)
            etPasscode = it.findViewById(R.id.et_dialog_content)
            tvTitle?.text = title
            updateView(title, positiveContent, negativeContent)
        }
        tvPositive.setOnClickListener { onAction(true) }
        tvNegative.setOnClickListener { onAction(false) }
    }

    override fun initData() {
        title = arguments?.getString(ARG_TITLE)
        positiveContent = arguments?.getString(ARG_POSITIVE)
        negativeContent = arguments?.getString(ARG_NEGATIVE)
    }

    override fun startWork() {
    }

    /**
     * The text is read before dismiss so the listener gets it while the view still exists. Both
     * buttons reach the same listener and are told apart only by isAgree.
     */
    open fun onAction(isAgree: Boolean) {
        val passcode = etPasscode?.text?.toString()
        onDismissListener?.invoke(isAgree, passcode)
        dismiss()
    }

    open fun updateView(
        title: String?,
        positiveBtnText: String?,
        negativeBtnText: String?,
    ) {
        // Null and empty values are treated the same: the matching view is hidden rather than
        // shown blank.
        if (title.isNullOrEmpty()) {
            tvTitle?.gone()
        } else {
            tvTitle?.visible()
            tvTitle?.setTextColor(Color.BLACK)
            tvTitle?.text = title
        }
        // The passcode field is made visible whatever labels were passed.
        etPasscode?.visible()
        if ((positiveBtnText != null) && (positiveBtnText.isNotEmpty())) {
            tvPositive.text = positiveBtnText
        } else {
            tvPositive.gone()
        }
        if ((negativeBtnText != null) && (negativeBtnText.isNotEmpty())) {
            tvNegative.text = negativeBtnText
        } else {
            tvNegative.gone()
        }
    }

    companion object {

        /**
         * These keys are shared by create and initData, and a key changed in only one place loses
         * that value.
         */
        const val ARG_TITLE = "title"
        const val ARG_POSITIVE = "positive_text"
        const val ARG_NEGATIVE = "negative_text"

        /**
         * Every parameter is optional and is stored as given, nulls included.
         */
        fun create(
            title: String? = null,
            positiveBtnText: String? = null,
            negativeBtnText: String? = null
        ): PasscodeDialog {
            return PasscodeDialog().apply {
                val bundle = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_POSITIVE, positiveBtnText)
                    putString(ARG_NEGATIVE, negativeBtnText)
                }
                arguments = bundle
            }
        }
    }

}
