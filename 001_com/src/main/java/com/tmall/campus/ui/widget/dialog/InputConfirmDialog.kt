/*
 * A confirmation dialog with a text field. newInstance packs the title, hint, default text, an
 * optional input type and the button labels into the arguments bundle. initData reads the
 * input-specific keys back, and initView binds the views, hiding the title or negative button when
 * its text is empty. Tapping the positive button passes the trimmed input to the listener
 * registered through setOnInputConfirmListener, then dismisses.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource

/**
 * 二次确认弹窗（带输入框）
 */
class InputConfirmDialog : ConfirmDialog() {

    private lateinit var etInput: EditText
    private var hint: String? = null
    private var defaultValue: String? = null
    private var inputType: Int? = null

    /**
     * 输入内容确认监听
     */
    private var onInputConfirmListener: ((String) -> Unit)? = null

    override fun onStart() {
        super.onStart()
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the field stays
        // visible. This is set in onStart because the dialog window exists by then.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun getDialogLayoutId() = R.layout.dialog_input_confirm

    override fun initData() {
        super.initData()
        hint = arguments?.getString("hint")
        defaultValue = arguments?.getString("default_value")
        // The -1 marks an absent key. When newInstance got a null inputType it stores nothing, so
        // getInt returns -1, inputType stays null, and the layout's own input type is kept.
        inputType = arguments?.getInt("input_type", -1)?.takeIf { it != -1 }
    }

    override fun initView() {
        val rootView = this.rootView
        tvPositive = rootView.findViewById(R.id.tv_positive)
        tvNegative = rootView.findViewById(R.id.tv_negative)
        tvTitle = rootView.findViewById(R.id.tv_dialog_title)
        etInput = rootView.findViewById(R.id.et_dialog_input)

        if (title.isNullOrEmpty()) {
            tvTitle?.gone()
        } else {
            tvTitle?.text = title
        }

        hint?.let {
            etInput.hint = it
        }

        inputType?.let {
            etInput.inputType = it
        }

        defaultValue?.let {
            etInput.setText(it)
            // This puts the cursor after the prefilled text. For "abc" it goes to position 3.
            etInput.setSelection(it.length)
        }

        // A null or empty positive label keeps the text defined in the layout.
        positiveContent?.takeIf { it.isNotEmpty() }?.let {
            tvPositive.text = it
        }

        if (negativeContent.isNullOrEmpty()) {
            tvNegative.gone()
        } else {
            tvNegative.text = negativeContent
        }

        tvPositive.setOnClickListener {
            // Surrounding whitespace is dropped, so "  a b " is delivered as "a b". With no
            // listener the dialog only closes.
            onInputConfirmListener?.invoke(etInput.text.toString().trim())
            dismiss()
        }
        tvNegative.setOnClickListener {
            dismiss()
        }
    }

    /**
     * This returns the dialog itself so it can be chained after newInstance.
     */
    fun setOnInputConfirmListener(listener: (String) -> Unit): InputConfirmDialog {
        this.onInputConfirmListener = listener
        return this
    }

    companion object {

        fun newInstance(
            title: String? = null,
            hint: String? = null,
            defaultValue: String? = null,
            inputType: Int? = null,
            positiveBtnText: String = Resource.getString(R.string.confirm),
            negativeBtnText: String? = Resource.getString(R.string.cancel)
        ): InputConfirmDialog {
            val args = Bundle()
            args.putString("title", title)
            args.putString("hint", hint)
            args.putString("default_value", defaultValue)
            // The key is written only for a non-null type, which is what lets initData's -1
            // default mean "not given".
            inputType?.let {
                args.putInt("input_type", it)
            }
            args.putString("positive_text", positiveBtnText)
            args.putString("negative_text", negativeBtnText)

            val confirmDialog = InputConfirmDialog()
            confirmDialog.arguments = args
            return confirmDialog
        }

    }
}
