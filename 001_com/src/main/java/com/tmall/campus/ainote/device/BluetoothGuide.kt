/*
 * Shows the "Bluetooth is off" confirm dialog, either at once on the top FragmentActivity or
 * later, when some FragmentActivity resumes. showOnTopActivity first tries show on
 * ActivityStack.top inside the main-thread scope. If that fails, it hands over to armPending,
 * which registers one application-wide lifecycle callback and keeps it in pendingCallback. That
 * callback re-checks stillNeeded on every resume. It removes itself through cancelPending once the
 * dialog is shown or is no longer needed.
 */
package com.tmall.campus.ainote.device

import android.app.Activity
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.tmall.campus.ainote.R
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 蓝牙未开启引导弹窗。
 *
 * 先试当前顶 Activity，没有可弹的 → 监听 Activity 回到前台，进任一 [FragmentActivity] 时弹，不漏触达。
 */
object BluetoothGuide {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate runs a
     * launch inline when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // 当前挂起等待的回调，取消时据此退订
    private var pendingCallback: ActivityLifecycleCallbacks? = null

    /**
     * 在当前顶 [FragmentActivity] 上弹；弹不出 → 等任一 Activity 进 [FragmentActivity] 前台再补弹。
     */
    fun showOnTopActivity(
        @StringRes contentRes: Int,
        @StringRes declinedToastRes: Int?,
        stillNeeded: () -> Boolean,
    ) {
        scope.launch {
            val top = ActivityStack.top as? FragmentActivity
            // A null top, a top that is not a FragmentActivity, or a false from show all fall
            // through to waiting for a later resume.
            if (top != null && show(top, contentRes, declinedToastRes)) return@launch
            armPending(contentRes, declinedToastRes, stillNeeded)
        }
    }

    /**
     * 弹蓝牙未开提示；用户点「去开启」直接跳系统蓝牙设置，点「取消」可选吐 toast（[declinedToastRes]）。
     *
     * @return 是否已弹出（false=activity 已结束/销毁或弹出失败）。
     */
    fun show(
        activity: FragmentActivity,
        @StringRes contentRes: Int = R.string.note_bluetooth_disabled_content,
        @StringRes declinedToastRes: Int? = null,
    ): Boolean {
        // Returns false before building the dialog, so the caller arms the pending callback
        // instead.
        if (activity.isFinishing || activity.isDestroyed) return false
        // The Boolean from showSafely is the result. The dismiss listener gets true for "go open",
        // which opens the system Bluetooth settings, and false for cancel, which shows the
        // optional toast.
        return NormalConfirmDialog.newInstance(
            Resource.getString(R.string.note_bluetooth_disabled_title),
            Resource.getString(contentRes),
            Resource.getString(R.string.note_go_open),
        ).setOnDismissListener { enable ->
            if (enable) {
                JumpPathUtils.openBluetoothSettings(activity)
            } else {
                declinedToastRes?.let { ToastUtils.showToast(Resource.getString(it)) }
            }
        }.showSafely(activity.supportFragmentManager, null)
    }

    /**
     * 取消并清理之前挂起的回调。
     */
    fun cancelPending() {
        scope.launch {
            pendingCallback?.let { AppInfo.getApplication().unregisterActivityLifecycleCallbacks(it) }
            pendingCallback = null
        }
    }

    /**
     * 监听 Activity 回到前台（任一 [FragmentActivity]）后再弹，弹成功即退订——不漏触达。
     *
     * [stillNeeded] 中途失效 → 直接退订，不弹。
     * 只要已 arm 着就幂等，避免重复 arm。
     */
    fun armPending(
        @StringRes contentRes: Int,
        @StringRes declinedToastRes: Int?,
        stillNeeded: () -> Boolean,
    ) {
        // While one callback is armed, later calls return here, so their contentRes,
        // declinedToastRes and stillNeeded are ignored in favour of the first call's.
        if (pendingCallback != null) return

        val cb = object : ActivityLifecycleCallbacks() {
            override fun onActivityResumed(activity: Activity) {
                if (!stillNeeded()) {
                    // Checked before the type cast, so the resume of any activity, including a
                    // non-Fragment one, can cancel the wait.
                    cancelPending()
                    return
                }
                // Resumes of activities that are not FragmentActivity keep the callback waiting.
                val fragmentActivity = activity as? FragmentActivity ?: return
                if (show(fragmentActivity, contentRes, declinedToastRes)) {
                    cancelPending()
                }
            }
        }
        // Set before registering, so the idempotence check in this method sees the callback even
        // if a resume arrives at once.
        pendingCallback = cb
        AppInfo.getApplication().registerActivityLifecycleCallbacks(cb)
    }
}
