/*
 * Bottom-sheet dialog that confirms a bound device, showing its image, a tip read from
 * configuration and an optional action hint. The setters store values that initView reads, so they
 * must be called before the dialog is shown. Confirm runs its action and then dismisses, and
 * onDismiss runs the dismiss action on every dismissal path. After confirm, both actions run,
 * confirm first.
 */
package com.tmall.campus.ainote.device

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.ainote.R
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener

class BindSuccessDialog : BaseBottomDialog() {

    companion object {
    }

    private var deviceImageUrl: String? = null
    private var actionHint: String? = null
    private var onDismissAction: (() -> Unit)? = null
    private var onConfirmAction: (() -> Unit)? = null

    fun setDeviceImage(url: String?) = apply { deviceImageUrl = url }
    fun setActionHint(text: String?) = apply { actionHint = text }
    fun setOnDismissAction(action: () -> Unit) = apply { onDismissAction = action }
    fun setOnConfirmAction(action: () -> Unit) = apply { onConfirmAction = action }

    override fun getDialogLayoutId(): Int = R.layout.dialog_bind_success

    override fun initView(view: View) {
        view.findViewById<View>(R.id.iv_close).setOnThrottleClickListener {
            dismiss()
        }
        view.findViewById<ImageView>(R.id.iv_device).load(deviceImageUrl ?: "")
        view.findViewById<TextView>(R.id.tv_tip).text =
            ConfigUtils.readStringConfig("note_bind_success_tip", "")
        // A null or blank hint leaves the layout's own text in place.
        actionHint?.takeIf { it.isNotBlank() }?.let {
            view.findViewById<TextView>(R.id.tv_action_hint).text = it
        }
        view.findViewById<View>(R.id.tv_confirm).setOnThrottleClickListener {
            onConfirmAction?.invoke()
            dismiss()
        }
    }

    /**
     * Runs after the close button, the confirm button or any other dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissAction?.invoke()
    }

    override fun canCancelableInSide(): Boolean = false

    override fun initData() {
    }
}
