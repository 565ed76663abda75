/*
 * Both public methods load the resource as a bitmap and draw it through a rounded-rectangle path
 * into a new ARGB bitmap of the same size; pixels outside the path stay transparent. The radii
 * array holds x,y pairs for the top-left, top-right, bottom-right and bottom-left corners in that
 * order. So the bottom-only variant zeroes the first four values.
 */
package com.tmall.campus.community

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat

/**
 * Renders drawables to bitmaps with rounded corners, for RemoteViews (home-screen widgets), which
 * cannot clip an ImageView themselves.
 */
object BitmapUtils {

    /** All four corners rounded by [radius] px. */
    fun getRoundCornerBitmap(context: Context, resId: Int, radius: Float): Bitmap? {
        val src = loadBitmap(context, resId) ?: return null
        return clip(src, floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius))
    }

    /** Only the two bottom corners rounded by [radius] px. */
    fun getBottomRoundCornerBitmap(context: Context, resId: Int, radius: Float): Bitmap? {
        val src = loadBitmap(context, resId) ?: return null
        return clip(src, floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius))
    }

    private fun loadBitmap(context: Context, resId: Int): Bitmap? {
        // decodeResource handles raster images and returns null for vector and other XML
        // drawables, which fall through to drawing.
        BitmapFactory.decodeResource(context.resources, resId)?.let { return it }
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables with no intrinsic size, such as color drawables, report -1, so they are drawn
        // at 1x1; createBitmap would throw on a zero or negative size.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    private fun clip(src: Bitmap, radii: FloatArray): Bitmap {
        // A new bitmap is returned and src is not recycled; when src came from a BitmapDrawable it
        // is that drawable's own bitmap.
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CLAMP never takes effect, since the path matches src's bounds exactly.
            shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, src.width.toFloat(), src.height.toFloat()), radii, Path.Direction.CW)
        }
        // Only the path area is painted; anti-aliasing blends the curved edges into transparency.
        canvas.drawPath(path, paint)
        return out
    }
}
