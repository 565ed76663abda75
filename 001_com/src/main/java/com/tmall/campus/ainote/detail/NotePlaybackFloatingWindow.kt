/*
 * Keeps one draggable playback widget mounted on the decor view of whichever foreground activity
 * allows it, following resume and pause through activity lifecycle callbacks. attach registers
 * those callbacks, starts a main-thread collector on NotePlaybackController.state that redraws the
 * mounted view, and mounts on the current top activity; detach undoes all of it. A fresh view is
 * built for each activity, while the drag position lives in the object's margin fields so it
 * carries across pages. onRecordingWindowChanged must be called whenever the recording window
 * shows or closes, because canAttachTo only checks it at mount time.
 */
package com.tmall.campus.ainote.detail

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.audio.AudioTransFloatingWindow
import com.tmall.campus.ainote.audio.formatTranscriptDuration
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.Router
import com.tmall.campus.utils.AppLifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 悬浮播放窗：独立于 [com.tmall.campus.ainote.audio.AudioTransFloatingWindow]，
 * 在播放会话脱离详情页时承载播放 UI 与控制能力。
 *
 * 通过 [Application.ActivityLifecycleCallbacks] 跟随前台页，
 * 在非详情 / 非黑名单页的 DecorView 上挂载 View；当前会话详情页、登录/启动页、以及
 * [AudioTransFloatingWindow.isAttached] 为 true 时（录音相关悬浮窗在前）均隐藏，
 * 录音窗关闭后由 [onRecordingWindowChanged] 重新挂载。
 */
@SuppressLint("StaticFieldLeak")
object NotePlaybackFloatingWindow {
    /** 不展示悬浮窗的页面（全类名）。 */
    private val blacklistActivities = setOf(
        "com.tmall.campus.user.ui.CUserLoginActivity",
        "com.tmall.campus.launcher.SplashActivity",
        "com.tmall.campus.launcher.HotSplashActivity",
    )

    private var application: Application? = null
    /**
     * The single mounted view; while it is non-null, every state emission is rendered into it.
     */
    private var floatingView: View? = null
    /**
     * Owner of the current view, compared in onActivityPaused and used as the navigation context
     * for taps.
     */
    private var attachedActivity: Activity? = null
    private var scope: CoroutineScope? = null

    /** 悬浮窗位置（左 / 上边距），-1 表示尚未初始化。 */
    private var dragMarginLeft: Int = -1
    private var dragMarginTop: Int = -1
    /**
     * Movement threshold in pixels that separates a tap from a drag, set to 8dp in attach, e.g. 24
     * px at density 3.
     */
    private var dragSlopPx: Int = 0

    /** 注册生命周期回调并开始监听播放状态；已注册时不重复执行。 */
    fun attach(app: Application) {
        // Prevents registering the callbacks twice and starting a second collector.
        if (application != null) return
        application = app
        dragSlopPx = (8 * app.resources.displayMetrics.density).toInt()
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        startObserving()
        // The top activity may already be resumed before registration, so no resume callback would
        // mount the window on it.
        attachToTopActivityIfEligible()
        Logger.d("NotePlaybackFloating", "attach")
    }

    fun detach() {
        val app = application ?: return
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        detachFromCurrent()
        // Stops state collection; a later attach creates a new scope.
        scope?.cancel()
        scope = null
        floatingView = null
        application = null
        // Resetting the margins makes the next attach fall back to the default right-edge
        // position.
        dragMarginLeft = -1
        dragMarginTop = -1
        Logger.d("NotePlaybackFloating", "detach")
    }

    /**
     * 录音悬浮窗展示或关闭后调用：展示时隐藏本窗，关闭时在前台页重新挂载。
     */
    internal fun onRecordingWindowChanged() {
        // Ignored before attach or after detach.
        if (application == null) return
        if (AudioTransFloatingWindow.isAttached) {
            detachFromCurrent()
        } else {
            attachToTopActivityIfEligible()
        }
    }

    /**
     * Matches the exact runtime class name, so subclasses of these activities are not excluded.
     */
    fun isBlacklisted(activity: Activity): Boolean = blacklistActivities.contains(activity.javaClass.name)

    /** 是否允许在该 Activity 上展示悬浮窗。 */
    fun canAttachTo(activity: Activity): Boolean {
        return !AudioTransFloatingWindow.isAttached &&
                !isActiveSessionDetail(activity) &&
                !isBlacklisted(activity)
    }

    /** 当前播放会话对应的详情页不展示悬浮窗。 */
    fun isActiveSessionDetail(activity: Activity): Boolean {
        // Only the detail page of the note currently playing hides the window; a detail page for
        // another note still shows it.
        return activity is NoteDetailActivity &&
            activity.noteId == NotePlaybackController.state.value.noteId
    }

    private fun attachToTopActivityIfEligible() {
        val top = AppLifecycle.getTopActivity() ?: return
        if (!canAttachTo(top)) return
        attachTo(top)
    }

    private fun startObserving() {
        // The collector runs on the main dispatcher because renderState touches views.
        val collectScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scope = collectScope

        collectScope.launch {
            // The collection ends only when the scope is cancelled; emissions arriving while no
            // view is mounted are dropped, and attachTo renders the current value on mount.
            NotePlaybackController.state.collect { state ->
                floatingView?.let { view -> renderState(view, state) }
            }
        }
    }

    private fun attachTo(activity: Activity) {
        // Already mounted on this activity, so the existing view and its listeners are kept.
        if (attachedActivity == activity && floatingView?.parent != null) return
        detachFromCurrent()

        val view = createFloatingView(activity)
        floatingView = view
        val decorView = activity.window?.decorView as? ViewGroup ?: return
        val parent = decorView
        val dm = activity.resources.displayMetrics
        val density = dm.density
        val wDp = 130
        val hDp = 40
        val w = (wDp * density).toInt()
        val h = (hDp * density).toInt()
        val layoutParams = FrameLayout.LayoutParams(w, h)
        // First placement is flush right and vertically centred, e.g. on a 1080x2340 screen at
        // density 3 the 390x120 window gets left 690 and top 1110.
        if (dragMarginLeft < 0 || dragMarginTop < 0) {
            dragMarginLeft = dm.widthPixels - w
            dragMarginTop = (dm.heightPixels - h) / 2
        }
        layoutParams.leftMargin = dragMarginLeft
        layoutParams.topMargin = dragMarginTop
        // The window is always 130x40dp and is placed by margins inside the decor view.
        parent.addView(view, layoutParams)
        attachedActivity = activity
        // Rendered immediately, since the collector only reacts to later emissions.
        renderState(view, NotePlaybackController.state.value)
    }

    /**
     * Drag margins are left untouched so the next mount reuses the position.
     */
    private fun detachFromCurrent() {
        val view = floatingView ?: return
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
        floatingView = null
        attachedActivity = null
    }

    private fun createFloatingView(activity: Activity): View {
        // Inflated without a parent; the layout params are supplied by attachTo.
        val root = LayoutInflater.from(activity).inflate(R.layout.view_note_playback_floating, null, false)

        // The toggle and close children consume their own clicks; touches elsewhere reach the root
        // listener.
        root.findViewById<FrameLayout>(R.id.fl_playback_toggle)?.setOnClickListener {
            NotePlaybackController.togglePlay()
        }
        root.findViewById<ImageView>(R.id.iv_playback_close)?.setOnClickListener {
            NotePlaybackController.stopSession()
        }

        bindRootTouch(root)
        return root
    }

    private fun renderState(root: View, state: NotePlaybackState) {
        root.findViewById<ImageView>(R.id.iv_playback_toggle)?.setImageResource(
            if (state.playWhenReady) R.drawable.ic_purple_pause else R.drawable.ic_purple_play
        )
        root.findViewById<TextView>(R.id.tv_playback_position)?.text =
            formatTranscriptDuration(state.positionMs)
        renderProgress(root, state)
    }

    private fun renderProgress(root: View, state: NotePlaybackState) {
        val progressView = root.findViewById<View>(R.id.v_playback_progress) ?: return
        val lp = progressView.layoutParams ?: return
        // Progress is position divided by duration, clamped to 0..1, and 0 when the duration is
        // zero or negative.
        val progress = if (state.durationMs <= 0) 0f else {
            (state.positionMs.toFloat() / state.durationMs).coerceIn(0f, 1f)
        }
        // Bar width scales with the 130dp window, e.g. 30000 of 120000 ms at density 3 gives 0.25
        // × 390 = 97 px.
        val containerWidthPx = (130 * root.resources.displayMetrics.density * progress).toInt()
        if (containerWidthPx <= 0) {
            progressView.visibility = View.GONE
            return
        }
        progressView.visibility = View.VISIBLE
        // Skips reassigning the params when the width is unchanged, avoiding a needless layout
        // pass.
        if (lp.width == containerWidthPx) return
        lp.width = containerWidthPx
        progressView.layoutParams = lp
    }

    private fun onClickJumpToDetail() {
        val activity = attachedActivity ?: return
        val snapshot = NotePlaybackController.state.value
        // No navigation once the session has ended; otherwise the note id is passed as a string
        // along with the title.
        if (!snapshot.isActiveSession) return
        Router.navigation(
            activity,
            "/ainote/detail",
            bundleOf("noteId" to snapshot.noteId.toString(), "title" to snapshot.title)
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindRootTouch(root: View) {
        // Per-view gesture state captured by the listener closure and reset on every ACTION_DOWN.
        var downRawX = 0f
        var downRawY = 0f
        val startMargin = intArrayOf(0, 0)
        var downTime = 0L
        var isDrag = false
        root.setOnTouchListener { view, ev ->
            val lp = view.layoutParams as? FrameLayout.LayoutParams ?: return@setOnTouchListener false
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downRawX = ev.rawX
                    downRawY = ev.rawY
                    startMargin[0] = lp.leftMargin
                    startMargin[1] = lp.topMargin
                    downTime = SystemClock.uptimeMillis()
                    isDrag = false
                    // Consuming ACTION_DOWN is needed to receive the following move and up events.
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = (ev.rawX - downRawX).toInt()
                    val dy = (ev.rawY - downRawY).toInt()
                    // A drag starts once either axis passes the slop and stays on until the next
                    // down, so small jitters before that never move the window.
                    if (!isDrag && (kotlin.math.abs(dx) > dragSlopPx || kotlin.math.abs(dy) > dragSlopPx)) {
                        isDrag = true
                    }
                    if (isDrag) {
                        val parent = view.parent as? ViewGroup
                        // Margins are clamped to 0..(parent size minus view size);
                        // coerceAtLeast(0) keeps the upper bound non-negative when the view is
                        // larger than the parent.
                        val maxW = ((parent?.width ?: 0) - view.width).coerceAtLeast(0)
                        val maxH = ((parent?.height ?: 0) - view.height).coerceAtLeast(0)
                        lp.leftMargin = (startMargin[0] + dx).coerceAtLeast(0).coerceAtMost(maxW)
                        lp.topMargin = (startMargin[1] + dy).coerceAtLeast(0).coerceAtMost(maxH)
                        view.layoutParams = lp
                    }
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val duration = SystemClock.uptimeMillis() - downTime
                    // A tap means a release with no drag and under 200 ms; a cancel or a still
                    // press held longer is treated like a drag end and snaps.
                    if (ev.action == MotionEvent.ACTION_UP && !isDrag && duration < 200) {
                        onClickJumpToDetail()
                    } else {
                        // Top is saved at once, while the left margin is saved by the snap logic.
                        dragMarginTop = lp.topMargin
                        snapToNearestHorizontalEdge(view, lp)
                    }
                    true
                }
                else -> false
            }
        }
    }

    /** 松手后将悬浮窗吸附到左 / 右屏幕边缘（水平贴边）。 */
    private fun snapToNearestHorizontalEdge(view: View, lp: FrameLayout.LayoutParams) {
        val parent = view.parent as? ViewGroup ?: return
        val parentWidth = parent.width
        // Before layout the widths are zero, so the current left is stored without snapping.
        if (parentWidth <= 0 || view.width <= 0) {
            dragMarginLeft = lp.leftMargin
            return
        }
        // The gap is zero, so the window snaps flush against the edge.
        val edgeGapPx = 0 * view.resources.displayMetrics.density
        // Compares the view centre with the parent centre, e.g. parent 1080 and view 390: left 300
        // gives centre 495 and snaps to 0, left 400 gives 595 and snaps to 690.
        val targetLeft = if (lp.leftMargin + view.width / 2 < parentWidth / 2) {
            edgeGapPx.toInt()
        } else {
            parentWidth - view.width - edgeGapPx.toInt()
        }
        val from = lp.leftMargin
        if (from == targetLeft) {
            dragMarginLeft = from
            return
        }
        // Each frame writes both the margin and dragMarginLeft, so a view torn down mid-animation
        // leaves the last reached position saved.
        ValueAnimator.ofInt(from, targetLeft).apply {
            duration = 220L
            interpolator = DecelerateInterpolator()
            addUpdateListener { anim ->
                val value = anim.animatedValue as Int
                lp.leftMargin = value
                view.layoutParams = lp
                dragMarginLeft = value
            }
        }.start()
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Resuming an ineligible page removes the window from whichever activity holds it.
            if (!canAttachTo(activity)) {
                detachFromCurrent()
                return
            }
            attachTo(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // Only pausing the owner removes the view; the next resumed activity then mounts a
            // fresh one.
            if (activity == attachedActivity) {
                detachFromCurrent()
            }
        }

        // The remaining lifecycle events need no handling.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
