/*
 * Inflates an error-state layout into this ConstraintLayout and exposes setters for its status
 * text, tip, image, background colour and retry button. Each setter works on child views bound
 * once during construction. Taps on the retry button are throttled and passed to whichever
 * listener was last given to setRefreshListener, so the listener can be set at any time after
 * construction.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

/**
 * 数据异常情况提示相关
 */
class AbnormalStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var clError: ConstraintLayout
    private lateinit var tvErrorStatus: TextView
    private lateinit var tvErrorTip: TextView
    private lateinit var tvRetry: TextView
    private lateinit var ivError: ImageView
    private var refreshListener: OnClickListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // When attachToRoot is true, inflate returns this view itself, so each findViewById
        // searches the children that were just attached to it.
        LayoutInflater.from(context).inflate(R.layout.layout_abnormal_state, this, true).apply {
            clError = findViewById(R.id.cl_error)
            tvErrorStatus = findViewById(R.id.tv_error_state)
            tvErrorTip = findViewById(R.id.tv_error_tip)
            tvRetry = findViewById(R.id.tv_retry)
            ivError = findViewById(R.id.iv_error)
        }
        // refreshListener is read when the tap happens, not when this handler is registered, so a
        // tap before any listener is set does nothing.
        tvRetry.setOnThrottleClickListener {
            refreshListener?.onClick(tvRetry)
        }
    }

    fun setErrorTip(content: String) {
        tvErrorTip.visible()
        tvErrorTip.text = content
    }

    fun setErrorTip(content: SpannableStringBuilder) {
        tvErrorTip.visible()
        tvErrorTip.text = content
        // Clickable spans in the tip only react to taps once a LinkMovementMethod is set. The
        // String overload does not set one.
        tvErrorTip.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setErrorStatus(content: String?) {
        // A null status hides the status line entirely instead of showing empty text.
        if (content == null) {
            tvErrorStatus.gone()
            return
        }
        tvErrorStatus.visible()
        tvErrorStatus.text = content
    }

    fun setErrorStatus(content: SpannableStringBuilder) {
        tvErrorStatus.visible()
        tvErrorStatus.text = content
    }

    fun setErrorImage(resId: Int) {
        ivError.setImageResource(resId)
    }

    fun setErrorBackground(resId: Int) {
        // resId must name a colour resource. It is resolved to a colour and applied as a flat
        // background on the inner container.
        clError.background = ColorDrawable(Resource.getColor(resId))
    }

    fun setRefreshListener(listener: OnClickListener) {
        refreshListener = listener
    }

    fun setRetryEnable(visible: Boolean) {
        // false makes the retry button gone, so it takes no layout space. true makes it visible
        // again.
        if (visible) {
            tvRetry.visible()
        } else {
            tvRetry.gone()
        }
    }

    fun setRetryText(text: String) {
        tvRetry.text = text
    }
}
