/*
 * Collects a password in a dialog and passes the text to onDismissListener when either button is
 * pressed. Confirm sends the field's contents and cancel sends an empty string; both then dismiss.
 */
package com.tmall.campus.profile.ui

import android.widget.EditText
import android.widget.TextView
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener

class InputOnlinePswdDialog : BaseDialogFragment() {

    /**
     * Both buttons pass a non-null string, so an empty confirm and a cancel reach the caller as
     * the same value.
     */
    var onDismissListener: ((String?) -> Unit)? = null


    private lateinit var etPassword: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    override fun initView() {
        // The base initView runs before this class binds its views.
        super.initView()
        etPassword = rootView.findViewById(R.id.et_pswd)
        tvCancel = rootView.findViewById(R.id.tv_negative)
        tvConfirm = rootView.findViewById(R.id.tv_positive)
        tvCancel.setOnThrottleClickListener {
            onDismissListener?.invoke("")
            dismiss()
        }
        tvConfirm.setOnThrottleClickListener {
            onDismissListener?.invoke(etPassword.text.toString())
            dismiss()
        }

    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_input_online_pswd
    }

}
