/*
 * Shows a password-entry dialog whose title and subtitle travel through the fragment arguments.
 * setTitle packs them into a bundle, initData reads them back into fields, and startWork writes
 * them into the views that initView looked up. A finished entry in the PasswordEditText goes to
 * the completion listener. The close button dismisses the dialog and then notifies the close
 * listener. updateSubtitle and clearPwd use views bound in initView, so they work only after it
 * has run.
 */
package com.tmall.campus.members.orderstatus

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.tmall.campus.members.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.widget.PasswordEditText
import android.view.inputmethod.InputMethodManager
import android.view.View

class PasswordDialog: BaseDialogFragment(), View.OnClickListener {

    private lateinit var titleTv: TextView
    private lateinit var subtitleTv: TextView

    private lateinit var  closeBtn: ImageView

    private lateinit var passwordEd: PasswordEditText

    private var onCompleteListener: OnCompleteListener? = null

    private var onCloseListener: OnCloseListener? = null

    private var title: String? = null
    private var subtitle: String? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_password
    }

    companion object {
        const val TITLE = "title"
        const val SUB_TITLE = "subtitle"
    }
    fun setTitle(title: String, subtitle: String?) {
        // Stored as arguments so that initData can read the values back later; a null subtitle
        // just leaves that field null.
        arguments = bundleOf(TITLE to title, SUB_TITLE to  subtitle)
    }

    fun setOnCompleteListener(onCompleteListener: OnCompleteListener) {
        this.onCompleteListener = onCompleteListener
    }

    fun setOnCloseListener( onCloseListener: OnCloseListener ) {
        this.onCloseListener = onCloseListener
    }

    override fun initData() {
        title = arguments?.getString(TITLE)
        subtitle = arguments?.getString(SUB_TITLE)
    }

    override fun initView() {
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        closeBtn = rootView.findViewById(R.id.close_btn)
        closeBtn.setOnClickListener(this)
        titleTv = rootView.findViewById(R.id.title_tv)
        subtitleTv = rootView.findViewById(R.id.subtitle_tv)
        passwordEd = rootView.findViewById(R.id.password_edit)
        // The callback runs on each text change, but only a complete entry is forwarded, and
        // nothing happens when no completion listener is set.
        passwordEd.setOnTextChangeListener { pwd, isComplete ->
            if(isComplete) {
                onCompleteListener?.onComplete(pwd!!)
            }
        }
        passwordEd.isFocusable = true
        passwordEd.isFocusableInTouchMode = true
        passwordEd.requestFocus()
        // Asks the input method service for the keyboard on top of the always-visible soft input
        // mode set above.
        context?.getSystemService(Activity.INPUT_METHOD_SERVICE)?.let {
           if (it is InputMethodManager)  it.showSoftInput(passwordEd, 0)
        }

    }

    override fun startWork() {
        titleTv.text = getString(R.string.amount_display,title)
        subtitleTv.text = subtitle
    }

    fun updateSubtitle(text: String, textColor: String) {
        subtitleTv.text = text
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
        // strings it cannot parse.
        subtitleTv.setTextColor(Color.parseColor(textColor))

    }

    fun clearPwd(){
        passwordEd.setText("")
    }

    override fun onClick(v: View?) {
        when(v) {
            closeBtn -> {
                dismiss()
                onCloseListener?.onClose()
            }
        }
    }

    interface OnCompleteListener {
        fun onComplete(pwd: String)
    }

    interface OnCloseListener{
        fun onClose()
    }
}
