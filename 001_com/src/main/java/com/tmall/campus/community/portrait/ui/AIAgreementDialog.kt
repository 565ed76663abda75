/*
 * Shows an agreement dialog whose body text carries one tappable link that opens a web page.
 * initView binds the four views from rootView, styles the link span, and then wires the two
 * buttons. The confirm and cancel buttons each report a boolean through onActionListener (true for
 * confirm, false for cancel) and then dismiss the dialog.
 */
package com.tmall.campus.community.portrait.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class AIAgreementDialog : BaseDialogFragment() {

    /**
     * The caller sets this before the user taps. If it is left null, either button just dismisses
     * the dialog.
     */
    var onActionListener: ((isConfirm: Boolean) -> Unit)? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    override fun getDialogLayoutId() = R.layout.dialog_ai_agreement

    override fun initView() {
        super.initView()

        val root = rootView
        root.run {
            tvTitle = findViewById(R.id.tv_title)
            tvContent = findViewById(R.id.tv_content)
            tvCancel = findViewById(R.id.tv_cancel)
            tvConfirm = findViewById(R.id.tv_confirm)
        }

        val content = Resource.getString(R.string.agreement_content)
        tvContent.text = SpannableStringBuilder(content).apply {
            // The link starts at the opening title bracket and runs to the end
            content.indexOf("《").let {
                setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            openWebViewUrl(
                                this@AIAgreementDialog,
                                url = "https://agreement.example/terms/product_protocol.html"
                            )
                        }

                        // super runs first to keep ClickableSpan's default drawing. Then the link
                        // colour is replaced and the underline removed.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = root.resources.getColor(
                                com.tmall.campus.ui.R.color.cb_portrait_btn_start,
                                null
                            )
                            ds.isUnderlineText = false
                        }
                    }, it, content.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Without this movement method, the TextView does not send taps to the ClickableSpan, so
        // the link would not open.
        tvContent.movementMethod = LinkMovementMethod.getInstance()

        // This runs only after the lateinit views are bound, because the listeners read tvConfirm
        // and tvCancel.
        registerListeners()
    }

    private fun registerListeners() {
        // The listener gets the result before dismiss is called, for both buttons.
        tvConfirm.setOnThrottleClickListener {
            onActionListener?.invoke(true)
            dismiss()
        }
        tvCancel.setOnThrottleClickListener {
            onActionListener?.invoke(false)
            dismiss()
        }
    }


}
