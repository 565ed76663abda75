/*
 * Draws a white rounded-rectangle border around this layout and two white horizontal lines that
 * split its height into thirds, beneath any child views. The stroke widths and corner radius are
 * read from XML once at construction. Each draw pass then reuses the two paints and one rect.
 */
package com.tmall.campus.scancode.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tmall.campus.scancode.R

class DividedBorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    private var borderWidth: Float
    private var lineWidth: Float
    private var cornerRadius: Float

    private val rect = RectF()

    init {
        // The fallback values are raw pixels, because getDimension converts only values set in
        // XML.
        val a = context.obtainStyledAttributes(attrs, R.styleable.DividedBorderView, 0, 0)
        borderWidth = a.getDimension(R.styleable.DividedBorderView_borderWidth, 2f)
        lineWidth = a.getDimension(R.styleable.DividedBorderView_lineWidth, 1f)
        cornerRadius = a.getDimension(R.styleable.DividedBorderView_cornerRadius, 8f)
        a.recycle()

        borderPaint.strokeWidth = borderWidth
        linePaint.strokeWidth = lineWidth

        // A ViewGroup skips onDraw by default, so without this call nothing would be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A stroke is centred on its path, so the rect is inset by half the stroke to stay inside
        // the view: with borderWidth 2 on a 100x60 view, it spans 1..99 by 1..59.
        val halfBorderWidth = borderWidth / 2
        rect.set(halfBorderWidth, halfBorderWidth, width - halfBorderWidth, height - halfBorderWidth)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)

        // For a 300 px tall view the lines fall at y 100 and y 200.
        val lineY1 = height / 3f
        val lineY2 = height * 2f / 3f

        val halfLineWidth = lineWidth / 2
        canvas.drawLine(0f + halfLineWidth, lineY1, width - halfLineWidth, lineY1, linePaint)
        canvas.drawLine(0f + halfLineWidth, lineY2, width - halfLineWidth, lineY2, linePaint)
    }

}
