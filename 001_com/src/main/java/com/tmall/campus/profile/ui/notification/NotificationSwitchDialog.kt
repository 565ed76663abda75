/*
 * Bottom dialog for changing the private and detail notification switches held by the
 * activity-scoped NotificationViewModel. initView observes the view model assigned in initData, so
 * initData must run first. The switch views only mirror LiveData values, and taps on their rows
 * call handlers that write new values to the view model. Turning private off first opens a confirm
 * dialog. Turning it on checks the system notification setting, and opens the system settings page
 * if notifications are off.
 */
package com.tmall.campus.profile.ui.notification

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.profile.R
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.utils.notification.NotificationUtils

@SuppressLint("UseSwitchCompatOrMaterialCode")
class NotificationSwitchDialog : BaseBottomDialog() {

    /**
     * Taken from requireActivity, so it is the same instance the settings activity observes.
     */
    private lateinit var viewModel: NotificationViewModel

    private lateinit var ivClose: ImageView
    private lateinit var privateSwitch: Switch
    private lateinit var detailSwitch: Switch
    private lateinit var clPrivateNotification: View
    private lateinit var clDetailsNotification: View
    private lateinit var detailLabelTv: TextView

    override fun getDialogLayoutId(): Int = R.layout.dialog_notification_switch

    override fun canCancelableInSide(): Boolean = false

    override fun initData() {
        viewModel = ViewModelProvider(requireActivity()).get(NotificationViewModel::class.java)
    }

    override fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        privateSwitch = view.findViewById(R.id.switch_private_notification)
        detailSwitch = view.findViewById(R.id.details_switch)
        clPrivateNotification = view.findViewById(R.id.cl_private_notification)
        clDetailsNotification = view.findViewById(R.id.cl_details_notification)
        detailLabelTv = view.findViewById(R.id.detail_label_tv)

        // Private off disables the detail row and label and dims the detail switch to half alpha,
        // but leaves its checked state unchanged.
        viewModel.privateSwitch.observe(this) {
            privateSwitch.isChecked = it
            clDetailsNotification.isEnabled = it
            detailLabelTv.isEnabled = it
            detailSwitch.alpha = if (it) 1f else 0.5f
        }
        viewModel.detailSwitch.observe(this) {
            detailSwitch.isChecked = it
        }

        ivClose.setOnThrottleClickListener {
            dismiss()
        }
        // The switch itself takes no input, so every private change goes through the row's click
        // handler and its checks.
        privateSwitch.isEnabled = false
        clPrivateNotification.setOnThrottleClickListener {
            onPrivateSwitchChanged()
        }
        clDetailsNotification.setOnThrottleClickListener {
            onDetailSwitchChanged()
        }
    }

    fun onPrivateSwitchChanged() {
        // 判断关闭还是打开
        if (privateSwitch.isChecked) {
            showConfirmDialog()
        } else {
            // True is written only when system notifications are on; otherwise the value stays
            // unchanged and nothing happens if the dialog is detached from its activity.
            if (NotificationUtils.isNotificationEnable()) {
                viewModel.updatePrivateSwitch(true)
            } else {
                activity?.let {
                    JumpPathUtils.openNotifySettings(it)
                }
            }
        }
    }


    fun onDetailSwitchChanged() {
        // The switch's checked state is changed only by the observer, so it reflects the last
        // value the view model emitted.
        val isChecked = detailSwitch.isChecked
        viewModel.updateDetailsSwitch(!isChecked)// 点击时取反当前状态
    }

    fun showConfirmDialog() {
        val dialog = NotificationConfirmDialog()
        // Shown on the parent manager, so the confirm dialog is not a child of this one and stays
        // open after the dismiss on the next line.
        dialog.show(parentFragmentManager, "NotificationConfirm")
        dismiss()
    }

}
