/*
 * Draws a dimmed overlay with a see-through rounded crop frame and four corner images, and lets
 * the user drag a corner to resize the frame or drag inside it to move it. ACTION_DOWN records
 * which corner, if any, was touched. Each ACTION_MOVE delta then goes through updateRect or
 * moveRect before a redraw. updateRect keeps the frame at least twice cornerSize wide and tall and
 * inside the companion's width and height. innerLimit pulls every edge into limitRect, and both
 * setCropRect and setLimitRect run this clamping.
 */
package com.tmall.campus.scancode.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeviceUtils

import kotlin.math.max
import kotlin.math.min

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    private val cropPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = Resource.getDimens(R.dimen.dp_1)
    }

    private val overlayPaint = Paint().apply {
        color = Color.argb(128, 0, 0, 0)
        style = Paint.Style.FILL
    }

    /**
     * Serves as the drawn corner image size and as the half-side of each corner's touch square;
     * twice it is the minimum frame width and height.
     */
    private val cornerSize: Float = Resource.getDimens(R.dimen.dp_21)
    /**
     * Each corner image is pushed outward by this much, so it overhangs the frame edge.
     */
    private val cornerExpandSize: Float = Resource.getDimens(R.dimen.dp_2)
    private val cornerRadius: Float = Resource.getDimens(R.dimen.dp_8)

    private var cropRect = RectF()
    private var lastTouch = PointF()
    /**
     * Set on ACTION_DOWN and null when the touch began outside the frame; every ACTION_MOVE reads
     * it.
     */
    private var movingCorner: Corner? = null

    // 延迟载入四个拐角图片
    private val ltBitmap by lazy { scaleBitmap(com.tmall.campus.scancode.R.drawable.rec_left_top) }
    private val rtBitmap by lazy { scaleBitmap(com.tmall.campus.scancode.R.drawable.rec_right_top) }
    private val lbBitmap by lazy { scaleBitmap(com.tmall.campus.scancode.R.drawable.rec_left_bottom) }
    private val rbBitmap by lazy { scaleBitmap(com.tmall.campus.scancode.R.drawable.rec_right_bottom) }

    /**
     * Starts at Float.MAX_VALUE, so until setLimitRect is called innerLimit only keeps edges
     * non-negative.
     */
    private var limitRect: RectF = RectF(0F, 0F, Float.MAX_VALUE, Float.MAX_VALUE)


    enum class Corner {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, MOVE
    }

    /**
     * Decodes the drawable and rescales it to a square of cornerSize pixels, truncated to Int,
     * with filtering on.
     */
    fun scaleBitmap(bitmapId: Int) =
        BitmapFactory.decodeResource(resources, bitmapId)
            .run {
                Bitmap.createScaledBitmap(this, cornerSize.toInt(), cornerSize.toInt(), true)
            }


    override fun onDraw(canvas: Canvas) {
        // 重叠区域
        val rectPath = Path().apply {
            addRect(0F, 0F, width.toFloat(), height.toFloat(), Path.Direction.CW)
        }
        // 中间镂空区域
        val cropPath = Path().apply {
            addRoundRect(cropRect, cornerRadius, cornerRadius, Path.Direction.CW)
        }

        // 镂空
        rectPath.op(cropPath, Path.Op.DIFFERENCE)
        // 画重叠区域
        canvas.drawPath(rectPath, overlayPaint)

        // 画裁剪框
        canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, cropPaint)

        // 画四个拐角
        canvas.drawBitmap(ltBitmap, cropRect.left - cornerExpandSize, cropRect.top - cornerExpandSize, null)
        // Right-side images start cornerSize left of the edge, then shift out by cornerExpandSize;
        // right=500, cornerSize=63, expand=6 gives x=443.
        canvas.drawBitmap(
            rtBitmap, cropRect.right - cornerSize + cornerExpandSize, cropRect.top - cornerExpandSize,
            null
        )
        canvas.drawBitmap(
            lbBitmap, cropRect.left - cornerExpandSize, cropRect.bottom - cornerSize + cornerExpandSize,
            null
        )
        canvas.drawBitmap(
            rbBitmap, cropRect.right - cornerSize + cornerExpandSize,
            cropRect.bottom - cornerSize + cornerExpandSize, null
        )
    }

    @SuppressLint("ClickableViewAccessibility") override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouch.set(event.x, event.y)
                movingCorner = getTouchedCorner(event.x, event.y)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastTouch.x
                val dy = event.y - lastTouch.y

                // A null corner returns false, so a drag that began outside the frame is not
                // consumed here.
                when (movingCorner) {
                    Corner.LEFT_TOP -> updateRect(cropRect.left + dx, cropRect.top + dy, cropRect.right, cropRect.bottom)
                    Corner.RIGHT_TOP -> updateRect(cropRect.left, cropRect.top + dy, cropRect.right + dx, cropRect.bottom)
                    Corner.LEFT_BOTTOM -> updateRect(cropRect.left + dx, cropRect.top, cropRect.right, cropRect.bottom + dy)
                    Corner.RIGHT_BOTTOM -> updateRect(cropRect.left, cropRect.top, cropRect.right + dx, cropRect.bottom + dy)
                    Corner.MOVE -> moveRect(dx, dy)
                    else -> return false
                }

                // Deltas are incremental, so lastTouch advances even when moveRect rejected the
                // step on an axis.
                lastTouch.set(event.x, event.y)
                invalidate()
            }
        }
        // Only ACTION_DOWN returns true directly; other actions fall through to the View default
        // result.
        return super.onTouchEvent(event)
    }

    fun getTouchedCorner(x: Float, y: Float): Corner? {
        val cropClickableRadius = cornerSize
        return when {
            // The order of checks decides overlaps: on a small frame the corner squares overlap
            // and left-top wins. MOVE applies only inside the frame and outside every corner
            // square.
            isInArea(x, y, cropRect.left, cropRect.top, cropClickableRadius) -> Corner.LEFT_TOP
            isInArea(x, y, cropRect.right, cropRect.top, cropClickableRadius) -> Corner.RIGHT_TOP
            isInArea(x, y, cropRect.left, cropRect.bottom, cropClickableRadius) -> Corner.LEFT_BOTTOM
            isInArea(x, y, cropRect.right, cropRect.bottom, cropClickableRadius) -> Corner.RIGHT_BOTTOM
            cropRect.contains(x, y) -> Corner.MOVE
            else -> null
        }
    }

    /**
     * The minimum size is measured against the current opposite edge. With right=300 and
     * cornerSize=20, a requested left of 280 becomes min(280, 260)=260. Each edge is then kept
     * within 0 and CropViewWidth or CropViewHeight.
     */
    fun updateRect(left: Float, top: Float, right: Float, bottom: Float) {
        innerLimit()
        cropRect.set(
            max(0F, min(left, cropRect.right - cornerSize * 2)),
            max(0F, min(top, cropRect.bottom - cornerSize * 2)),
            min(CropViewWidth.toFloat(), max(right, cropRect.left + cornerSize * 2)),
            min(CropViewHeight.toFloat(), max(bottom, cropRect.top + cornerSize * 2))
        )
        innerLimit()
    }

    /**
     * 限制裁剪框在正确范围
     */
    fun innerLimit() {
        val rectT = limitRect.top
        val rectB = limitRect.bottom
        val rectL = limitRect.left
        val rectR = limitRect.right
        // Each edge is clamped into the limit span; with limit left 0 and right 1080, a left of
        // -10 becomes 0 and a right of 1200 becomes 1080.
        cropRect.set(
            min(max(rectL, cropRect.left), rectR),
            min(max(rectT, cropRect.top), rectB),
            max(min(rectR, cropRect.right), rectL),
            max(min(rectB, cropRect.bottom), rectT)
        )
    }

    fun setCropRect(rectF: RectF) {
        // Copies the values, then runs them through updateRect so the new frame obeys the minimum
        // size and both limits.
        cropRect.set(rectF)
        updateRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
        invalidate()
    }

    fun moveRect(dx: Float, dy: Float) {
        val left = cropRect.left + dx
        val top = cropRect.top + dy
        val right = cropRect.right + dx
        val bottom = cropRect.bottom + dy

        // 仅当不越过边界时更新
        if (left >= limitRect.left && right <= limitRect.right) {
            cropRect.offset(dx, 0F)
        }
        if (top >= limitRect.top && bottom <= limitRect.bottom) {
            cropRect.offset(0F, dy)
        }
    }

    /**
     * View内部的可裁剪区域
     */
    fun setLimitRect(rectF: RectF) {
        limitRect.set(rectF)
        updateRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
        invalidate()
    }

    /**
     * Returns the view's own instance, not a copy, so changes made by the caller alter the frame
     * without a redraw.
     */
    fun getCropRect(): RectF = cropRect

    fun isInArea(x: Float, y: Float, centerX: Float, centerY: Float, radius: Float): Boolean {
        // Tests a square with inclusive bounds, not a circle, despite the parameter name.
        return x in (centerX - radius)..(centerX + radius) && y in (centerY - radius)..(centerY + radius)
    }

    companion object {
        /**
         * Computed once when the class loads; the height is four thirds of the width in integer
         * math, so 1080 gives 1440.
         */
        val CropViewWidth = DeviceUtils.screenWidth
        val CropViewHeight = DeviceUtils.screenWidth * 4 / 3
    }
}
