/*
 * Shows the SMS code verification screen with its own layout. The subtitle shows the login phone
 * number masked by length. A back press opens a confirmation dialog instead of leaving at once.
 */
package com.tmall.campus.user.ui

import android.view.View
import android.widget.TextView

import com.ali.user.mobile.login.ui.AliUserSMSLoginVerificationFragment
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.user.R

class SmsCodeFragment: AliUserSMSLoginVerificationFragment() {
    override fun getLayoutContent(): Int {
        return R.layout.fragment_sms_code
    }

    override fun initViews(view: View?) {
        super.initViews(view)
        // The view is force-unwrapped, so a null view throws here.
        val secondaryTitleTv = view!!.findViewById<TextView>(R.id.aliuser_login_sms_code_secondary_title_tv)
        // The masked value is the loginId from loginParam.
        val phone = loginParam.loginId
        secondaryTitleTv.setText(getMaskPhone(phone))
    }

    /**
     * Masking by length: 12345678901 (11) gives 123****8901, 123456789 (9) gives 123****89, and
     * 123456 (6) gives 12**56. Four characters or fewer come back unchanged. Any exception returns
     * the input as is.
     */
    fun getMaskPhone(origin: String): String {
        var result: String = origin
        return try {
            when
            {
                origin.length < 8 ->
                {
                    if (origin.length > 4) {
                        result = origin.substring(0, 2) + "*".repeat(origin.length - 4) + origin.substring(origin.length - 2)
                    }
                }
                origin.length in 8..10 -> {
                    result = origin.substring(0, 3) + "*".repeat(origin.length - 5) + origin.substring(origin.length - 2)
                }
                origin.length >= 11 -> {
                    result = origin.substring(0, 3) + "*".repeat(origin.length - 7) + origin.substring(origin.length - 4)
                }
                else -> {}
            }
            result
        } catch (e: Exception) {
            origin
        }
    }

    /**
     * Always returns true, so the back press is consumed and the dialog decides. Cancel only
     * records BackCancel and stays on the screen. Confirm records BackButtonClick and goes back
     * only while the fragment is active and still attached.
     */
    override fun onBackPressed(): Boolean {
        val dialog = ConfirmDialog.create(
            getString(com.tmall.campus.ui.R.string.user_confirm_title),
            getString(R.string.aliuser_exit_smscode_hint),
            getString(R.string.aliuser_wait_a_moment),
            getString(R.string.aliuser_text_back)
        ).setOnDismissListener { isCancel ->
            if (isCancel) {
                // 取消操作
                addControl("BackCancel")
            } else {
                // 确定操作
                addControl("BackButtonClick")
                if (isActive && activity != null) {
                    goBack()
                }
            }
        }
        // Shown through the parent fragment manager under the tag backConfirm.
        dialog.show(parentFragmentManager, "backConfirm")
        return true
    }

    override fun getPageName(): String {
        return "Page_SmsCode"
    }
}
