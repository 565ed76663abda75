/*
 * Runs home-page popups from several sources one at a time, in priority order. bind sets every
 * priority to Pending for a new activity, and sources report through resolve as Ready with a
 * source or as Skip. Each report posts a dispatch on the main thread through the host activity.
 * dispatch walks the states from the smallest priority value. It stops at the first Pending entry
 * to wait, or shows the first Ready one, so an unreported earlier entry blocks later ones until
 * the timeout turns it into Skip. When a source finishes, it is marked Finished and dispatch runs
 * again.
 */
package com.tmall.campus.home.popup.schedule

import androidx.appcompat.app.AppCompatActivity

import com.tmall.campus.ad.SplashAdContainerView
import com.tmall.campus.home.popup.IPopupSwitcher
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.extensions.launch

import java.lang.ref.WeakReference
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

object HomePopupScheduler {
    private const val SCHEDULER_TAG = "HomePopupScheduler"
    /**
     * The timer starts at the first dispatch that finds the gate open and a Pending entry.
     */
    private const val PENDING_TIMEOUT_MS = 5000L

    /**
     * 挂载点活动
     */
    var hostActivity: WeakReference<AppCompatActivity>? = null

    /**
     * 弹窗状态
     */
    internal val states: TreeMap<PopupPriority, PopupSourceState> = TreeMap {
            p1, p2 -> p1.value.compareTo(p2.value)
    }

    /**
     * 当前正在展示的弹窗
     */
    var showingPriority: PopupPriority? = null

    /**
     * 超时任务
     */
    var timeoutJob: Job? = null

    /**
     * 绑定活动
     */
    @Synchronized
    fun bind(activity: AppCompatActivity) {
        hostActivity = WeakReference(activity)
        states.clear()
        // Before bind or after reset, hostActivity is null, so resolve stores a state but nothing
        // is dispatched.
        PopupPriority.entries.forEach { states[it] = PopupSourceState.Pending }
        showingPriority = null
        timeoutJob?.cancel()
        timeoutJob = null
        Logger.d(SCHEDULER_TAG, "bind activity")
    }

    /**
     * 调度 + 状态变更，保证同步执行
     */
    @Synchronized
    fun resolve(priority: PopupPriority, source: IPopupSource? = null) {
        // A source cannot be replaced while it is showing. A Finished or Skip entry can still be
        // set again, so a later resolve may show that source again.
        if (states[priority] is PopupSourceState.Showing) {
            Logger.d(SCHEDULER_TAG, "$priority is showing, ignore resolve")
            return
        }
        if (source == null) {
            Logger.d(SCHEDULER_TAG, "$priority resolve skip")
            states[priority] = PopupSourceState.Skip
        } else {
            Logger.d(SCHEDULER_TAG, "$priority resolve ready")
            states[priority] = PopupSourceState.Ready(source)
        }
        requestDispatch()
    }

    fun onGateChanged() {
        // This only posts a dispatch, so waiting popups appear once isGateOpen returns true.
        requestDispatch()
    }

    /**
     * 重置
     */
    @Synchronized
    fun reset() {
        states.clear()
        showingPriority = null
        timeoutJob?.cancel()
        timeoutJob = null
        hostActivity = null
        Logger.d(SCHEDULER_TAG, "reset")
    }

    private fun requestDispatch() {
        val activity = hostActivity?.get() ?: return
        // The dispatch is posted as a coroutine, so it runs later on the main thread, outside the
        // caller's lock.
        activity.launch(Dispatchers.Main) {
            dispatch()
        }
    }

    @Synchronized
    private fun dispatch() {
        if (showingPriority != null) {
            return
        }
        if (!isGateOpen()) {
            return
        }

        // The timer is started only when the gate is open, so time spent with the gate closed is
        // not counted.
        startPendingTimeoutIfNeeded()

        // For example, with the states Skip, Pending, Ready, dispatch waits on the second entry.
        // After the timeout turns it into Skip, the third entry shows.
        for ((priority, state) in states) {
            when (state) {
                is PopupSourceState.Pending -> {
                    Logger.d(SCHEDULER_TAG, "$priority pending, wait")
                    return
                }
                is PopupSourceState.Ready -> {
                    show(priority, state)
                    return
                }
                else -> Unit
            }
        }
    }

    /**
     * 展示弹窗
     */
    private fun show(priority: PopupPriority, ready: PopupSourceState.Ready) {
        states[priority] = PopupSourceState.Showing
        showingPriority = priority
        Logger.d(SCHEDULER_TAG, "show $priority")

        // Only the first onFinish call counts, even if a source calls it more than once.
        val once = AtomicBoolean(false)
        ready.source.show {
            if (once.compareAndSet(false, true)) {
                onSourceFinished(priority)
            }
        }
    }

    /**
     * 弹窗结束
     */
    @Synchronized
    private fun onSourceFinished(priority: PopupPriority) {
        Logger.d(SCHEDULER_TAG, "$priority finished")
        // These checks leave alone any state that bind or reset changed while the source was
        // showing.
        if (states[priority] is PopupSourceState.Showing) {
            states[priority] = PopupSourceState.Finished
        }
        if (showingPriority == priority) {
            showingPriority = null
        }
        requestDispatch()
    }

    /**
     * 闸门：是否允许展示弹窗
     */
    private fun isGateOpen(): Boolean {
        val activity = hostActivity?.get() ?: return false
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // The activity must implement IPopupSwitcher and report that popups are enabled. Otherwise
        // the gate stays closed.
        return (activity as? IPopupSwitcher)?.isPopupEnable() ?: false
    }

    /**
     * 超过超时时间将pending状态的装填转换为Skip
     */
    private fun startPendingTimeoutIfNeeded() {
        // After the job runs, it stays set until bind or reset, so at most one timeout runs in
        // each cycle.
        if (timeoutJob != null) {
            return
        }
        if (!states.any { it.value is PopupSourceState.Pending }) {
            return
        }
        val activity = hostActivity?.get() ?: return
        timeoutJob = activity.launch(Dispatchers.Main) {
            delay(PENDING_TIMEOUT_MS)
            skipTimeoutPending()
        }
    }

    @Synchronized
    private fun skipTimeoutPending() {
        var changed = false
        for ((priority, state) in states) {
            if (state !is PopupSourceState.Pending) {
                continue
            }
            // 特殊处理：闪屏展示时超时继续等待
            if (priority == PopupPriority.SPLASH_DYNAMIC && SplashAdContainerView.hasPendingAd()) {
                Logger.d(SCHEDULER_TAG, "$priority pending timeout, splash showing, keep waiting")
                continue
            }
            Logger.w(SCHEDULER_TAG, "$priority pending timeout, treat as skip")
            states[priority] = PopupSourceState.Skip
            changed = true
        }
        // dispatch is requested only when at least one entry was turned into Skip.
        if (changed) {
            requestDispatch()
        }
    }

}
