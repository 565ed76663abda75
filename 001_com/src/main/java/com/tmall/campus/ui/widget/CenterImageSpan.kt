package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat

/**
 * Image span drawn centred on the text line (the platform span aligns to baseline or bottom).
 */
class CenterImageSpan : ImageSpan {

    constructor(drawable: Drawable) : super(drawable.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) })

    constructor(context: Context, bitmap: android.graphics.Bitmap) :
        this(android.graphics.drawable.BitmapDrawable(context.resources, bitmap))

    constructor(context: Context, resourceId: Int) : this(context, resourceId, DynamicDrawableSpan.ALIGN_BOTTOM)

    constructor(context: Context, resourceId: Int, verticalAlignment: Int) : super(
        ContextCompat.getDrawable(context, resourceId)!!.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) },
        verticalAlignment
    )

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val fontFm = paint.fontMetricsInt
            val fontHeight = fontFm.descent - fontFm.ascent
            val drHeight = bounds.bottom - bounds.top
            val center = fontFm.ascent + fontHeight / 2
            fm.ascent = center - drHeight / 2
            fm.top = fm.ascent
            fm.descent = center + drHeight / 2
            fm.bottom = fm.descent
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        val transY = top + (bottom - top) / 2 - (d.bounds.bottom - d.bounds.top) / 2
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
