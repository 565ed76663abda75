/*
 * Draws evenly spaced horizontal ruling lines across the view and shifts them to follow a scroll
 * position supplied by the caller through setScrollOffset.
 */
package com.tmall.campus.ainote.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

/**
 * 信纸横线，每行底部一条，随滚动偏移绘制。
 */
class EnvelopeLinedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val lineSpacing = Resource.getDimens(R.dimen.dp_43)

    private val linePaint = Paint().apply {
        color = 0xFFDFDEEB.toInt()
        style = Paint.Style.STROKE
        strokeWidth = 1f
        isAntiAlias = false
    }

    private var scrollOffset: Int = 0

    fun setScrollOffset(offset: Int) {
        scrollOffset = offset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // With 43px spacing and an offset of 100, 100 % 43 is 14, so lines are drawn at 29, 72,
        // 115 and so on. A line never lands at y = 0.
        var y = lineSpacing - scrollOffset % lineSpacing.toInt()
        while (y < h) {
            canvas.drawLine(0f, y, w, y, linePaint)
            y += lineSpacing
        }
    }
}
