package com.tmall.campus.profile.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Draws its text in the given colour, centred vertically on the line, so text of another size
 * sits in the middle of the line instead of on the baseline.
 */
class CustomVerticalAlignmentSpan(private val color: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        text ?: return 0
        return paint.measureText(text, start, end).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        text ?: return
        val oldColor = paint.color
        paint.color = color
        val fm = paint.fontMetricsInt
        val baseline = (top + bottom - fm.descent - fm.ascent) / 2f
        canvas.drawText(text, start, end, x, baseline, paint)
        paint.color = oldColor
    }
}
