/*
 * Shows a student-certification prompt built from a CertificationResult passed in its arguments.
 * newInstance stores the result in a Bundle, and initData reads it back before initView binds the
 * views and updateUI fills in the campus name and button text. The main button reports retry =
 * true. The modify-campus row reports false and opens the student-auth web page. Both then
 * dismiss, while the close icon dismisses without calling the listener.
 */
package com.tmall.campus.community.community.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.route.LocalUrls
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.biz.CertificationResult

/**
 * 学生认证弹窗
 */
class StudentAuthDialog : BaseDialogFragment() {
    lateinit var tvBtn: TextView
    lateinit var tvCampus: TextView
    lateinit var ivClose: ImageView
    lateinit var llModify: LinearLayout

    /**
     * This is null when the argument is missing or of another type; updateUI then leaves the
     * layout's defaults.
     */
    private var certificationResult: CertificationResult? = null

    var onDismissListener: ((retry: Boolean) -> Unit)? = null


    companion object {
        const val KEY_STUDENT_AUTH = "student_auth_info"

        fun newInstance(certificationInfo: CertificationResult): StudentAuthDialog {
            val dialog = StudentAuthDialog()
            val bundle = Bundle()
            // Kept in the fragment arguments so the dialog can read it again if the fragment is
            // recreated.
            bundle.putSerializable(KEY_STUDENT_AUTH, certificationInfo)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun initData() {
        super.initData()
        // The as? cast turns a missing or wrong-typed argument into null instead of throwing.
        certificationResult = arguments?.getSerializable(KEY_STUDENT_AUTH) as? CertificationResult
    }

    override fun initView() {
        super.initView()
        val root = rootView
        tvBtn = root.findViewById(R.id.tv_btn)
        tvCampus = root.findViewById(R.id.tv_campus)
        ivClose = root.findViewById(R.id.iv_close)
        llModify = root.findViewById(R.id.ll_modify)
        updateUI()
        tvBtn.setOnThrottleClickListener {
            onBtnClick()
        }
        llModify.setOnThrottleClickListener {
            onModifyCampusClick()
        }
        ivClose.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun getDialogLayoutId() = R.layout.dialog_student_auth


    private fun updateUI() {
        certificationResult?.let {
            // The campus text is set only when both certificationInfo and campusName are present.
            it.certificationInfo?.campusName?.let { name -> tvCampus.text = name }

            // A null taobaoAuthPass counts as not passed and selects the bind-account text.
            val id = if (it.taobaoAuthPass == true) {
                R.string.student_auth_content
            } else {
                R.string.student_auth_bind_tb
            }
            tvBtn.text = Resource.getString(id)
        }
    }

    fun onModifyCampusClick() {
        // The listener is called with false before the web page opens and before the dialog is
        // dismissed.
        onDismissListener?.invoke(false)
        openWebViewUrl(this, LocalUrls.getStudentAuthUrl())
        dismiss()
    }

    fun onBtnClick() {
        onDismissListener?.invoke(true)
        dismiss()
    }

}
