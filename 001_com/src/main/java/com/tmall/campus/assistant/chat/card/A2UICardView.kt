/*
 * Shows an A2UI card by turning card JSON into a series of text chunks for a SurfaceManager and
 * hosting the surface view that the manager creates. refresh builds the manager lazily through
 * ensureSurfaceManager and registers it with AgenSurfaceRegistry. It then feeds the manager a
 * createSurface message, an updateComponents message and an optional updateDataModel message, all
 * with the same surfaceId. The listener swaps the surface container into this FrameLayout on the
 * UI thread. dispatchTouchEvent decides, gesture by gesture, whether the parent may intercept,
 * using the child views found under the down point. onDetachedFromWindow unregisters the manager.
 */
package com.tmall.campus.assistant.chat.card

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amap.agenui.render.surface.ISurfaceManagerListener
import com.amap.agenui.render.surface.Surface
import com.amap.agenui.render.surface.SurfaceManager
import com.amap.agenui.render.surface.SurfaceSize
import com.tmall.campus.assistant.agenui.AgenSurfaceRegistry
import com.tmall.campus.assistant.chat.AIChatLogger
import com.tmall.campus.utils.ViewPositionUtils
import org.json.JSONObject

/**
 * A2UI 卡片：标准 FrameLayout 内嵌 SurfaceManager 的容器视图。
 * 在 Activity context 下创建 SurfaceManager，
 * 订阅 Surface 创建/删除回调并将容器 view 添加到自身。
 */
class A2UICardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IAICardView {

    /**
     * Built once, on the first refresh from an Activity context, and reused afterwards; it stays
     * null for other contexts.
     */
    private var surfaceManager: SurfaceManager? = null
    /**
     * The last JSON text that was fully fed to the manager; it is set only after every chunk is
     * sent, so the same string is skipped while one that threw is tried again.
     */
    private var lastItemData: String? = null

    // 触摸状态：按下时记录原点和命中的子 View，移动时决定是否阻止父容器拦截，松手或取消时清除
    private var downX = 0f
    private var downY = 0f
    /**
     * The horizontal distance, in pixels, that a move must exceed before the gesture can lock as
     * horizontal.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    /** 按下点下的、可垂直滚动的子 View */
    private var scrollableChild: View? = null
    /** 按下点下的、可水平滚动的子 View */
    private var horizontalChild: View? = null
    /** 一旦手势判定为水平，本次触摸全程阻止父容器拦截 */
    private var horizontalLocked = false

    /**
     * 刷新卡片显示内容，解析卡片 JSON 数据并喂给 Agen SurfaceManager.
     *
     * @param item 卡片对应的 JSON 文本
     */
    override fun refresh(item: String?) {
        if (item.isNullOrEmpty()) return
        // The same text returns before any parsing, so binding the same item again sends no
        // chunks.
        if (item == lastItemData) return

        try {
            ensureSurfaceManager()
            // Null when the context is not an Activity; nothing is rendered then.
            val surfaceManager = surfaceManager ?: return

            val o = JSONObject(item)
            // Input with neither updateComponents nor components is dropped, even if it has a data
            // model.
            val updateComponents = extractUpdateComponents(o) ?: return
            val updateDataModel = o.optJSONObject("updateDataModel")
            // The id comes from the first of createSurface, the component block or the data model
            // that has a non-empty surfaceId; for example, {"components":[…],"surfaceId":"s1"}
            // with no createSurface resolves to s1 from the payload itself.
            val surfaceId = resolveSurfaceId(o.optJSONObject("createSurface"))
                ?: resolveSurfaceId(updateComponents)
                ?: resolveSurfaceId(updateDataModel)
                ?: return

            // Writing the chosen id into both blocks keeps all chunks aimed at one surface, even
            // if they held different ids or none.
            updateComponents.put("surfaceId", surfaceId)
            updateDataModel?.put("surfaceId", surfaceId)

            // A new createSurface message that carries only the id is always sent first, so the
            // surface exists before its components and data arrive.
            val createSurfacePayload = JSONObject().apply {
                put("version", "v0.9")
                put("createSurface", JSONObject().apply {
                    put("surfaceId", surfaceId)
                })
            }
            surfaceManager.receiveTextChunk(createSurfacePayload.toString())

            val events = JSONObject().apply {
                put("version", "v0.9")
                put("updateComponents", updateComponents)
            }
            surfaceManager.receiveTextChunk(events.toString())

            // The data model chunk goes last, after the components it binds to.
            if (updateDataModel != null) {
                val updateDataModelPayload = JSONObject().apply {
                    put("version", "v0.9")
                    put("updateDataModel", updateDataModel)
                }
                surfaceManager.receiveTextChunk(updateDataModelPayload.toString())
            }

            lastItemData = item
        } catch (e: Exception) {
            // Parse and manager errors are logged and swallowed, and lastItemData keeps its old
            // value.
            AIChatLogger.e("A2UICardView refresh failed: ${e.message}")
        }
    }

    private fun resolveSurfaceId(createSurface: JSONObject?): String? {
        // Returns null for a missing object or an empty or absent id, so the elvis chain in
        // refresh falls through to the next source.
        return createSurface?.optString("surfaceId")?.takeIf { it.isNotEmpty() }
    }

    private fun extractUpdateComponents(payload: JSONObject): JSONObject? = when {
        payload.has("updateComponents") -> payload.getJSONObject("updateComponents")
        // A payload with a top-level components key is itself used as the component block, so
        // refresh writes surfaceId into the whole input object.
        payload.has("components") -> payload
        else -> null
    }

    private fun ensureSurfaceManager() {
        if (surfaceManager != null) return
        // With a non-Activity context, no manager is made and every refresh ends early.
        if (context !is Activity) return

        val activity = context as Activity
        val sm = SurfaceManager(activity)
        AgenSurfaceRegistry.register(sm)
        sm.addListener(object : ISurfaceManagerListener {
            override fun onCreateSurface(surface: Surface) {
                // View changes are posted to this view's queue so they run on the UI thread; the
                // old surface view is removed first, so only one is shown.
                post {
                    removeAllViews()
                    addView(surface.container)
                }
            }

            override fun onDeleteSurface(surface: Surface) {
                // Deleting any surface clears every child of this container.
                post { removeAllViews() }
            }

            override fun onReceiveActionEvent(event: String?) {
                AIChatLogger.d("A2UICardView action event: $event")
            }

            override fun onComponentAppeared(
                surface: Surface?,
                parentComponentId: String?,
                parentType: String?,
                properties: Map<String, Any?>?
            ) {
            }

            override fun onRootComponentUpdate(surface: Surface?, props: Map<String, String>?) {
            }

            override fun onBlankCheckResult(surface: Surface?, isBlank: Boolean) {
            }

            override fun onError(surface: Surface?, code: Int, message: String?) {
                AIChatLogger.d("A2UICardView surface error: code=$code, message=$message")
            }

            // No size is supplied for any surface.
            override fun surfaceSize(surfaceId: String): SurfaceSize? = null
        })
        surfaceManager = sm
    }

    /**
     * 协调父容器与卡片内容的触摸归属：
     * ACTION_DOWN 记录落点，并查找触点下可垂直滚动和可水平滚动的子 View；
     * ACTION_MOVE 时若手势锁定为水平，或可垂直滚动的子 View 还能沿拖动方向滚动，
     * 则阻止父容器拦截，否则交给父容器处理；
     * ACTION_UP / ACTION_CANCEL 清空状态并恢复父容器拦截。
     *
     * @param ev 触摸事件
     * @return 由 super 分发的 true/false
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates keep dx and dy measured against the same origin for the
                // whole gesture.
                downX = ev.rawX
                downY = ev.rawY
                horizontalLocked = false
                val touchedChild = findTouchTargetUnder(this, ev)
                // The innermost touch consumer is kept only if it can scroll vertically; a
                // clickable target that does not scroll leaves scrollableChild null.
                scrollableChild = touchedChild?.takeIf {
                    it.canScrollVertically(1) || it.canScrollVertically(-1)
                }
                horizontalChild = findHorizontalScrollableUnder(this, ev)
                // The parent is blocked from the start only when a vertical scroller lies under
                // the finger.
                parent?.requestDisallowInterceptTouchEvent(scrollableChild != null)
            }
            MotionEvent.ACTION_MOVE -> {

                val dx = ev.rawX - downX
                val dy = ev.rawY - downY

                // 一旦判定为水平手势，锁定到水平（避免后续因轻微垂直抖动切换）
                if (!horizontalLocked && horizontalChild != null
                    && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
                    horizontalLocked = true
                }

                val child = scrollableChild
                // Example: the child is scrolled to its top and the finger drags down with dy=20,
                // dx=3; canScrollVertically(-1) is false, so the parent may intercept.
                val disallow = if (horizontalLocked) {
                    true
                } else if (child != null) {
                    when {
                        // 水平位移占优 → 不放给父容器
                        Math.abs(dx) > Math.abs(dy) -> true
                        // 向下拖动：子 View 还能向上滚动时独占
                        dy > 0f -> child.canScrollVertically(-1)
                        // 向上拖动：子 View 还能向下滚动时独占
                        dy < 0f -> child.canScrollVertically(1)
                        else -> true
                    }
                } else {
                    // 没有可垂直滚动的子 View → 让父容器正常处理
                    false
                }
                parent?.requestDisallowInterceptTouchEvent(disallow)

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollableChild = null
                horizontalChild = null
                horizontalLocked = false
                // Clearing all state here means the next ACTION_DOWN starts fresh, and the parent
                // gets its normal interception back.
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The touch is always passed on to normal dispatch, so the return value comes only from
        // the children and this view's own handling.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 递归查找触点下子树中最内层的可消费触摸的 View（见 [isTouchConsumer]）。
     *
     * @param view 当前层级的 View
     * @return 命中的触摸消费者，若触点下子树内无可消费者返回 null
     */
    private fun findTouchTargetUnder(view: View, ev: MotionEvent): View? {
        // Views that are not visible, or that are not under the touch point, end the search on
        // that branch.
        if (view.visibility != VISIBLE) return null
        if (!ViewPositionUtils.isClickInView(view, ev)) return null
        if (view is ViewGroup) {
            // 从最后一个子 View 开始遍历：后添加的 View 绘制在上层，应优先命中
            val count = view.childCount
            // 子 View 优先于自身检查，保证命中最内层的目标
            for (i in count-1 downTo 0) {
                val child = view.getChildAt(i)
                val found = findTouchTargetUnder(child, ev)
                if (found != null) return found
            }
        }
        return if (isTouchConsumer(view)) view else null
    }

    /**
     * 判断 View 是否可消费触摸：可点击、可长按，或在任意方向上可垂直/水平滚动。
     */
    private fun isTouchConsumer(view: View): Boolean {
        // 可点击
        if (view.isClickable) return true
        // 可长按
        if (view.isLongClickable) return true
        // 可垂直或水平滚动
        return view.canScrollVertically(1) || view.canScrollVertically(-1)
                || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)
    }

    /**
     * 递归查找触点下子树中最内层的可水平滚动的 View。
     *
     * @param view 当前层级的 View
     */
    private fun findHorizontalScrollableUnder(view: View, ev: MotionEvent): View? {
        if (view.visibility != VISIBLE) return null
        // This walk matches findTouchTargetUnder, but only horizontal scrolling counts, so a
        // clickable view does not stop the search.
        if (!ViewPositionUtils.isClickInView(view, ev)) return null
        if (view is ViewGroup) {
            val count = view.childCount
            for (i in count-1 downTo 0) {
                val child = view.getChildAt(i)
                val found = findHorizontalScrollableUnder(child, ev)
                if (found != null) return found
            }
        }
        // 只有在任一水平方向上可滚动时才返回自身
        if (view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)) return view
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The manager is removed from AgenSurfaceRegistry by its instanceId when the view leaves
        // the window.
        surfaceManager?.let {
            AgenSurfaceRegistry.unregister(it.instanceId)
        }
    }

    companion object
}
