/*
 * Draws one circle per page in a row, filling the current page with the selected colour and the
 * others with the normal colour, and can outline each circle with a thin ring.
 */
package com.tmall.campus.ui.widget.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class CircleIndicator : BaseIndicator {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defAttrStyle: Int
    ) : super(context, attributeSet, defAttrStyle)

    @JvmField
    val strokeFix = Resource.getDimens(R.dimen.dp_0_5)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var count = mConfig.indicatorSize
        val radius: Float = mConfig.indicatorRadius
        val spance: Float = mConfig.indicatorSpan
        // With one page or none, super's size stands. For 3 pages, radius 4 and span 6: width is
        // ceil(3*8 + 2*6) = 36 and height is 8.
        if (count <= 1) return
        val diameter = 2 * radius
        setMeasuredDimension(
            Math.ceil((count * diameter + (count - 1) * spance).toDouble()).toInt(),
            Math.ceil(diameter.toDouble()).toInt()
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var count = mConfig.indicatorSize
        if (count <= 1) return
        val radius: Float = mConfig.indicatorRadius
        val spance: Float = mConfig.indicatorSpan
        val diameter = 2 * radius
        var x = 0f
        for (i in 0 until count) {
            var strokeColor =
                if (mConfig.currentPosition == i) mConfig.selectedStrokeColor else mConfig.normalStrokeColor
            // A stroke colour of 0 means no ring; otherwise the ring is inset by half its width so
            // it stays inside the circle's bounds.
            if (strokeColor != 0L) {
                mPaint.color = strokeColor.toInt()
                mPaint.style = Paint.Style.STROKE
                mPaint.strokeWidth = strokeFix
                mPaint.isAntiAlias = true
                canvas.drawCircle(
                    x + radius,
                    radius,
                    radius - strokeFix / 2,
                    mPaint
                )
                // Clears the stroke style so the fill below draws as a solid disc.
                mPaint.reset()
            }
            mPaint.color =
                (if (mConfig.currentPosition == i) mConfig.selectedColor else mConfig.normalColor).toInt()
            // With a ring, the fill shrinks by the full stroke width to sit inside it; x then
            // moves one diameter plus the span.
            canvas.drawCircle(x + radius, radius, if (strokeColor != 0L) radius - strokeFix else radius, mPaint)
            x += diameter + spance
        }
    }
}
