/*
 * Glide calls transform with the target size. equals, hashCode and the disk-cache key all depend
 * only on the radius. Two instances with the same radius therefore share cached results, and a
 * different radius gives a different key.
 */
package com.tmall.campus.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops the image to the target size, then rounds its corners by [radius] pixels (so the
 * corners stay round after cropping, which RoundedCorners alone does not give with CenterCrop).
 */
class GlideRoundTransform(context: Context, private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // The output bitmap is taken from the pool at the cropped size, which lets Glide reuse
        // bitmap memory.
        val result = pool.get(cropped.width, cropped.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CLAMP would only matter outside the bitmap's bounds, which the rect never reaches
            // because it is exactly the cropped size.
            shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        Canvas(result).drawRoundRect(
            RectF(0f, 0f, cropped.width.toFloat(), cropped.height.toFloat()),
            radius.toFloat(), radius.toFloat(), paint
        )
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is appended to the ID; for example, radius 12 adds "12" at the end, so the
        // key changes with the radius.
        messageDigest.update("$ID$radius".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() * 31 + radius

    companion object {
        private const val ID = "com.tmall.campus.imageloader.GlideRoundTransform"
    }
}
