/*
 * Bottom dialog holding a switch tied to the activity-scoped NotificationViewModel. The switch
 * mirrors privateSwitch, each toggle is sent back through updatePrivateSwitch, and the close icon
 * dismisses the dialog.
 */
package com.tmall.campus.profile.ui.notification

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener

class NotificationConfirmDialog : BaseBottomDialog() {
    private lateinit var viewModel: NotificationViewModel

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private lateinit var notificationSwitch: Switch

    private lateinit var ivClose: ImageView

    override fun getDialogLayoutId(): Int = R.layout.dialog_notification_close_confirm

    override fun canCancelableInSide(): Boolean = false

    override fun initData() {
        // Scoped to the activity, so the dialog shares that activity's model state; initView reads
        // this field, so it must be set first.
        viewModel = ViewModelProvider(requireActivity()).get(NotificationViewModel::class.java)
    }

    override fun initView(view: View) {
        notificationSwitch = view.findViewById(R.id.switch_notification)
        notificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(isChecked)
        }

        // Setting isChecked from the observed value fires the change listener above when the state
        // differs, which sends that value back to updatePrivateSwitch.
        viewModel.privateSwitch.observe(this) { isChecked ->
            notificationSwitch.isChecked = isChecked
        }

        ivClose = view.findViewById(R.id.iv_close)
        ivClose.setOnThrottleClickListener {
            dismiss()
        }
    }

    fun onSwitchChanged(isChecked: Boolean) {
        viewModel.updatePrivateSwitch(isChecked)
    }
}
