/*
 * Shows a floating progress popup over a page and counts a browse task down, reporting the task to
 * the server when the count reaches zero. startTask shows the popup and launches a coroutine on
 * mainScope that ticks once a second while isResumed is true. The lifecycle callbacks flip
 * isResumed, hide or re-show the popup, or stop everything. remainingTime survives restarts, so a
 * relaunched countdown continues rather than starting over. On completion the popup stays four
 * more seconds before stopTask.
 */
package com.tmall.campus.ui.task

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PageBrowseTask(
    private val rootView: View,
    private val durationMillis: Int = 15,
    private val taskId: String,
    var onComplete: (() -> Unit?)? = null
) : ITask, DefaultLifecycleObserver {

    /**
     * The root page is recognised only by the context's simple class name being "MainActivity", so
     * a subclass returns false.
     */
    fun isRootPage(context: Context): Boolean {
        return context::class.java.simpleName == "MainActivity"
    }

    @SuppressLint("SetTextI18n")
    fun showPopupWindow(context: Context) {
        if (context is Activity) {
            // Non-Activity contexts, finishing activities and root views that cannot host the
            // popup all get nothing.
            if (context.isFinishing || rootView !is ViewGroup) {
                return
            }

            context.runOnUiThread {
                try {
                    initPopupWindow(context, rootView)
                    // Cancelling any earlier countdown first keeps a single loop decrementing
                    // remainingTime.
                    job?.cancel()
                    job = mainScope.launch {
                        while (remainingTime > 0 && isActive) {
                            delay(1000)
                            // While paused the loop still wakes each second but leaves the time
                            // unchanged; with durationMillis 15, after three resumed ticks
                            // remainingTime is 12 and progress is 12/15 = 0.8.
                            if (isResumed) {
                                remainingTime -= 1
                                val progress = remainingTime.toFloat() / durationMillis
                                popupWindow?.updateProgress(remainingTime, progress)
                            }
                        }
                        // Also reached at once if remainingTime is already 0 when the loop is
                        // launched.
                        onTaskComplete()
                        delay(4000)//任务完成后展示进度4秒悬浮窗
                        stopTask()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onTaskComplete() {
        triggerTask(taskId)
        onComplete?.invoke()
    }

    /**
     * Decreases by one per resumed second and is never reset after construction.
     */
    private var remainingTime = durationMillis

    /**
     * Its own Job lets stopTask cancel every coroutine launched here without touching other
     * scopes.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + Job())
    private var job: Job? = null

    companion object {
        /**
         * Read once and shared by every instance.
         */
        val offsetX = Resource.getDimens(R.dimen.dp_12).toInt()
        val offsetY = Resource.getDimens(R.dimen.dp_98).toInt()
    }

    private var isResumed = true//当前Fragment是否处于展示状态
    private var popupWindow: PageBrowsePopWindow? = null

    @SuppressLint("ClickableViewAccessibility")
    fun initPopupWindow(context: Activity, rootView: ViewGroup) {
        // The old popup is dismissed before its reference is replaced.
        popupWindow?.dismiss()
        val createInTop = isRootPage(context)//根页面（首页tab）创建在上方
        popupWindow = PageBrowsePopWindow(context, rootView, createInTop).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = false//禁止点击外部消失
            isFocusable = false
            // A click on the popup acts as a back press on the host activity.
            setOnClickListener {
                context.onBackPressed()
            }
        }
        popupWindow?.showAtLocation(rootView, Gravity.BOTTOM or Gravity.END, offsetX, offsetY)
    }

    private fun startCountdown() {
        job?.start()
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun triggerTask(taskId: String) {
        // Launched outside mainScope, so stopTask does not cancel a request already under way.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The blocking call runs on the IO dispatcher; it is skipped when the service
                // returns null, and any exception is only logged.
                withContext(Dispatchers.IO) {
                    APICenter.get().create(TaskAPIService::class.java).triggerTask(
                        taskId,
                        UUIDGenerator.newOne()
                    )
                        ?.execute()
                }
            } catch (e: Exception) {
                Log.d("PageBrowseTask", "triggerTask: ${e.message}")
            }
        }
    }

    override fun startTask() {
        rootView.context.launch(Dispatchers.Main) {
            showPopupWindow(rootView.context)
            startCountdown()
        }
    }

    override fun pauseTask() {
        isResumed = false
    }

    override fun stopTask() {
        // Cancels only the children, so mainScope stays usable for later launches.
        mainScope.coroutineContext.cancelChildren()
        job?.cancel()
        popupWindow?.dismiss()
        // After this, a fragment resume has nothing to re-show until startTask builds a new popup.
        popupWindow = null
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Both handlers run; each returns early unless the owner is of its own type.
        onActivityResumed(owner)
        onFragmentResumed(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        onFragmentPaused(owner)
        // A fragment only hides the popup and pauses counting; an activity stops the whole task.
        onActivityStopped(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        stopTask()
        // The callback runs on destroy whether or not the countdown finished.
        onComplete?.invoke()
    }

    fun onFragmentPaused(owner: LifecycleOwner) {
        if (owner !is Fragment) return;

        isResumed = false
        // The popup is kept, so onFragmentResumed can show it again.
        popupWindow?.dismiss()
    }

    //activity stop时结束任务
    fun onActivityStopped(owner: LifecycleOwner) {
        if (owner !is Activity) return
        stopTask()
    }

    //Fragment not visible时结束任务
    fun onFragmentStopped(owner: LifecycleOwner) {
        if (owner !is Fragment) return
        stopTask()
    }

    fun onFragmentResumed(owner: LifecycleOwner) {
        if (owner !is Fragment) return

        isResumed = true

        popupWindow?.apply {
            if (!isShowing) {
                popupWindow?.showAtLocation(rootView, Gravity.BOTTOM or Gravity.END, offsetX, offsetY)
            }
        }
    }

    fun onActivityResumed(owner: LifecycleOwner) {
        if (owner !is Activity) return

        isResumed = true
        // Rebuilds the popup and relaunches the countdown from the current remainingTime.
        startTask()
    }

}
