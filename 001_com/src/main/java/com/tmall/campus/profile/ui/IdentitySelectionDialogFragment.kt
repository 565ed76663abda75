/*
 * Shows a two-option dialog for choosing between the SENIOR and STUDENT identities and reports the
 * choice through a callback. Tapping an option row stores it in selectedIdentity and repaints both
 * labels, so the field and the highlight stay in step. Confirm hands the current value to the
 * listener and then dismisses; cancel or an outside tap closes without calling it. Callers should
 * build the dialog with create() so that show() has a FragmentManager to use.
 */
package com.tmall.campus.profile.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

/**
 * 学生身份选择弹窗
 */
class IdentitySelectionDialogFragment : BaseDialogFragment() {

    private lateinit var clSeniorOption: ConstraintLayout
    private lateinit var clStudentOption: ConstraintLayout
    private lateinit var tvSenior: TextView
    private lateinit var tvStudent: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    /**
     * Starts as STUDENT, so confirming without tapping either option reports STUDENT.
     */
    private var selectedIdentity: IdentityType = IdentityType.STUDENT

    /**
     * 身份类型枚举
     */
    enum class IdentityType {
        SENIOR,    // 高中生
        STUDENT    // 在校生
    }

    /**
     * Invoked only from the confirm button, once per confirm; it stays null unless set, and then
     * confirm just dismisses.
     */
    private var onIdentitySelectedListener: ((IdentityType) -> Unit)? = null

    fun setOnIdentitySelectedListener(listener: (IdentityType) -> Unit) {
        onIdentitySelectedListener = listener
    }
    
    /**
     * Only create() assigns this, and show() reads it.
     */
    private var mFragmentManager: FragmentManager? = null

    companion object {
        /**
         * 创建弹窗实例
         * @param fragmentManager FragmentManager
         */
        fun create(fragmentManager: FragmentManager): IdentitySelectionDialogFragment {
            // The FragmentManager is kept on the instance so the caller can later use the
            // no-argument show().
            val dialog = IdentitySelectionDialogFragment()
            dialog.mFragmentManager = fragmentManager
            return dialog
        }
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_identity_selection
    }

    override fun initData() {
    }

    override fun startWork() {
    }

    override fun initView() {
        // The views are bound before any listener or updateSelectionUI() touches them, because the
        // lateinit fields would throw if read earlier.
        clSeniorOption = rootView.findViewById(R.id.cl_senior_option)
        clStudentOption = rootView.findViewById(R.id.cl_student_option)
        tvSenior = rootView.findViewById(R.id.tv_senior)
        tvStudent = rootView.findViewById(R.id.tv_student)
        tvCancel = rootView.findViewById(R.id.tv_cancel)
        tvConfirm = rootView.findViewById(R.id.tv_confirm)

        // 设置点击事件
        clSeniorOption.setOnThrottleClickListener {
            selectIdentity(IdentityType.SENIOR)
        }

        clStudentOption.setOnThrottleClickListener {
            selectIdentity(IdentityType.STUDENT)
        }

        tvCancel.setOnThrottleClickListener {
            dismiss()
        }

        tvConfirm.setOnThrottleClickListener {
            // The listener runs before dismiss(), so it gets the selection while the dialog is
            // still showing.
            onIdentitySelectedListener?.invoke(selectedIdentity)
            dismiss()
        }

        // 初始化选中状态（默认选中学生）
        updateSelectionUI()
    }

    /**
     * Returning true lets an outside tap close the dialog, which, like cancel, never calls the
     * listener.
     */
    override fun canCancelableOutside(): Boolean {
        return true
    }

    /**
     * 选择身份
     */
    private fun selectIdentity(identity: IdentityType) {
        selectedIdentity = identity
        updateSelectionUI()
    }

    /**
     * 更新选中状态UI
     */
    private fun updateSelectionUI() {
        // Each branch restyles both labels, giving the chosen one the bg_auth_sel background and
        // the other the plain background, so exactly one label looks selected.
        when (selectedIdentity) {
            IdentityType.SENIOR -> {
                // 高中生选中
                tvSenior.setBackgroundResource(R.drawable.bg_auth_sel)
                tvStudent.setBackgroundResource(R.drawable.bg_f4f4f4_corner_4)
                tvSenior.setTextColor(android.graphics.Color.parseColor("#FF2842"))
                tvStudent.setTextColor(android.graphics.Color.parseColor("#191919"))
            }
            IdentityType.STUDENT -> {
                // 在校生选中
                tvSenior.setBackgroundResource(R.drawable.bg_f4f4f4_corner_4)
                tvStudent.setBackgroundResource(R.drawable.bg_auth_sel)
                tvSenior.setTextColor(android.graphics.Color.parseColor("#191919"))
                tvStudent.setTextColor(android.graphics.Color.parseColor("#FF2842"))
            }
        }
    }

    override fun getDialogBackground(): Drawable {
        // The window dim is set to zero because the returned drawable supplies the dark backdrop.
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Resource.getColor(com.tmall.campus.ui.R.color.translate_black_70))
    }

    /**
     * 显示弹窗的便捷方法
     */
    fun show() {
        // For an instance not built through create(), this field is null and the call shows
        // nothing; it passes no tag.
        mFragmentManager?.let { fm ->
            show(fm, null)
        }
    }
}
