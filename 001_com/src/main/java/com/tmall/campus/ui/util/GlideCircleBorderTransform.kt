/*
 * Turns a Glide bitmap into a circular image with a coloured border ring and a white ring just
 * inside it. Glide calls transform, which passes the source to circleCrop. circleCrop cuts a
 * centred square, paints it as a filled circle, then strokes the two rings with paints set up once
 * in init from the constructor values. equals, hashCode and updateDiskCacheKey all depend on
 * width, colour and gap, so differently styled results are cached separately.
 */
package com.tmall.campus.ui.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 圆形图像边框
 * @param borderWidth 宽度
 * @param borderColor 颜色
 */
class GlideCircleBorderTransform(
    private val borderWidth: Float,
    private val borderColor: Int,
    private val gap: Float = 0f
) : BitmapTransformation() {

    /**
     * outWidth and outHeight are ignored. The result is as wide as the shorter side of the source,
     * so a 300x200 source gives a 200x200 bitmap.
     */
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        return circleCrop(pool, toTransform)
    }

    private val className = GlideCircleBorderTransform::class.java.name

    private val mBorderPaint: Paint by lazy {
        Paint()
    }

    private val mGapPaint: Paint by lazy {
        Paint()
    }

    /**
     * Reading the lazy paints here creates and configures both of them when the object is built,
     * before any transform runs.
     */
    init {
        mGapPaint.apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = gap
            isDither = true
        }
        mBorderPaint.apply {
            // 设置边框颜色
            color = borderColor
            // 设置填充风格为描边
            style = Paint.Style.STROKE
            // 设置抗锯齿
            isAntiAlias = true
            // 设置边框宽度
            strokeWidth = borderWidth
            // 设置抖动优化
            isDither = true
        }
    }

    /**
     * 将最终的图片裁成圆形
     */
    private fun circleCrop(pool: BitmapPool, source: Bitmap): Bitmap {

        // 获取图片的宽高中最小的值
        val minSize = Math.min(source.width, source.height)

        // 裁剪图片，从中心位置开始裁剪
        val squared = Bitmap.createBitmap(
            source,
            (source.width - minSize) / 2,
            (source.height - minSize) / 2,
            minSize,
            minSize
        )

        // Only circles are drawn on this bitmap, so the pixels outside the circle stay
        // transparent. Glide's get hands back a cleared bitmap, and ARGB_8888 keeps the alpha
        // channel.
        val result = pool.get(minSize, minSize, Bitmap.Config.ARGB_8888)
        Canvas(result).apply {
            val paint = Paint().apply {
                // The shader starts at the canvas origin and the square matches the canvas size,
                // so each source pixel lands at the same position.
                shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                isAntiAlias = true
            }
            // Each stroke is centred on its radius, so the border ring sits entirely inside the
            // image. With minSize 200, borderWidth 4 and gap 2: r is 100, the border circle has
            // radius 98 and covers 96 to 100, and the gap circle has radius 96.
            val r = minSize / 2f
            // 先绘制圆形
            drawCircle(r, r, r, paint)
            // 绘制边框,往内凹陷的圆
            drawCircle(r, r, r - borderWidth / 2, mBorderPaint)
            //绘制遮罩
            drawCircle(r, r, r - borderWidth / 2 - gap, mGapPaint)
        }
        return result
    }

    /**
     * Instances compare equal only when width, color and gap match, so Glide caches keep
     * differently styled borders apart.
     */
    override fun equals(other: Any?): Boolean {
        // The floats are compared exactly, so 2f and 2.0001f count as different transformations.
        return other is GlideCircleBorderTransform &&
                other.borderWidth == borderWidth &&
                other.borderColor == borderColor &&
                other.gap == gap
    }

    override fun hashCode(): Int {
        // Seeding the hash with the class name and then mixing in the same three fields as equals
        // keeps equal instances on equal hashes.
        var result = className.hashCode()
        result = 31 * result + borderWidth.hashCode()
        result = 31 * result + borderColor
        result = 31 * result + gap.hashCode()
        return result
    }

    /**
     * The class name and the constructor values feed the disk cache key, which matches equals
     * and hashCode.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Floats are written with their toString form and the colour as a signed decimal, so a 4f
        // border gives the text "4.0".
        messageDigest.update("$className;$borderWidth;$borderColor;$gap".toByteArray(Key.CHARSET))
    }
}
