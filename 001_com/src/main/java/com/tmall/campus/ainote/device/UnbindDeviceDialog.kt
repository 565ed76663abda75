/*
 * Confirm dialog for unbinding a device. Callers chain setConnected and setOnConfirm before
 * showing it. initView then chooses the online or offline text from the stored flag, wires cancel
 * to close the dialog, and wires confirm to run the callback and then close.
 */
package com.tmall.campus.ainote.device

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tmall.campus.ainote.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource

/**
 * “确认解绑设备”弹窗，文案根据设备当前是否在线区分。
 */
class UnbindDeviceDialog : BaseDialogFragment() {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(action: () -> Unit): UnbindDeviceDialog {
        this.onConfirm = action
        return this
    }

    /**
     * Adds to any existing arguments rather than replacing them, so the flag is kept alongside the
     * fragment's other saved arguments.
     */
    fun setConnected(connected: Boolean): UnbindDeviceDialog {
        val args = arguments ?: Bundle()
        args.putBoolean(EXTRA_CONNECTED, connected)
        arguments = args
        return this
    }

    override fun getDialogBackground(): Drawable {
        // 关闭系统遮罩，使用自定义的半透明背景。
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Resource.getColor(com.tmall.campus.ui.R.color.translate_black_70))
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_unbind_device
    }

    override fun initView() {
        // If there are no arguments or the key is missing, connected falls back to false and the
        // offline text is shown.
        val connected = arguments?.getBoolean(EXTRA_CONNECTED) ?: false
        rootView.findViewById<TextView>(R.id.tv_content).setText(
            if (connected) R.string.note_device_unbind_dialog_content
            else R.string.note_device_unbind_dialog_content_offline
        )
        rootView.findViewById<View>(R.id.tv_cancel).setOnThrottleClickListener {
            dismiss()
        }
        rootView.findViewById<View>(R.id.tv_confirm).setOnThrottleClickListener {
            // If no callback was set, confirm just closes the dialog.
            onConfirm?.invoke()
            dismiss()
        }
    }

    companion object {
        private const val EXTRA_CONNECTED = "connected"
    }
}
