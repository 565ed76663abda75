/*
 * Draws a circular budget ring whose filled arc shows a percentage. Setting progress clamps
 * negatives to 0 and redraws. onSizeChanged computes the ring rectangle inset from the view
 * bounds. onDraw then draws either a full ring in overBudgetPaint (when progress reaches 100) or
 * the track ring plus a clockwise arc starting from the top.
 */
package com.tmall.campus.bill.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.tmall.campus.ui.R

/**
 * 预算进度视图
 */
class BudgetProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#E8EDFF")
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#88B8FF")
    }

    private val overBudgetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FF0000")
    }

    private val trackRect = RectF()
    private val progressRect = RectF()

    /**
     * trackWidth sets both the track stroke and the inset in onSizeChanged; the thinner progress
     * stroke is centered on the same rectangle.
     */
    private var trackWidth = context.resources.getDimension(R.dimen.dp_8)
    private var progressWidth = context.resources.getDimension(R.dimen.dp_5)

    /**
     * Only the lower bound is clamped, so values above 100 are kept; anything from 100 up draws
     * the full over-budget ring.
     */
    var progress: Int = 0
        set(value) {
            field = value.coerceAtLeast(0)
            invalidate()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A stroke is centered on the rectangle's edge, so insetting by half its width keeps it
        // inside the view; with an 8-pixel track the inset is 4 pixels per side.
        val padding = trackWidth / 2f
        trackRect.set(
            padding,
            padding,
            w - padding,
            h - padding
        )
        progressRect.set(trackRect)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // At 100 or more the track is skipped and only the full ring is drawn, at the progress
        // stroke width.
        if (progress >= 100) {
            overBudgetPaint.strokeWidth = progressWidth
            canvas.drawArc(progressRect, 0f, 360f, false, overBudgetPaint)
        } else {
            trackPaint.strokeWidth = trackWidth
            canvas.drawArc(trackRect, 0f, 360f, false, trackPaint)

            if (progress > 0) {
                progressPaint.strokeWidth = progressWidth
                // Progress maps linearly to degrees, e.g. 25 gives 90; the -90 start is the top of
                // the circle and a positive sweep runs clockwise.
                val sweepAngle = progress.toFloat() * 360f / 100f
                canvas.drawArc(progressRect, -90f, sweepAngle, false, progressPaint)
            }
        }
    }
}
