/*
 * Draws one fixed-colour filled shape inside the padding whose four corners are scooped out by
 * concave quarter-circle arcs. On every draw, onDraw rebuilds one reused Path from the current
 * size, padding and concaveCornerRadius, then fills it with fillPaint.
 */
package com.tmall.campus.community.post.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

import kotlin.jvm.JvmOverloads
import kotlin.math.min

class ConcaveArcView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attributeSet, defStyle) {

    private val path: Path = Path()
    private val fillPaint: Paint
    /**
     * Assigning a new value does not call invalidate, so it takes effect on the next draw.
     */
    var concaveCornerRadius: Float = Resource.getDimens(R.dimen.dp_8)

    private val topLeftArcRect = RectF()
    private val topRightArcRect = RectF()
    private val bottomLeftArcRect = RectF()
    private val bottomRightArcRect = RectF()

    init {
        val fillColor = Resource.safeParseColor("#F4F4F4")
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = fillColor
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        path.reset()

        val viewWidth = width.toFloat() - paddingLeft - paddingRight
        val viewHeight = height.toFloat() - paddingTop - paddingBottom

        val originX = paddingLeft.toFloat()
        val originY = paddingTop.toFloat()

        // The radius is capped at a quarter of the shorter side. For a 100×40 content area with
        // radius 16, the cap gives 10.
        val scale = min(viewWidth, viewHeight)
        val radius = concaveCornerRadius.coerceAtMost(scale / 4)

        // Each arc rect is 2r wide and centred on the top or bottom edge, so every arc curves
        // inward. The path runs down the left edge, along an inner bottom line at originY+h−r, up
        // the right edge, and back along an inner top line at originY+r. In the 100×40 example
        // these lines lie at y=10 and y=30, spanning x=10 to 90.
        path.moveTo(originX + radius, originY + radius)
        topLeftArcRect.set(originX, originY - radius, originX + radius * 2, originY + radius)
        // Angles run clockwise from +x, so 90° to 180° goes from the start point to (originX,
        // originY).
        path.arcTo(topLeftArcRect, 90f, 90f, false)

        path.lineTo(originX, originY + viewHeight)
        bottomRightArcRect.set(originX, originY + viewHeight - radius, originX + radius * 2, originY + viewHeight + radius)
        path.arcTo(bottomRightArcRect, 180f, 90f, false)

        path.lineTo(originX + viewWidth - radius, originY + viewHeight - radius)
        bottomLeftArcRect.set(originX + viewWidth - radius * 2, originY + viewHeight - radius, originX + viewWidth, originY + viewHeight + radius)
        path.arcTo(bottomLeftArcRect, 270f, 90f, false)

        path.lineTo(originX + viewWidth, originY)
        topRightArcRect.set(originX + viewWidth - radius * 2, originY - radius, originX + viewWidth, originY + radius)
        path.arcTo(topRightArcRect, 0f, 90f, false)

        // Closing adds the inner top line from the top-right arc's end back to the start point.
        path.close()

        canvas.drawPath(path, fillPaint)
    }
}
