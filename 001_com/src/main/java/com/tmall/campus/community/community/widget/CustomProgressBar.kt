/*
 * Draws a flat horizontal bar: the whole view is filled with a background paint, then a second
 * rectangle from the left edge covers a share of the width set by progress, read as a percentage.
 * Both paints get default colors during construction, so the color setters and onDraw always find
 * them set. Assigning progress triggers a redraw, while a new color shows at the next redraw.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class CustomProgressBar : View {

    private lateinit var progressPaint: Paint
    private lateinit var backgroundPaint: Paint

    constructor(context: Context?) : super(context) {
        // Every constructor calls init, so the lateinit paints exist before any setter or onDraw
        // can touch them.
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    var progress: Int = 0
        set(value) {
            field = value
            // invalidate schedules onDraw, which reads the new value to size the filled rectangle.
            invalidate()
        }

    fun setProgressColor(@ColorRes resId: Int) {
        progressPaint.color = Resource.getColor(resId)
    }

    fun setBackGroundColor(@ColorRes resId: Int) {
        backgroundPaint.color = Resource.getColor(resId)
    }

    fun init() {
        backgroundPaint = Paint()
        backgroundPaint.color = Resource.getColor(R.color.cb_main_top_scan)
        progressPaint = Paint()
        progressPaint.color = Resource.getColor(R.color.cb_progress_bar)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        // 绘制整个进度条的背景色
        canvas.drawRect(0f, 0f, width, height, backgroundPaint)
        // 绘制进度条
        val progressWidth = progress.toFloat() / 100 * width
        // Converting to float before dividing keeps fractions: progress 80 on a 500 px wide view
        // gives 80 / 100 * 500 = 400 px, where integer division would give 0.
        canvas.drawRect(0f, 0f, progressWidth, height, progressPaint)
    }
}
