/*
 * Shows a number that rolls upward when it changes: the current TextView slides up out by its own
 * height while a second one slides in from below, both over 500 ms. When the incoming animation
 * ends, the new value is copied into tv, its offset is reset and tvNew is hidden, so at rest only
 * tv holds the value. Both views are inflated and bound in the constructor, so updateText can be
 * called any time after construction.
 */
package com.tmall.campus.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

/**
 * @description 仿iOS数字总加，纵向上下翻转的效果
 * @usage
 * 对应布局layout/view_flower_count
 * 在需要的地方调用 flowerCountView.updateText("3")
 */
class FlowerCountView : FrameLayout {
    // 当前显示的数字View
    lateinit var tv: TextView

    // 新的数字View
    lateinit var tvNew: TextView

    /**
     * Duration in milliseconds shared by the outgoing and incoming animations.
     */
    private val period = 500L

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_flower_count, this, true)
        tv = view.findViewById(R.id.tv)
        tvNew = view.findViewById(R.id.tv_new)
    }

    /**
     * 更新数字文本
     *
     * @param newNumber 新的文本
     * @param anim      是否需要动画，默认true
     */
    fun updateText(newNumber: String?, anim: Boolean = true) {
        // Compares against tv, which keeps the old value until the animation ends, so repeating
        // the same new value mid-animation starts another roll.
        if (tv.text == newNumber) {
            return
        }
        // 不做动画，直接更新
        if (!anim) {
            tv.text = newNumber
            return
        }

        tvNew.text = newNumber
        // Starts one full height below; before layout the height is 0, so the views swap with no
        // visible movement.
        tvNew.translationY = tvNew.height.toFloat()
        tvNew.visible()
        ObjectAnimator.ofFloat(tv, "translationY", 0f, -tv.height.toFloat()).apply {
            duration = period
            start()
        }
        ObjectAnimator.ofFloat(
            tvNew,
            "translationY",
            tvNew.height.toFloat(),
            0f
        ).apply {
            duration = period
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only after this does tv hold the new value.
                    tv.text = newNumber
                    tv.translationY = 0f
                    tvNew.gone()
                }
            })
        }
    }
}
