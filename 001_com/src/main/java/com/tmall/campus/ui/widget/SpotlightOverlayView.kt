/*
 * Dims the whole host with a mask colour, cuts a rounded hole over a target view, and can frame
 * the hole with a ring and place a tooltip view beside it. spotlight stores the target and
 * styling, registers a pre-draw listener and syncs once. Each sync maps the target's screen rect
 * into this view's coordinates, repositions the content and invalidates. onDraw paints the mask in
 * an offscreen layer, erases the hole, then draws the ring outside that layer. Every touch is
 * consumed, and ACTION_UP is routed to the hole or mask callback.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.fillRectInScreen
import com.tmall.campus.ui.util.Resource
import java.lang.ref.WeakReference

/**
 * 通用半透明遮罩聚焦视图（DST_OUT 镂空挖洞 + onPreDraw 实时同步）。
 *
 * 用法：
 *   val overlay = SpotlightOverlayView(context)
 *   overlay.setContent(tooltipView)  // 可选：定位气泡
 *   overlay.onHoleClick = { ... }    // 可选
 *   overlay.onMaskClick = { ... }    // 可选
 *   overlay.attachTo(rootView as ViewGroup)
 *   overlay.spotlight(
 *       target = myView,
 *       cornerRadius = 8f.dp,
 *       expand = 4.dp,
 *       vAlign = SpotlightOverlayView.VAlign.BELOW,
 *       hAlign = SpotlightOverlayView.HAlign.ALIGN_START,
 *       gap = 6.dp,
 *       ringWidth = 1.5f.dp,
 *       ringColor = 0xFFFFFFFF.toInt(),
 *   )
 *
 * 同步使用 [fillRectInScreen] 求出 target 与本视图的屏幕坐标。每次 target 屏幕坐标变化
 * （recyclerview 滚动 / item 布局重 measure 等）都会重算。
 *
 * 边界：
 *  - 本视图自身应 MATCH_PARENT 盖到 activity 根 ViewGroup。
 *  - target / anchor 视图需 [View.isLaidOut] 且 width/height > 0（不可见目标直接 skip）。
 */
class SpotlightOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Places the content above or below the hole, separated by the gap.
     */
    enum class VAlign { ABOVE, BELOW }

    /**
     * ALIGN_START lines up left edges, ALIGN_END lines up right edges, and CENTER centres the
     * content on the hole.
     */
    enum class HAlign { ALIGN_START, ALIGN_END, CENTER }

    /** 点击镂空区域回调。 */
    var onHoleClick: (() -> Unit)? = null

    /** 点击空白遮罩（非镂空）回调。 */
    var onMaskClick: (() -> Unit)? = null

    /** 通过 [setContent] 注入的定位内容视图。 */
    private var content: View? = null

    /**
     * 挂载内容视图，其位置由 [layoutContent] 计算后写入 translationX/Y。
     */
    fun setContent(view: View) {
        // Skips removing and re-adding a view that is already hosted here.
        if (content === view && view.parent === this) return
        content?.let { old -> if (old !== view) removeView(old) }
        (view.parent as? ViewGroup)?.removeView(view)
        content = view
        // Placement comes from translationX/Y set in layoutContent. Until then, the view sits at
        // FrameLayout's default top-left position.
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** 遮罩半透明色（ARGB）。不影响镂空区域（镂空由 DST_OUT 实现清空）。 */
    var maskColor: Int = Resource.getColor(R.color.transparent_black_75)
        set(value) { if (field != value) { field = value; invalidate() } }

    /**
     * DST_OUT erases the destination wherever this paint draws, so filling the hole removes the
     * mask there.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        style = Paint.Style.FILL
    }

    /**
     * Stroke width is set on each draw from ringWidth.
     */
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /**
     * In this view's coordinates, already grown by holeExpand. While empty, no hole or ring is
     * drawn and every tap counts as a mask tap.
     */
    private val holeRect = RectF()

    private val ringRect = RectF()

    private var holeCornerRadius = 0f

    private var holeExpand = 0

    private var ringWidth = 0f

    private var contentGap = 0

    private var vAlign = VAlign.ABOVE

    private var hAlign = HAlign.ALIGN_END

    /**
     * Weak, so the overlay never keeps the target alive. Once it is collected, syncs stop and the
     * hole stays where it was.
     */
    private var targetRef: WeakReference<View>? = null

    /** 复用以避免每次 sync 都 new Rect。 */
    private val targetScreenRect = Rect()

    private val selfScreenRect = Rect()

    /** 上次同步时 target 的屏幕矩形，未变化时跳过重算。 */
    private val lastTargetRect = Rect()

    /**
     * Ensures the listener is added at most once and removed only if it was added.
     */
    private var preDrawRegistered = false

    init {
        // 启用 View 绘制（FrameLayout 默认 willNotDraw=true，onDraw 不被调用）。
        setWillNotDraw(false)
        // 全屏可点以吞掉触摸事件。
        isClickable = true
    }

    /** 挂载到目标父容器并铺满。 */
    fun attachTo(host: ViewGroup) {
        if (parent === host) return
        // Leaving the previous parent also unregisters the pre-draw listener. Only spotlight
        // registers it again.
        detachFromParent()
        host.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun detachFromParent() {
        unregisterPreDraw()
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Keeps the mask colour. Until spotlight runs again, only the plain mask is drawn and taps
     * reach no callback.
     */
    fun release() {
        detachFromParent()
        targetRef = null
        onHoleClick = null
        onMaskClick = null
        content?.let { removeView(it) }
        content = null
        holeRect.setEmpty()
        lastTargetRect.setEmpty()
    }

    @Suppress("LongParameterList")
    fun spotlight(
        target: View,
        cornerRadius: Float,
        expand: Int = 0,
        vAlign: VAlign = VAlign.ABOVE,
        hAlign: HAlign = HAlign.ALIGN_END,
        gap: Int = 0,
        ringWidth: Float = 0f,
        ringColor: Int = 0xFFFFFFFF.toInt(),
    ) {
        targetRef = WeakReference(target)
        holeCornerRadius = cornerRadius
        holeExpand = expand
        this.ringWidth = ringWidth
        ringPaint.color = ringColor
        this.vAlign = vAlign
        this.hAlign = hAlign
        contentGap = gap
        // Forces the next sync to recompute even if the target has not moved, so new expand or
        // alignment values take effect.
        lastTargetRect.setEmpty()
        registerPreDraw()
        // Syncs at once in case the target is already laid out, instead of waiting for the next
        // frame.
        syncToTarget()
    }

    private fun registerPreDraw() {
        if (preDrawRegistered) return
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
        preDrawRegistered = true
    }

    private fun unregisterPreDraw() {
        if (!preDrawRegistered) return
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        preDrawRegistered = false
    }

    override fun onDetachedFromWindow() {
        unregisterPreDraw()
        super.onDetachedFromWindow()
    }

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        // Returning true lets the pending draw go ahead.
        syncToTarget()
        true
    }

    private fun syncToTarget() {
        val target = targetRef?.get() ?: return
        // If the target is not laid out or has no size, the previous hole is kept.
        if (!target.isLaidOut || target.width <= 0 || target.height <= 0) return
        target.fillRectInScreen(targetScreenRect)
        // Only target movement triggers work. A change in the overlay's own screen position alone
        // is not picked up.
        if (targetScreenRect == lastTargetRect) return
        lastTargetRect.set(targetScreenRect)
        fillRectInScreen(selfScreenRect)
        val selfLeftOnScreen = selfScreenRect.left
        val selfTopOnScreen = selfScreenRect.top
        // Example: target on screen (100, 300, 200, 340), overlay at screen (0, 80), expand 4
        // gives hole (96, 216, 204, 264).
        val l = (targetScreenRect.left - selfLeftOnScreen - holeExpand).toFloat()
        val t = (targetScreenRect.top - selfTopOnScreen - holeExpand).toFloat()
        val r = (targetScreenRect.right - selfLeftOnScreen + holeExpand).toFloat()
        val b = (targetScreenRect.bottom - selfTopOnScreen + holeExpand).toFloat()
        holeRect.set(l, t, r, b)
        layoutContent()
        invalidate()
    }

    private fun layoutContent() {
        val view = content ?: return
        // Unmeasured content is skipped here. onLayout calls this again once sizes are known.
        if (view.width <= 0 || view.height <= 0 || holeRect.isEmpty) return
        val desiredLeft = when (hAlign) {
            HAlign.ALIGN_START -> holeRect.left
            HAlign.ALIGN_END -> holeRect.right - view.width
            HAlign.CENTER -> holeRect.centerX() - view.width / 2f
        }
        val desiredTop = when (vAlign) {
            VAlign.ABOVE -> holeRect.top - contentGap - view.height
            VAlign.BELOW -> holeRect.bottom + contentGap
        }
        // Keeps the content inside the overlay. Example: width 1080, content 300, ALIGN_END with
        // hole right 1100 gives a desired left of 800, clamped to 780. Content wider than the
        // overlay is pinned at 0.
        val clampedX = if (width - view.width < 0) 0f
        else desiredLeft.coerceAtLeast(0f).coerceAtMost((width - view.width).toFloat())
        val clampedY = if (height - view.height < 0) 0f
        else desiredTop.coerceAtLeast(0f).coerceAtMost((height - view.height).toFloat())
        view.translationX = clampedX
        view.translationY = clampedY
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Repositions after each layout pass, which covers content that had no size when the last
        // sync ran.
        layoutContent()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // DST_OUT 清空需使用 saveLayer 离屏，结束后刷回。
        val saveLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawColor(maskColor)
        if (!holeRect.isEmpty) {
            canvas.drawRoundRect(
                holeRect, holeCornerRadius, holeCornerRadius, clearPaint
            )
        }
        // Compositing the layer back shows the underlying UI through the erased hole.
        canvas.restoreToCount(saveLayer)
        // 描边环绘制在离屏图层之外，不受 DST_OUT 清除影响。
        if (!holeRect.isEmpty && ringWidth > 0f) {
            // Outset by half the stroke, so the ring's inner edge meets the hole edge instead of
            // covering the target. The radius grows by the same half to stay concentric, e.g.
            // width 2 and radius 8 give an outset of 1 and a radius of 9.
            val half = ringWidth / 2f
            ringRect.set(holeRect)
            ringRect.inset(-half, -half)
            ringPaint.strokeWidth = ringWidth
            canvas.drawRoundRect(ringRect, holeCornerRadius + half, holeCornerRadius + half, ringPaint)
        }
    }

    /**
     * super.onTouchEvent is never called, so standard click handling on this view does not run.
     * Returning true swallows every gesture, even inside the hole, so the target itself receives
     * no touches.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            if (!holeRect.isEmpty && holeRect.contains(event.x, event.y)) {
                onHoleClick?.invoke()
            } else {
                onMaskClick?.invoke()
            }
        }
        return true
    }
}
