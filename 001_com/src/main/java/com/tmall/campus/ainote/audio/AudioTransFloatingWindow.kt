/*
 * Keeps one draggable recording control floating over whichever ordinary activity is in the
 * foreground. It does this by adding an inflated view to that activity's decor view on resume and
 * removing it on pause. attach registers the lifecycle callbacks and starts two main-thread
 * coroutines: one re-renders the view on every repository state emission, the other rewrites the
 * elapsed time each second while recording runs. The view, its host activity and the last dragged
 * margins are shared state, and the margins outlive a host so the ball reappears where it was
 * left. A tap opens the recording route, a drag moves the ball and snaps it to an edge, and the
 * inner button pauses or resumes the active source.
 */
package com.tmall.campus.ainote.audio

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

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.detail.NotePlaybackFloatingWindow
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.Router
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.stopAndReset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.libpag.PAGView

/**
 * 音频转写全局悬浮窗管理器（单例 object）。
 *
 * 悬浮窗采用 FrameLayout addView 方式，挂到当前 Activity 的 decorView：
 *   - 切换页面时自动移除旧的、添加到新页面，实现"跟随"效果。
 *   - decorView 挂载保证了悬浮窗与 App 同进程 UI 在同一层级，无权限要求。
 */
@SuppressLint("StaticFieldLeak")
object AudioTransFloatingWindow {

    /**
     * A non-null value is what isAttached reports as attached; only detach clears it.
     */
    private var application: Application? = null
    private var floatingView: View? = null
    private var attachedActivity: Activity? = null
    private var scope: CoroutineScope? = null

    /** 拖拽判定阈值（px），attach 时按 8dp 计算 */
    private var dragSlopPx: Int = 0

    // 拖拽后的相对位置，切换 Activity 时恢复使用
    private var dragMarginLeft: Int = -1
    /**
     * -1 means no position has been chosen yet; attachTo computes the default when either margin
     * is negative.
     */
    private var dragMarginTop: Int = -1

    /** 不显示悬浮球的 Activity 黑名单 */
    private val blacklistActivities = setOf(
        "com.tmall.campus.user.ui.CUserLoginActivity",
        "com.tmall.campus.launcher.SplashActivity",
        "com.tmall.campus.launcher.HotSplashActivity",
    )

    // ==================== 生命周期 ====================

    fun attach(app: Application) {
        // A repeated attach is ignored, so the callbacks are not registered twice and no second
        // scope is started.
        if (isAttached) return
        application = app

        // 预计算 8dp 对应的像素值，用于拖拽判定
        val density = app.resources.displayMetrics.density
        // For example, density 3.0 gives 24 px; a move must exceed this on either axis before it
        // counts as a drag.
        dragSlopPx = (8 * density).toInt()

        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        startObserving()
        // Called after application is set, so isAttached already reads true here; detach makes the
        // same call after clearing it.
        NotePlaybackFloatingWindow.onRecordingWindowChanged()
        Logger.d(TAG, "attach")
    }

    fun detach() {
        val app = application ?: return
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        detachFromCurrent()
        // Cancelling the scope stops both observer coroutines, including the endless timer loop;
        // the next attach creates a fresh scope.
        scope?.cancel()
        scope = null
        floatingView = null
        application = null
        // Resetting the margins makes the next attach place the ball at the default right-side,
        // vertically centred spot.
        dragMarginLeft = -1
        dragMarginTop = -1
        NotePlaybackFloatingWindow.onRecordingWindowChanged()
        Logger.d(TAG, "detach")
    }

    internal val isAttached: Boolean
        get() = application != null

    // ==================== Activity 生命周期监听 ====================

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // AudioTransActivity and blacklisted screens get no ball; resuming one of them also
            // removes the ball from its previous host.
            if (activity is AudioTransActivity || isBlacklisted(activity)) {
                detachFromCurrent()
            } else {
                attachTo(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // Only the host's pause removes the ball; the next resumed activity then adds it
            // again.
            if (activity == attachedActivity) {
                detachFromCurrent()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun isBlacklisted(activity: Activity): Boolean {
        // Matching is by exact runtime class name, so a subclass of a listed activity is not
        // excluded.
        return activity::class.java.name in blacklistActivities
    }

    // ==================== 状态观察 ====================

    private fun startObserving() {
        // SupervisorJob keeps a failure in one child from cancelling the other, and the Main
        // dispatcher is required because both children touch views.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scope?.launch {
            AudioTransRepository.state.collect { state ->
                floatingView?.let { view ->
                    renderState(view, state)
                }
            }
        }
        // 录制中计时器定时刷新
        scope?.launch {
            // The loop ends only when the scope is cancelled; delay is the cancellation point.
            while (true) {
                val state = AudioTransRepository.state.value
                if (state.isRecording && !state.isPaused) {
                    floatingView?.findViewById<TextView>(R.id.tv_floating_duration)?.let { tv ->
                        val el = SystemClock.elapsedRealtime() - state.startTimeMs
                        tv.text = formatTranscriptDuration(el)
                    }
                }
                delay(1_000)
            }
        }
    }

    // ==================== 悬浮窗挂载 / 移除 ====================

    /**
     * 挂载悬浮球到当前 resumed Activity 的 decorView。
     * FrameLayout addView 布局不受限，无需 WindowManager 权限。
     */
    private fun attachTo(activity: Activity) {
        // Nothing to do when this activity already hosts a view that is still in a parent, so
        // repeated resumes do not re-inflate.
        if (attachedActivity == activity && floatingView?.parent != null) return

        // The old view is removed first so that only one floating view ever sits in a decor view.
        detachFromCurrent()

        val view = createFloatingView(activity)
        floatingView = view
        val decor = activity.window?.decorView as? ViewGroup ?: return

        val density = activity.resources.displayMetrics.density
        // The ball is 75dp wide and as tall as its content.
        val sizePx = (75 * density).toInt()
        val lp = FrameLayout.LayoutParams(
            sizePx, ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        // 首次默认贴右侧垂直居中，后续恢复拖拽位置
        if (dragMarginLeft < 0 || dragMarginTop < 0) {
            val screenW = activity.resources.displayMetrics.widthPixels
            val screenH = activity.resources.displayMetrics.heightPixels
            // For example, a 1080x2340 screen at density 3 gives sizePx 225, so left is 855 and
            // top is (2340 - 225) / 2 = 1057.
            dragMarginLeft = screenW - sizePx
            dragMarginTop = (screenH - sizePx) / 2
        }
        lp.leftMargin = dragMarginLeft
        lp.topMargin = dragMarginTop

        // The margins act as offsets from the decor view's top-left corner, and the touch listener
        // later edits them to move the ball.
        decor.addView(view, lp)
        attachedActivity = activity

        // 立即渲染当前状态
        renderState(view, AudioTransRepository.state.value)

        // A running recording's timer is filled in right away because renderState leaves that text
        // alone and the tick loop may be up to a second away.
        val state = AudioTransRepository.state.value
        if (state.isRecording && !state.isPaused) {
            view.findViewById<TextView>(R.id.tv_floating_duration)?.let { tv ->
                val el = SystemClock.elapsedRealtime() - state.startTimeMs
                tv.text = formatTranscriptDuration(el)
            }
        }
    }

    private fun detachFromCurrent() {
        val view = floatingView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        floatingView = null
        attachedActivity = null
    }

    // ==================== 视图创建 & 交互 ====================

    private fun createFloatingView(activity: Activity): View {
        // Inflated without a parent; its layout params are supplied by attachTo.
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.view_audio_trans_floating, null, false)

        val toggleBtn = view.findViewById<FrameLayout>(R.id.btn_floating_toggle)
        // The toggle's click listener takes touches that land on it, so those taps pause or resume
        // instead of reaching the root drag and tap handling.
        toggleBtn.setOnClickListener { onTogglePauseResume() }
        bindRootTouch(view)
        return view
    }

    private fun renderState(view: View, state: AudioTransState) {
        val toggleIcon = view.findViewById<ImageView>(R.id.iv_floating_toggle)
        val pag = view.findViewById<PAGView>(R.id.pag_floating_wave)
        pag.path = "assets://pag/ai_audio_trans_wave.pag"
        pag.setRepeatCount(-1)
        // Running means recording and not paused; this chooses both the icon and whether the wave
        // animation plays.
        val isRecording = state.isRecording && !state.isPaused
        toggleIcon.setImageResource(
            if (isRecording) R.drawable.ic_purple_pause else R.drawable.ic_purple_play
        )
        if (isRecording) pag.safePlay() else pag.stopAndReset()
        // Paused shows the frozen pausedElapsedMs, not recording shows time since startTimeMs or 0
        // if it is unset, and running is left to the tick loop and attachTo.
        if (state.isPaused) {
            view.findViewById<TextView>(R.id.tv_floating_duration)?.let { tv ->
                tv.text = formatTranscriptDuration(state.pausedElapsedMs)
            }
        } else if (!state.isRecording) {
            // 未录音时按开始时间显示时长，未开始则显示 0
            view.findViewById<TextView>(R.id.tv_floating_duration)?.let { tv ->
                tv.text = formatTranscriptDuration(
                    if (state.startTimeMs != 0L) SystemClock.elapsedRealtime() - state.startTimeMs else 0L
                )
            }
        }
    }

    private fun onTogglePauseResume() {
        val app = application ?: return
        val state = AudioTransRepository.state.value
        // Recordings with the DEVICE source are driven by ClipAudioTransManager; all others go to
        // AudioTransService with the application context.
        val isClip = state.source == RecordSource.DEVICE
        // When the state is neither paused nor recording, the tap does nothing.
        if (state.isPaused) {
            if (isClip) ClipAudioTransManager.resume() else AudioTransService.resume(app)
        } else if (state.isRecording) {
            if (isClip) ClipAudioTransManager.pause() else AudioTransService.pause(app)
        }
    }

    private fun onClickJumpToTrans() {
        val activity = attachedActivity ?: return
        Router.navigation(activity, RECORDING_ROUTE)
    }

    /**
     * 拖拽结束后吸附到最近的左/右边缘。
     */
    private fun snapToNearestHorizontalEdge(view: View, lp: FrameLayout.LayoutParams) {
        // A view with no parent is neither snapped nor saved.
        val parent = view.parent as? ViewGroup ?: return
        val parentWidth = parent.width
        val viewWidth = view.width
        // Before layout, the widths are 0, so the current margin is kept as the saved position
        // without snapping.
        if (parentWidth <= 0 || viewWidth <= 0) {
            dragMarginLeft = lp.leftMargin
            return
        }

        val marginHorizontal = 0
        // The view's centre picks the side. With parent 1080 and view 225, left 400 gives centre
        // 512 < 540 and target 0, while left 500 gives centre 612 and target 855.
        val center = lp.leftMargin + viewWidth / 2
        val target = if (center < parentWidth / 2) {
            marginHorizontal
        } else {
            parentWidth - viewWidth - marginHorizontal
        }

        // A view that is already on the edge needs no animation.
        if (target == lp.leftMargin) {
            dragMarginLeft = target
            return
        }

        ValueAnimator.ofInt(lp.leftMargin, target).apply {
            duration = 220L
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                lp.leftMargin = animator.animatedValue as Int
                view.layoutParams = lp
                // The position is saved on every frame, so a later activity switch restores
                // wherever the animation has reached.
                dragMarginLeft = lp.leftMargin
            }
        }.start()
    }

    // ==================== 拖拽交互 ====================

    @SuppressLint("ClickableViewAccessibility")
    private fun bindRootTouch(view: View) {
        // These locals are captured by the listener, so each inflated view keeps its own gesture
        // state.
        var startRawX = 0f
        var startRawY = 0f
        var startLeftMargin = 0
        var startTopMargin = 0
        var actionDownTime = 0L
        var isDragging = false

        view.setOnTouchListener { v, event ->
            val lp = v.layoutParams as? FrameLayout.LayoutParams ?: return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startRawX = event.rawX
                    startRawY = event.rawY
                    startLeftMargin = lp.leftMargin
                    startTopMargin = lp.topMargin
                    // The press start time is recorded on the uptime clock so the release can
                    // measure how long the press lasted.
                    actionDownTime = SystemClock.uptimeMillis()
                    isDragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = (event.rawX - startRawX).toInt()
                    val dy = (event.rawY - startRawY).toInt()
                    // Once the slop is passed, the gesture stays a drag until the next
                    // ACTION_DOWN.
                    if (!isDragging && (kotlin.math.abs(dx) > dragSlopPx ||
                                kotlin.math.abs(dy) > dragSlopPx)) {
                        isDragging = true
                    }
                    if (isDragging) {
                        val parent = v.parent as? ViewGroup
                        // Bounds keep the ball inside its parent; coerceAtLeast(0) keeps the range
                        // valid when the view is wider or taller than the parent or has no parent,
                        // since coerceIn rejects a maximum below 0.
                        val maxLeft = (parent?.width ?: 0) - v.width
                        val maxTop = (parent?.height ?: 0) - v.height
                        // Offsets are taken from the press position rather than added per move, so
                        // rounding does not build up.
                        lp.leftMargin = (startLeftMargin + dx).coerceIn(0, maxLeft.coerceAtLeast(0))
                        lp.topMargin = (startTopMargin + dy).coerceIn(0, maxTop.coerceAtLeast(0))
                        v.layoutParams = lp
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val elapsed = SystemClock.uptimeMillis() - actionDownTime
                    // A tap means a release with no drag and under 200 ms; a cancel or a longer
                    // press without movement falls through to saving and snapping instead.
                    if (event.action == MotionEvent.ACTION_UP && !isDragging && elapsed < 200) {
                        onClickJumpToTrans()
                    } else {
                        // 拖拽结束：先保存 Y，再贴边吸附保存 X
                        dragMarginTop = lp.topMargin
                        snapToNearestHorizontalEdge(v, lp)
                    }
                }
                else -> return@setOnTouchListener false
            }
            // Returning true consumes ACTION_DOWN, which is needed for the later MOVE and UP
            // events to reach this listener.
            true
        }
    }

    private const val TAG = "AudioTransFloating"
    private const val RECORDING_ROUTE = "/ainote/recording"
}
