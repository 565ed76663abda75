/*
 * Draws a banner page counter such as "3/5" as centered white text over a filled background with
 * only the top-left and bottom-right corners rounded. onMeasure sizes the view to the measured
 * text plus horizontal padding, with a floor on height. onDraw rebuilds the background path from
 * the current size on every draw. Both read position and count from mConfig through getText. With
 * one or fewer items the view measures 0x0 and draws nothing.
 */
package com.tmall.campus.ui.widget.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

import kotlin.math.ceil
import kotlin.math.max

class NumberIndicator : BaseIndicator {
    private val bgColor = Color.parseColor("#80000000")

    /*尺寸相关*/
    private val cornerTopLeft = Resource.getDimens(R.dimen.dp_8)
    private val cornerBottomRight = Resource.getDimens(R.dimen.dp_12)
    private val paddingH = Resource.getDimens(R.dimen.dp_4)
    private val minHeight = Resource.getDimens(R.dimen.dp_15)
    private val bgPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = bgColor
    }
    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = Resource.getDimens(R.dimen.sp_10)
        textAlign = Paint.Align.CENTER
    }
    private val bgRect = RectF()
    private val bgPath = Path()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The position is shown one-based, so position 2 of 5 items gives "3/5".
     */
    private fun getText(): String {
        return "${mConfig.currentPosition + 1}/${mConfig.indicatorSize}"
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (mConfig.indicatorSize <= 1) {
            setMeasuredDimension(0, 0)
            return
        }

        val textWidth = textPaint.measureText(getText())
        val metrics = textPaint.fontMetrics
        // This spans fontMetrics top to bottom, so it covers the font's full ascent and descent,
        // not just the glyphs in this string.
        val textHeight = metrics.bottom - metrics.top

        // Width is the text width plus padding on both sides, rounded up; height is the text
        // height rounded up but never below minHeight, e.g. 13.2 against minHeight 15 gives 15.
        with(
            setMeasuredDimension(
                ceil(textWidth + 2 * paddingH).toInt(),
                max(ceil(textHeight.toDouble()).toFloat(), minHeight).toInt()
            )
        ) {}
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (mConfig.indicatorSize <= 1) return

        bgRect.set(0f, 0f, width.toFloat(), height.toFloat())
        bgPath.apply {
            reset()
            // The radii go as x,y pairs for top-left, top-right, bottom-right, bottom-left, so
            // only the top-left and bottom-right corners are rounded.
            addRoundRect(
                bgRect,
                floatArrayOf(
                    cornerTopLeft,
                    cornerTopLeft,
                    0f,
                    0f,
                    cornerBottomRight,
                    cornerBottomRight,
                    0f,
                    0f
                ),
                Path.Direction.CW
            )
        }
        canvas.drawPath(bgPath, bgPaint)

        val metrics = textPaint.fontMetrics
        // top is negative and bottom positive relative to the baseline, so subtracting their
        // midpoint centers the text box; height 30, top -12 and bottom 4 give baseline 15 + 4 =
        // 19.
        val baseline = height / 2f - (metrics.top + metrics.bottom) / 2
        canvas.drawText(getText(), width / 2f, baseline, textPaint)
    }

    /**
     * Wrap-content params with bottom-end gravity pin the counter to the bottom-end corner of a
     * FrameLayout parent, and the view itself is returned.
     */
    override fun getIndicatorView(): View {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.END
        }
        return this
    }

}
