/*
 * Draws a rounded placeholder rectangle and, while shimmering, sweeps a tilted gradient band
 * across it. Styled attributes set the colors, timing, tilt, band width and corner radius. One
 * infinite ValueAnimator drives progress, and onDraw maps progress onto a shader matrix.
 * isShimmerRunning records the request; the shader and animator start only once the view has a
 * size, and onSizeChanged finishes the start if it came too early. When autoStart is set,
 * visibility changes start or stop the shimmer.
 */
package com.tmall.campus.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.tmall.campus.ui.R
import kotlin.math.cos
import kotlin.math.sin

class ShimmerPlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()

    private var animator: ValueAnimator? = null
    /**
     * Set once shimmering is requested, even if the view had no size yet to start the animator.
     */
    private var isShimmerRunning = false

    /**
     * Sweep position from the animator, going from 0 to 1 in each cycle.
     */
    private var progress: Float = 0f

    private var autoStart: Boolean = true
    private var shimmerDuration: Int = 1200
    private var highlightColor: Int = Color.WHITE
    private var tilt: Float = 45f
    /**
     * Fraction of the gradient length taken up by the highlight band. It is clamped to 0.01..0.99
     * when the shader is built.
     */
    private var bandWidthRatio: Float = 0.5f
    private var cornerRadius: Float = 0f

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ShimmerPlaceholderView)
        autoStart = ta.getBoolean(R.styleable.ShimmerPlaceholderView_shimmer_auto_start, true)
        shimmerDuration = ta.getInt(R.styleable.ShimmerPlaceholderView_shimmer_duration, 1200)
        highlightColor = ta.getColor(R.styleable.ShimmerPlaceholderView_shimmer_highlight_color, Color.WHITE)
        tilt = ta.getFloat(R.styleable.ShimmerPlaceholderView_shimmer_tilt, 45f)
        bandWidthRatio = ta.getFloat(R.styleable.ShimmerPlaceholderView_shimmer_band_width, 0.5f)
        cornerRadius = ta.getDimension(R.styleable.ShimmerPlaceholderView_shimmer_corner_radius, 0f)
        basePaint.color = ta.getColor(R.styleable.ShimmerPlaceholderView_shimmer_placeholder_color, 0xFFF4F4F4.toInt())
        ta.recycle()
    }

    fun startShimmer() {
        if (isShimmerRunning) return
        isShimmerRunning = true
        // Without a size the band extent cannot be measured. Because the flag is already set,
        // onSizeChanged starts the shimmer later.
        if (width == 0 || height == 0) return
        buildShader()
        ensureAnimator().start()
    }

    fun stopShimmer() {
        animator?.cancel()
        isShimmerRunning = false
        invalidate()
    }

    private fun ensureAnimator(): ValueAnimator {
        animator?.let { return it }
        val a = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = LinearInterpolator()
            duration = shimmerDuration.toLong()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }
        animator = a
        return a
    }

    private fun bandExtent(): Float {
        // 倾斜带铺满整个视图所需的"沿着带自己方向"的最大长度。
        // 倾斜方向的单位向量是 (cos, sin)，所以把矩形在该方向上的"跨度"算出来即可。
        val rad = Math.toRadians(tilt.toDouble())
        // Example: a 200x100 view at 45 degrees gives 200*0.707 + 100*0.707 ≈ 212.
        val extent = width * java.lang.Math.abs(cos(rad)) + height * java.lang.Math.abs(sin(rad))
        return extent.toFloat()
    }

    private fun buildShader() {
        val extent = bandExtent()
        if (extent <= 0f) return
        // With the default ratio 0.5, half is 0.25, so the color stops sit at 0.25, 0.5 and 0.75
        // of a gradient running from -extent/2 to extent/2.
        val half = bandWidthRatio.coerceAtLeast(0.01f).coerceAtMost(0.99f) / 2f
        highlightPaint.shader = LinearGradient(
            -extent / 2f, 0f, extent / 2f, 0f,
            intArrayOf(
                0x00FFFFFF,
                highlightColor,
                0x00FFFFFF
            ),
            floatArrayOf(0.5f - half, 0.5f, 0.5f + half),
            Shader.TileMode.CLAMP
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        if (isShimmerRunning) {
            // Builds and starts only when the animator has not yet run. This covers a
            // startShimmer() that arrived before layout.
            if (animator == null || animator?.isRunning != true) {
                buildShader()
                ensureAnimator().start()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return

        canvas.drawRoundRect(0f, 0f, w, h, cornerRadius, cornerRadius, basePaint)

        val shader = highlightPaint.shader
        // After stopShimmer(), only the base shape is drawn.
        if (!isShimmerRunning || shader == null) return

        // progress∈[0,1] 映射到 [-extent, extent]，使高光带从一侧完整扫到另一侧
        val extent = bandExtent()
        // Example: progress 0.25 with extent 212 gives tx = -106.
        val tx = (progress * 2f - 1f) * extent

        // 平移到视图中心并旋转 tilt 度，LinearGradient 沿旋转后的 x 轴铺色，
        // 整条带就按预期倾斜扫过整个视图
        shaderMatrix.setTranslate(w / 2f, h / 2f)
        // Pre-operations apply in reverse order. The gradient is first shifted by tx along its own
        // axis, then rotated by tilt, then moved to the view center.
        shaderMatrix.preRotate(tilt)
        shaderMatrix.preTranslate(tx, 0f)
        shader.setLocalMatrix(shaderMatrix)

        canvas.drawRoundRect(0f, 0f, w, h, cornerRadius, cornerRadius, highlightPaint)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Without autoStart, callers must call startShimmer() and stopShimmer() themselves.
        if (!autoStart) return
        if (isVisible) {
            startShimmer()
        } else {
            stopShimmer()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the infinite animator so it no longer invalidates a detached view.
        stopShimmer()
        super.onDetachedFromWindow()
    }

    companion object
}
