/*
 * Seek bar that grows while pressed: a touch-down swaps in a larger thumb and doubles the vertical
 * scale, and lifting or cancelling restores both. The isExpanded flag makes expand and collapse
 * idempotent, so a repeated DOWN or UP does nothing. Styling is applied once from init, and
 * vertical padding widens the touch target without altering touch coordinates.
 */
package com.tmall.campus.photoselector.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class ExpendProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var isExpanded = false
    /**
     * Read once per instance and used as top and bottom padding, so the touchable band is taller
     * than the drawn track.
     */
    private val touchPadding = Resource.getDimens(R.dimen.dp_11).toInt()

    private val normalProgressDrawable by lazy {
        ContextCompat.getDrawable(context, com.tmall.campus.photoselector.R.drawable.custom_progress_bar)
    }

    private val normalThumb by lazy {
        ContextCompat.getDrawable(context, com.tmall.campus.photoselector.R.drawable.drawable_play_point)
    }

    private val expandedThumb by lazy {
        ContextCompat.getDrawable(context, com.tmall.campus.photoselector.R.drawable.drawable_play_point_expanded)
    }

    init {
        // 初始化进度条样式和可触摸区域
        setupProgressBar()
    }

    /*******************************************************************
     * 初始化
     ******************************************************************/
    fun setupProgressBar() {
        // 设置自定义进度条样式
        progressDrawable = normalProgressDrawable

        // 设置自定义滑块
        thumb = normalThumb

        // Zero means the thumb is not allowed to extend past the ends of the track.
        thumbOffset = 0

        // Without a split, the track is drawn continuously behind the thumb instead of leaving a
        // gap around it.
        splitTrack = false

        // Progress runs from 0 to 1000, so each unit is 0.1% of the track; callers must scale
        // their positions to this range.
        max = 1000

        // 增加内边距，扩大可触摸区域
        setPadding(0, touchPadding, 0, touchPadding)

    }

    /**
     * 监听触摸事件，控制放大和缩小
     * 松手，恢复大小
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only DOWN, UP and CANCEL change the look; MOVE and other actions fall straight through
        // to the normal seek handling.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                expandProgressBar()
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                collapseProgressBar()
            }
        }

        // 直接转发触摸事件，不改变坐标
        return super.onTouchEvent(event)
    }

    /*******************************************************************
     * 方法
     ******************************************************************/

    /**
     * 拖拽时放大tumb和progress
     */
    fun expandProgressBar() {
        // This guard limits the drawable swap and redraw to one per press.
        if (isExpanded) return
        isExpanded = true
        //thumb变大
        thumb = expandedThumb
        //progress变大
        scaleY = 2f

        // 触发重绘
        invalidate()
    }

    /**
     * 松开时缩小thumb和progress
     */
    fun collapseProgressBar() {
        // Also covers a CANCEL that arrives after UP, which would otherwise trigger a second
        // redraw.
        if (!isExpanded) return
        isExpanded = false
        //thumb恢复
        thumb = normalThumb
        //progress恢复
        scaleY = 1f

        // 触发重绘
        invalidate()
    }
}
