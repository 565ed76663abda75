/*
 * Shows a confirmation dialog whose button counts down the seconds and closes the dialog when the
 * count runs out, or sooner when the button is tapped. initView starts a runnable on the main
 * looper that ticks once a second. onDismiss reports to onDismissListener and clears the handler,
 * so no pending tick fires after the dialog closes.
 */
package com.tmall.campus.community.portrait.ui

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class GenerateAIPhotoDialog : BaseDialogFragment() {

    private lateinit var tvConfirm: TextView
    /**
     * Seconds left; the number shown on the button, decremented after each tick.
     */
    private var resSeconds = 5
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Receives true on every dismissal, whether from a tap or from the countdown.
     */
    var onDismissListener: ((Boolean) -> Unit)? = null

    override fun getDialogLayoutId() = R.layout.dialog_generate_portrait

    override fun initView() {
        tvConfirm = rootView.findViewById(R.id.tv_confirm)
        tvConfirm.text = Resource.getString(R.string.portrait_generating_confirm, resSeconds.toString())
        tvConfirm.setOnThrottleClickListener {
            dismiss()
        }

        // Runs once per second, showing 5 down to 1 on the button, and dismisses when the count
        // reaches 0.
        val runnable = object : Runnable {
            override fun run() {
                if (resSeconds == 0) {
                    handler.removeCallbacks(this)
                    dismiss()
                    return
                }
                tvConfirm.text = Resource.getString(R.string.portrait_generating_confirm, resSeconds.toString())
                resSeconds--
                handler.postDelayed(this, 1000)
            }
        }
        // The first tick runs at once and shows the same 5 already set above, then the count drops
        // to 4.
        handler.post(runnable)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke(true)
        // Clearing every pending callback stops the countdown after an early tap, so the runnable
        // does not call dismiss a second time.
        handler.removeCallbacksAndMessages(null)
    }
}
