/*
 * Draws a circular ring: a full track in backgroundColor, plus a progress arc that starts at the
 * top and sweeps clockwise in proportion to a 0–100 progress value. The arc rectangle is inset by
 * the stroke width. It is recomputed on size change, on stroke change, and in onDraw while still
 * empty. Every setter calls invalidate so the ring redraws.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Stored in pixels. setStrokeWidth takes dp and converts it.
     */
    private var strokeWidth = Resource.getDimens(R.dimen.dp_1_5)
    private var progressColor = Resource.getColor(R.color.ct_ai_warning)

    /**
     * This ring track colour is replaced by the overridden setBackgroundColor, which leaves the
     * view's own background untouched.
     */
    private var backgroundColor = Color.GRAY

    private var progress = 0f

    private val rectF = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
    }

    fun getDp(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRectF()
    }

    fun updateRectF() {
        // Insets by strokeWidth on each side. For example, width 40 with stroke 3 gives left 3 and
        // right 37. If the view is too small, rectF keeps its previous value, which is empty at
        // first, and nothing is drawn.
        val right = width - strokeWidth
        val bottom = height - strokeWidth
        if (right > strokeWidth && bottom > strokeWidth) {
            rectF.set(strokeWidth, strokeWidth, right, bottom)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Covers a draw that happens before onSizeChanged has produced a usable rectangle.
        if (rectF.isEmpty) {
            updateRectF()
        }

        // 绘制背景圆弧
        paint.strokeWidth = strokeWidth
        paint.color = backgroundColor
        canvas.drawArc(rectF, 0f, 360f, false, paint)

        // 绘制进度圆弧
        if (progress > 0) {
            paint.color = progressColor
            // Progress 25 gives a 90° sweep starting at -90°, which is 12 o'clock.
            val sweepAngle = progress * 360f / 100f
            canvas.drawArc(rectF, -90f, sweepAngle, false, paint)
        }
    }

    fun setProgress(value: Float) {
        // Clamped, so 150 becomes 100 and -5 becomes 0. At 0, only the track is drawn.
        progress = value.coerceIn(0f, 100f)
        invalidate()
    }

    fun setProgressColor(@ColorInt color: Int) {
        progressColor = color
        invalidate()
    }

    override fun setBackgroundColor(@ColorInt color: Int) {
        backgroundColor = color
        invalidate()
    }


    fun setStrokeWidth(width: Float) {
        // For example, 2dp at density 3 becomes 6px. The inset rectangle is then rebuilt for the
        // new width.
        strokeWidth = getDp(width)
        paint.strokeWidth = strokeWidth
        updateRectF()
        invalidate()
    }

}
