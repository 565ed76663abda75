/*
 * Bottom-sheet dialog that shows a description followed by a highlighted block of steps, with
 * close, negative and positive buttons. Callers chain setContent and the two listener setters
 * before showing, because initView reads the stored fields once, when the view is built. Only the
 * positive button runs a caller callback; close and negative just dismiss.
 */
package com.tmall.campus.ainote.device

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.R.color
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener

internal class BgAudioGuideDialog : BaseBottomDialog() {

    private var desc: String = ""
    private var steps: String = ""
    /**
     * Invoked before dismissal, so the callback still runs while the dialog is attached.
     */
    private var onPositive: (() -> Unit)? = null
    private var onShown: (() -> Unit)? = null

    fun setContent(desc: String, steps: String): BgAudioGuideDialog = apply {
        this.desc = desc
        this.steps = steps
    }

    fun setOnPositiveListener(listener: () -> Unit): BgAudioGuideDialog = apply {
        this.onPositive = listener
    }

    fun setOnShownListener(listener: () -> Unit): BgAudioGuideDialog = apply {
        this.onShown = listener
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_bg_activity_guide

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_content).apply {
            text = buildContent(view.context)
        }
        // dismissAllowingStateLoss does not throw when the host's state has already been saved, so
        // a late tap is tolerated.
        view.findViewById<View>(R.id.iv_close).setOnThrottleClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.tv_negative).setOnThrottleClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.tv_positive).setOnThrottleClickListener {
            onPositive?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun initData() = Unit

    override fun onStart() {
        super.onStart()
        // Cleared after the first call, so the listener fires once per instance even when onStart
        // runs again, for example after returning from the background.
        onShown?.invoke()
        onShown = null
    }

    private fun buildContent(context: Context): CharSequence {
        // With no steps the plain description is returned and no spans are created.
        if (steps.isEmpty()) return desc

        val spannable = SpannableStringBuilder(desc)
        // The newline is added only after a non-empty description, so steps shown alone do not
        // begin with a blank line.
        if (desc.isNotEmpty()) {
            spannable.append("\n")
        }
        // Example: desc "ab" becomes "ab\n", so start is 3; appending steps "xyz" gives length 6,
        // and both spans cover 3 to 6.
        val start = spannable.length
        spannable.append(steps)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from picking up the colour
        // or bold style.
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, color.color_8474FF)),
            start,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
