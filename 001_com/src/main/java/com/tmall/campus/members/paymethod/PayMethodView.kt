package com.tmall.campus.members.paymethod

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat

import com.tmall.campus.utils.DeviceUtils

/**
 * Caps the measured height at 80% of the screen height.
 */
class PayMethodView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayoutCompat(context, attrs, defStyle) {

    /**
     * Fixed at construction, e.g. a 2000px screen gives 1600px; rotation does not update it.
     */
    private val maxHeight = (DeviceUtils.getScreenHeight() * 0.8).toInt()

    /**
     * The parent's height spec is replaced when it allows more than maxHeight, so the view can
     * reach maxHeight but never more than the parent allows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpec = if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED &&
            View.MeasureSpec.getSize(heightMeasureSpec) <= maxHeight
        ) heightMeasureSpec else View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        super.onMeasure(
            widthMeasureSpec,
            heightSpec
        )
    }
}
