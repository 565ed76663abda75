/*
 * Draws a bitmap clipped to a rectangle with rounded top corners, over a translucent shadow of the
 * same shape that shows along the top edge. onBoundsChange builds both paths and maps the bitmap
 * onto the inset area through the shader matrix. draw only fills the two cached paths, shadow
 * first, so nothing appears until bounds are set.
 */
package com.tmall.campus.and.main

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class MainTabBgDrawable(bitmap: Bitmap) : Drawable() {

    val radius = Resource.getDimens(R.dimen.dp_12)
    val shadowTop = Resource.getDimens(R.dimen.dp_1)

    /**
     * Radii as x,y pairs per corner; both paths use them, so the bitmap's rounded top follows the
     * shadow's outline.
     */
    val topCorners = floatArrayOf(
        radius, radius,      // top-left
        radius, radius,      // top-right
        0f, 0f,              // bottom-right
        0f, 0f               // bottom-left
    )
    val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // ARGB black with alpha 0x1A, about 10% opaque.
        color = 0x1A000000
    }
    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    val shadowPath = Path()
    val bitmapPath = Path()

    val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    val matrix = Matrix()

    val bmpWidth = bitmap.width
    val bmpHeight = bitmap.height

    init {
        bitmapPaint.shader = shader
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A zero-sized bitmap would divide by zero in the scale below, so the paths are left as
        // they were.
        if (bounds.isEmpty || bmpWidth <= 0 || bmpHeight <= 0) return

        // shadow path
        shadowPath.reset()
        shadowPath.addRoundRect(
            RectF(bounds),
            topCorners,
            Path.Direction.CW
        )

        // bitmap path (inset for shadow)
        val bitmapRect = RectF(
            bounds.left.toFloat(),
            bounds.top + shadowTop,
            bounds.right.toFloat(),
            bounds.bottom.toFloat()
        )

        // The bitmap area starts shadowTop below the shadow's top, leaving a strip of shadow
        // visible above it.
        bitmapPath.reset()
        bitmapPath.addRoundRect(bitmapRect, topCorners, Path.Direction.CW)

        // shader matrix
        matrix.reset()
        // Each axis scales independently, so the whole bitmap is stretched without keeping its
        // aspect ratio; a 540x100 bitmap in a 1080x197 area scales by 2.0 and 1.97, then shifts to
        // the area's top-left.
        matrix.setScale(
            bitmapRect.width() / bmpWidth,
            bitmapRect.height() / bmpHeight
        )
        matrix.postTranslate(bitmapRect.left, bitmapRect.top)
        shader.setLocalMatrix(matrix)
    }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return

        canvas.drawPath(shadowPath, shadowPaint)
        canvas.drawPath(bitmapPath, bitmapPaint)
    }

    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = 0x1A * alpha / 255
        bitmapPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the bitmap is filtered; the shadow keeps its color.
        bitmapPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Rounded corners and the alpha shadow leave pixels partly transparent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
