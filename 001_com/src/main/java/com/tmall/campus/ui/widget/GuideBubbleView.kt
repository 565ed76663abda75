/*
 * Inflates a guide card layout into a padded, bordered ConstraintLayout and exposes its message,
 * skip and primary text views. bind() fills in the text, wires the throttled click callbacks, and
 * then re-enables the primary button. Callers can later dim and disable that button through
 * setPrimaryEnabled().
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

/**
 * 通用新手引导 Bubble 卡片。
 *
 * - 打点：调用方通过 onSkip / onPrimary 自行触发，组件内不埋点。
 */
class GuideBubbleView @JvmOverloads constructor(
    context: Context
) : ConstraintLayout(context) {

    /**
     * This block runs before the property initializers below, so the layout is already inflated
     * when findViewById looks up the three views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_guide_bubble, this)
        setBackground(Resource.getDrawable(R.drawable.bg_white_stroke_8474ff_corner_12))
        val padding = Resource.getDimens(R.dimen.dp_8).toInt()
        val paddingV = Resource.getDimens(R.dimen.dp_12).toInt()
        setPadding(padding, paddingV, padding, paddingV)
    }

    val tvMessage: TextView = findViewById(R.id.tv_guide_message)
    val tvSkip: TextView = findViewById(R.id.tv_guide_skip)
    val tvPrimary: TextView = findViewById(R.id.tv_guide_primary)

    /**
     * 绑定文案。
     *
     * @param message      引导文案
     * @param primaryTextRes 主按钮文案资源，null 时使用 R.string.guide_next
     * @param showSkip     是否显示"跳过"按钮
     * @param onSkip       跳过点击回调（含节流，组件内已处理）
     * @param onPrimary    主按钮点击回调（含节流）
     */
    fun bind(
        message: CharSequence,
        @StringRes primaryTextRes: Int?,
        showSkip: Boolean,
        onSkip: () -> Unit,
        onPrimary: () -> Unit
    ) {
        tvMessage.text = message
        tvPrimary.text = context.getString(primaryTextRes ?: R.string.guide_next)
        showSkip.let { if (it) tvSkip.visible() else tvSkip.gone() }
        tvSkip.setOnThrottleClickListener { onSkip() }
        tvPrimary.setOnThrottleClickListener { onPrimary() }
        // Clears any disabled state left over from an earlier bind, since the same view may be
        // bound again.
        setPrimaryEnabled(true)
    }

    /** 切换主按钮可用态 */
    fun setPrimaryEnabled(enabled: Boolean) {
        tvPrimary.isEnabled = enabled
        // The disabled state is also shown as half transparency.
        tvPrimary.alpha = if (enabled) 1f else 0.5f
    }

    companion object
}
