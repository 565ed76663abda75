/*
 * Shows a scratch-off cover: a view-sized ARGB bitmap holding a rounded rectangle painted from the
 * ic_campus_card_mark image, or flat grey if the image can't be used. Touch strokes erase this
 * cover so what lies beneath shows through. The image is decoded at construction, but its scaling
 * shader can only be built once the view has a size, so onSizeChanged builds the shader first and
 * then the mask. Each erase reports sampled progress, and crossing the configured threshold swaps
 * in a blank bitmap and fires completion. Detaching frees both bitmaps and reattaching rebuilds
 * them.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.R

/**
 * 刮刮卡控件
 * 使用 Bitmap 作为 Mask 层，在 Mask 上擦除像素来显示底层图片
 */
class ScratchCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Key passed to ConfigUtils.readFloatConfig in init, with the current threshold value given as
     * the fallback.
     */
    companion object {
        const val SCRATCH_CARD_AREA_THRESHOLD = "scratch_card_area_threshold"
    }

    /**
     * Fraction from 0 to 1 of sampled mask pixels that must be fully transparent before
     * calculateProgress completes the card; 0.20 means 1000 of 5000 samples.
     */
    private var threshold: Float = 0.20f // 刮开面积阈值，默认 0.2
    private var maskBitmap: Bitmap? = null // Mask Bitmap 层
    private var maskCanvas: Canvas? = null // Mask Bitmap 的 Canvas
    private var maskImageBitmap: Bitmap? = null // 原始mask图片Bitmap
    private var maskShader: BitmapShader? = null // maskShader
    /**
     * Holds the image shader or the fallback grey; setupMask builds its own local paint from
     * maskShader instead of drawing with this one.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // ic_campus_card_mark绘制在上层
        style = Paint.Style.FILL
    }
    /**
     * DST_OUT removes destination alpha wherever the opaque stroke lands, so erased mask pixels
     * reach alpha 0; anti-aliased stroke edges keep partial alpha and are not counted as cleared.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) // 擦除模式
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 60f // 笔触宽度
    }

    /**
     * Previous touch point, used as the quadratic control point and for the 4 and 8 pixel movement
     * checks.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Once true, touches are ignored and the threshold check no longer fires, until setupMask or
     * reset clears it.
     */
    private var isCompleted = false // 是否已完成刮开
    private var scratchEnabled = true // 是否启用刮刮卡功能
    private var hasStartedScratching = false // 是否已开始刮动
    private var totalPixels = 0 // 总像素数
    private var clearedPixels = 0 // 已刮开的像素数

    // 回调接口
    var onScratchStartListener: (() -> Unit)? = null
    var onScratchProgressListener: ((Float) -> Unit)? = null
    var onScratchCompleteListener: (() -> Unit)? = null

    private val cornerRadius by lazy { context.resources.getDimension(R.dimen.dp_8) }
    private val rectF = RectF()

    /**
     * At construction the view has no size, so the updateShaderMatrix call inside loadMaskImage
     * returns early and no shader exists until onSizeChanged.
     */
    init {
        // 加载 mask 图片
        loadMaskImage()
        // 从配置中心读取面积阈值
        threshold = ConfigUtils.readFloatConfig(SCRATCH_CARD_AREA_THRESHOLD, threshold)
    }

    /**
     * 加载 mask 图片
     */
    fun loadMaskImage() {
        try {
            maskImageBitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.ic_campus_card_mark
            )
            // A null decode leaves the paint on flat grey; with no shader, setupMask also falls
            // back to grey.
            if (maskImageBitmap == null) {
                // 图片加载失败，使用默认颜色
                maskPaint.color = Color.parseColor("#ffEAEAEA")
                maskPaint.shader = null
                return
            }
            // 只有在有有效Bitmap时才创建和设置Shader
            updateShaderMatrix()
        } catch (e: Exception) {
            e.printStackTrace()
            // 出错时使用默认颜色
            maskPaint.color = Color.parseColor("#ffEAEAEA")
            maskPaint.shader = null
        }
    }

    /**
     * 更新Shader的Matrix以保持图片缩放比例
     */
    fun updateShaderMatrix() {
        if (maskImageBitmap == null) {
            return
        }

        try {
            // 检查Bitmap是否有效
            if (maskImageBitmap?.isRecycled != false || width <= 0 || height <= 0) {
                return
            }
            val matrix = Matrix()
            val bitmapWidth = maskImageBitmap!!.width.toFloat()
            val bitmapHeight = maskImageBitmap!!.height.toFloat()
            val viewWidth = width.toFloat()
            val viewHeight = height.toFloat()
            // 计算缩放比例，保持宽高比
            val scaleX = viewWidth / bitmapWidth
            val scaleY = viewHeight / bitmapHeight
            // 使用较小的缩放值，确保图片完整显示
            val scale = minOf(scaleX, scaleY)
            matrix.setScale(scale, scale)
            // 居中显示
            val scaledWidth = bitmapWidth * scale
            val scaledHeight = bitmapHeight * scale
            val dx = (viewWidth - scaledWidth) * 0.5f
            val dy = (viewHeight - scaledHeight) * 0.5f
            matrix.postTranslate(dx, dy)

            // 创建BitmapShader并设置完整的Matrix
            maskShader = BitmapShader(
                maskImageBitmap!!,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
            // 使用Shader的setLocalMatrix保持缩放比例
            maskShader?.setLocalMatrix(matrix)
            maskPaint.shader = maskShader
        } catch (e: Exception) {
            e.printStackTrace()
            // 出错时使用默认颜色
            maskPaint.color = Color.parseColor("#ffEAEAEA")
            maskPaint.shader = null
        }
    }

    private val path = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // rectF must be set before setupMask, which draws it as the mask shape.
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        // 当尺寸改变时，更新Shader的Matrix以保持图片缩放
        updateShaderMatrix()
        setupMask()
    }

    /**
     * 设置 Mask Bitmap
     */
    fun setupMask() {
        if (width <= 0 || height <= 0) {
            return
        }
        // 如果之前有 Bitmap，先回收
        maskBitmap?.recycle()
        // 创建新的 Mask Bitmap
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // maskCanvas draws into maskBitmap, so later erase strokes change the bitmap that onDraw
        // shows.
        maskCanvas = Canvas(maskBitmap!!)
        val maskPaint = if (maskShader != null) {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = maskShader
                style = Paint.Style.FILL
            }
        } else {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor("#ffEAEAEA")
                style = Paint.Style.FILL
            }
        }
        maskCanvas?.drawRoundRect(rectF, cornerRadius, cornerRadius, maskPaint)
        // 计算总像素数
        totalPixels = width * height
        // A new mask is fully covered again, so the completion and start flags are cleared and the
        // start callback can fire again on the next touch.
        clearedPixels = 0
        isCompleted = false
        hasStartedScratching = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制 Mask 层（会在刮开时擦除）
        maskBitmap?.let {
            // A null paint copies the mask pixels as they are; after completion the bitmap is
            // fully transparent, so nothing shows.
            canvas.drawBitmap(it, 0f, 0f, null)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 如果未启用或已完成，不处理触摸事件
        if (!scratchEnabled || isCompleted) return false
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 第一次刮动时触发开始回调
                if (!hasStartedScratching) {
                    hasStartedScratching = true
                    onScratchStartListener?.invoke()
                }
                path.moveTo(x, y)
                lastX = x
                lastY = y
                // Returning true on DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(x - lastX)
                val dy = Math.abs(y - lastY)
                // Moves under 4 pixels on both axes are skipped without updating lastX and lastY,
                // so small jitter adds up until it crosses the limit.
                if (dx >= 4f || dy >= 4f) {
                    // 使用贝塞尔曲线平滑
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                    // 在 Mask Bitmap 上擦除路径
                    maskCanvas?.drawPath(path, clearPaint)
                    // 重绘 View
                    invalidate()
                    lastX = x
                    lastY = y
                    // 计算进度（性能优化：只在必要时计算）
                    if (dx >= 8f || dy >= 8f) {
                        // 移动距离达到8像素时才计算进度
                        calculateProgress()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Clearing the path keeps the next gesture from redrawing this stroke's contours.
                path.reset()
                // 最终计算进度
                calculateProgress()
            }
        }
        return true
    }

    /**
     * 计算刮开进度
     */
    fun calculateProgress() {
        if (maskBitmap == null) return

        // 采样检测（每4个像素采样一次，提高性能）
        val sampleStep = 4
        var totalSamples = 0
        var clearedSamples = 0
        for (y in 0 until height step sampleStep) {
            for (x in 0 until width step sampleStep) {
                totalSamples++
                // 获取像素颜色
                val pixel = maskBitmap!!.getPixel(x, y)
                val alpha = Color.alpha(pixel)
                // 如果 alpha 为 0，说明已被擦除
                if (alpha == 0) {
                    clearedSamples++
                }
            }
        }
        // totalSamples is 0 only when width or height is 0.
        val progress = if (totalSamples > 0) {
            clearedSamples.toFloat() / totalSamples.toFloat()
        } else {
            0f
        }

        // 触发进度回调
        onScratchProgressListener?.invoke(progress)

        // 检查是否达到阈值
        if (progress >= threshold && !isCompleted) {
            isCompleted = true
            // 完全擦除 Mask
            maskBitmap?.recycle()
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            maskCanvas = Canvas(maskBitmap!!)
            invalidate()
            // 触发完成回调
            onScratchCompleteListener?.invoke()
        }
    }

    /**
     * 重置刮刮卡（恢复 Mask）
     */
    fun reset() {
        // reset also re-enables touches turned off by disable; setupMask rebuilds the cover only
        // when the view has a size, otherwise only the flags change.
        isCompleted = false
        scratchEnabled = true
        hasStartedScratching = false
        setupMask()
        invalidate()
    }

    /**
     * 禁用刮刮卡功能
     */
    fun disable() {
        // Only touch handling checks this flag; the current mask and progress are kept.
        scratchEnabled = false
    }

    /**
     * 启用刮刮卡功能
     */
    fun enable() {
        scratchEnabled = true
    }

    /**
     * 刮开面积阈值由配置中心决定，传入的值不生效
     */
    fun setThreshold(threshold: Float) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 重新附加时恢复 mask 图片和 Mask 层
        if (maskImageBitmap == null) {
            loadMaskImage()
        }
        if (maskBitmap == null && !isCompleted) {
            setupMask()
            invalidate()
        }
    }

    /**
     * The mask image is recycled here and is not reloaded by onSizeChanged; onAttachedToWindow
     * loads it again and rebuilds the mask.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 回收资源
        maskBitmap?.recycle()
        maskBitmap = null
        maskCanvas = null
        maskImageBitmap?.recycle()
        maskImageBitmap = null
        maskShader = null // 清理Shader引用
    }
}
