/*
 * Keeps a vertical collapse offset between zero and maxCollapseOffset and shows it by shifting the
 * whole container up through translationY. Nested vertical scrolls from a child reach
 * onNestedPreScroll, which spends dy on that offset before the child sees it. applyCollapseOffset
 * then moves the view and reports a 0..1 progress once per distinct value. Touch interception
 * never claims events here; it only decides whether ancestors may intercept a horizontal drag,
 * using the inner ViewPager2 state captured at ACTION_DOWN. The top corners are rounded by a path
 * rebuilt on each size change and clipped in dispatchDraw.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.tmall.campus.community.getMargin16
import com.tmall.campus.ui.R
import kotlin.math.abs
import kotlin.math.min

/**
 * 社区外层滚动容器。它承载 Header Container 和内层 ViewPager2，
 * 把 feed 列表自身的滚动收口成滚动折叠 Header 的全局滚动源。
 *
 * 交互上它需要同时处理几件事：
 * 1. 在手指向上滑时，如果还没滚完 Header，就先消费 `dy` 并推进 `currentCollapseOffset`
 * 2. Header 全部收起后，不再继续折叠，而是把动作传给当前 feed 继续自己的滚动
 * 3. 手指向下滑时，Header 优先消费位移展开，展开完后再交给 feed 滚动
 * 4. 横滑 ViewPager2 切 Tab，和纵滑 Nested Scroll 共用一个容器但不能互相抢手势
 *
 * 也就是说，这个类的职责就是把“上下滚动头部”和“左右切换 Tab”稳定地揉在同一块区域里。
 */
class NestedViewPager2Host(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs), NestedScrollingParent3 {

    /**
     * Minimum travel in px before a horizontal move is allowed to change the intercept decision.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    /**
     * Captured at ACTION_DOWN and read on every ACTION_MOVE of the same gesture, so pager state
     * changes during the gesture are not seen.
     */
    private var downInnerIdle = false
    private var downAtLeftEdge = false
    private var downAtRightEdge = false
    /**
     * Limits onScrollUpWhileCollapsed to one call per touch nested scroll; it is cleared only when
     * a touch-type nested scroll is accepted.
     */
    private var scrollUpWhileCollapsedNotified = false

    // 以px为单位
    var maxCollapseOffset = resources.getDimensionPixelSize(R.dimen.dp_32)
        set(value) {
            val safeValue = value.coerceAtLeast(0)
            if (field == safeValue) return
            field = safeValue
            // Re-clamps the current offset into the new range, e.g. offset 40 with a new max of 32
            // becomes 32, so progress stays within 0..1.
            currentCollapseOffset = currentCollapseOffset
                .coerceAtLeast(0)
                .coerceAtMost(field)
            applyCollapseOffset()
        }

    private var currentCollapseOffset = 0
    /**
     * -1 can never equal a real progress, so the first applyCollapseOffset with a positive range
     * always reports.
     */
    private var lastProgress = -1f
    private val clipPath = Path()
    private val leftCornerBounds = RectF()
    private val rightCornerBounds = RectF()
    private val cornerRadius: Float = getMargin16()
    private val parentHelper = NestedScrollingParentHelper(this)

    var onCollapseProgressChanged: ((Float) -> Unit)? = null
    var onScrollUpWhileCollapsed: (() -> Unit)? = null

    fun resetCollapse() {
        currentCollapseOffset = 0
        applyCollapseOffset()
    }

    /**
     * Returns 0 when there is no collapse range, avoiding division by zero; otherwise offset over
     * max, e.g. 16 / 32 = 0.5.
     */
    fun collapseProgress(): Float {
        return if (maxCollapseOffset <= 0) 0f else currentCollapseOffset.toFloat() / maxCollapseOffset
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Horizontal-only nested scrolls are declined, so paging never runs through the collapse
        // logic.
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
        if (type == ViewCompat.TYPE_TOUCH) {
            scrollUpWhileCollapsedNotified = false
        }
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
    }

    override fun onNestedPreScroll(
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int,
    ) {
        // --- 正向滑动：Header 优先消费，收完后把事件还给列表 ---
        if (dy > 0 && currentCollapseOffset < maxCollapseOffset) {// 处于展开或折叠过程，父容器可用于折叠的高度
            /**
            * 当手指向上滑动时公式为：dy > 0，translationY 向负值减少，滚动容器往上滑
            * 当手指向下滑动时公式为：dy < 0，translationY 向正值增加，滚动容器往下滑
            */
            val consumeY = min(dy, maxCollapseOffset - currentCollapseOffset)
            // Example: max 32, offset 20, dy 30 consumes 12, the offset becomes 32 and the child
            // scrolls the remaining 18.
            currentCollapseOffset = (currentCollapseOffset + consumeY)
                .coerceAtLeast(0)
                .coerceAtMost(maxCollapseOffset)
            // Reporting the consumed part makes the scrolling child move only by what is left of
            // dy.
            consumed[1] += consumeY
            applyCollapseOffset()
        }
        // --- 正向滑动：Header 已完全收起，把事件还给列表 ---
        else if (dy > 0 && isFullyCollapsed()) {//处于折叠状态
            /**
             * 折叠后继续往上滑时，每次触摸滚动只通知一次 onScrollUpWhileCollapsed
             */
            if (type == ViewCompat.TYPE_TOUCH && !scrollUpWhileCollapsedNotified) {
                // 用户正在触摸屏幕 && 设置过的状态为false
                scrollUpWhileCollapsedNotified = true // 标记一下滚动容器处于折叠后向上滑动过
                onScrollUpWhileCollapsed?.invoke()// 并通知对应的页面，状态为折叠后向上滑动
            }
        }
        // --- 反向滑动：Header 优先回弹，先展开自己再让列表滚回顶部 ---
        else if (dy < 0 && currentCollapseOffset > 0) {
            /**
             * 当手指向下滑动时公式为：dy < 0，translationY 向正值增加，滚动容器往下滑
             */
            val consumeY = min(-dy, currentCollapseOffset)
            // Example: offset 10, dy -25 consumes 10, the offset returns to 0 and the child
            // scrolls the remaining -15.
            currentCollapseOffset = (currentCollapseOffset - consumeY)
                .coerceAtLeast(0)
                .coerceAtMost(maxCollapseOffset)
            // Subtracting keeps consumed in the same sign as dy, as the nested scrolling contract
            // expects.
            consumed[1] -= consumeY
            applyCollapseOffset()
        }
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
    ) {
        // Forwards the older callback to the seven-argument overload with a scratch array, so both
        // paths behave alike.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, IntArray(2))
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray,
    ) {
        // NestedScrollingParent3: Handled in onNestedPreScroll
    }

    override fun getNestedScrollAxes(): Int = parentHelper.nestedScrollAxes

    fun isFullyCollapsed(): Boolean {
        // False when maxCollapseOffset is 0, so with no range the upward-scroll notification
        // branch never runs.
        return maxCollapseOffset > 0 && currentCollapseOffset >= maxCollapseOffset
    }

    fun applyCollapseOffset() {
        // Translation is set before the zero-range check, so shrinking the range to 0 still moves
        // the view back to 0.
        translationY = -currentCollapseOffset.toFloat()
        if (maxCollapseOffset <= 0) return
        val progress = currentCollapseOffset.toFloat() / maxCollapseOffset
        // Exact float comparison works because the same offset and max always give the same
        // quotient; it suppresses repeated callbacks.
        if (progress == lastProgress) return
        lastProgress = progress
        onCollapseProgressChanged?.invoke(progress)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val radius = cornerRadius
        // Each corner box is a square of side 2r, so its quarter arc has radius r; e.g. r 10 and w
        // 300 give boxes 0..20 and 280..300.
        leftCornerBounds.set(0f, 0f, 2 * radius, 2 * radius)
        rightCornerBounds.set(w - 2 * radius, 0f, w.toFloat(), 2 * radius)
        clipPath.reset()
        clipPath.moveTo(0f, radius)
        clipPath.addArc(leftCornerBounds, 180f, 90f)
        clipPath.lineTo((w - radius).toFloat(), 0f)
        clipPath.arcTo(rightCornerBounds, 270f, 90f)
        clipPath.lineTo(w.toFloat(), h.toFloat())
        clipPath.lineTo(0f, h.toFloat())
        clipPath.close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Clipping before super.dispatchDraw limits every child's drawing to the path, whose
        // bottom edge stays square.
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
                val viewPager = findInnerViewPager()
                // A missing pager leaves downInnerIdle false, which also makes both edge flags
                // false.
                downInnerIdle = viewPager?.scrollState == ViewPager2.SCROLL_STATE_IDLE
                downAtLeftEdge = downInnerIdle && viewPager?.canScrollHorizontally(-1) == false
                downAtRightEdge = downInnerIdle && viewPager?.canScrollHorizontally(1) == false
                // Ancestors are blocked from intercepting at the start of every gesture;
                // ACTION_MOVE may lift the block later.
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = e.x - startX
                val moveY = e.y - startY
                // Only a horizontal-dominant move past touch slop reconsiders the block; vertical
                // moves keep ancestors blocked.
                if (abs(moveX) > touchSlop && abs(moveX) > abs(moveY)) {
                    // A positive moveX, the finger moving right, is paired with downAtLeftEdge,
                    // where the pager could not scroll back at touch down.
                    val leftSwipe = moveX > 0
                    val rightSwipe = moveX < 0
                    val horizontalSwipeAtEdge =
                        (leftSwipe && downAtLeftEdge) || (rightSwipe && downAtRightEdge)
                    /**
                     * Header 已完全收起且内层 ViewPager2 空闲，或在边缘继续横滑时，允许父容器拦截
                     */
                    val shouldAllowParentIntercept =
                        (isFullyCollapsed() && downInnerIdle) || horizontalSwipeAtEdge
                    // Example: on the first page, dragging right past slop lets ancestors
                    // intercept even while the header is expanded.
                    parent?.requestDisallowInterceptTouchEvent(!shouldAllowParentIntercept)
                }
            }
        }
        // Never claims the gesture itself, so touches keep going to the children.
        return false
    }

    fun findInnerViewPager(): ViewPager2? {
        // Only direct children are checked and the first ViewPager2 found is returned; null when
        // none exists.
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is ViewPager2) return child
        }
        return null
    }
}
