/*
 * Shows a dialog for editing a short text. It puts initialContent into the edit box with the
 * cursor at the end, and a counter tracks the typed length as the user edits. Confirm passes the
 * current text to onDismissListener and then dismisses. Cancel dismisses without calling it. Both
 * properties are read inside initView, so callers must set them before the dialog's views are
 * created.
 */
package com.tmall.campus.bill.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.tmall.campus.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener

class InputEditContentDialog : BaseDialogFragment() {

    private lateinit var etContent: EditText
    private lateinit var tvCounter: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    /**
     * Called only from the confirm button, with the edited text; the cancel button never calls it.
     */
    var onDismissListener: ((String) -> Unit)? = null
    var initialContent: String = ""

    override fun getDialogLayoutId(): Int = R.layout.dialog_input_edit_content

    override fun initView() {
        super.initView()
        val root = rootView

        etContent = root.findViewById(R.id.et_content)
        tvCounter = root.findViewById(R.id.tv_counter)

        if (initialContent.isNotEmpty()) {
            etContent.setText(initialContent)
            etContent.setSelection(initialContent.length)
        }
        // The counter is set here first so it is right before any edit happens. For example, empty
        // content shows "0/50"; after that the watcher keeps it in step with each change.
        updateCounter(initialContent.length)

        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateCounter(s?.length ?: 0)
            }
        })

        tvCancel = root.findViewById(R.id.tv_negative)
        tvConfirm = root.findViewById(R.id.tv_positive)

        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
        tvConfirm.setOnThrottleClickListener {
            onDismissListener?.invoke(etContent.text.toString())
            dismiss()
        }
    }

    private fun updateCounter(length: Int) {
        // Only displays the count against a fixed 50. For example, 12 characters shows "12/50";
        // nothing here shortens the text.
        tvCounter.text = "$length/50"
    }
}
