/*
 * Picks the first notification from a home popup config, checks it, and reports the outcome to
 * HomePopupScheduler under the NOTIFICATION priority. submit either stores the notification in
 * pendingInfo and resolves with this source, or resolves with no source to skip. The show override
 * then takes pendingInfo and opens a HomeNotificationDialog, passing onFinish on to the dialog or
 * calling it at once when nothing can be shown. A stored boolean keyed by the notification id
 * stops the same notification from being shown again.
 */
package com.tmall.campus.home.popup.source

import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.home.popup.HomeNotificationDialog
import com.tmall.campus.home.popup.NotificationInfo
import com.tmall.campus.home.popup.PopupInfo
import com.tmall.campus.home.popup.schedule.HomePopupScheduler
import com.tmall.campus.home.popup.schedule.IPopupSource
import com.tmall.campus.home.popup.schedule.PopupPriority
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserKVPreferences
import java.lang.ref.WeakReference

/**
 * hostActivity is a function, so the activity is looked up only when the dialog is about to open,
 * and it may be null by then.
 */
class NotificationPopupSource(private val hostActivity: () -> AppCompatActivity?): IPopupSource {
    companion object {
        private const val TAG = "NotificationPopupSource"
    }

    override val priority = PopupPriority.NOTIFICATION
    private var dialogRef: WeakReference<HomeNotificationDialog>? = null

    private var pendingInfo: NotificationInfo? = null

    /**
     * Returns true only when a notification passes every check; either way, each call makes
     * exactly one resolve call for this priority.
     */
    suspend fun submit(config: PopupInfo?): Boolean {
        return when(val info = getShowableNotification(config)) {
            null -> {
                submitSkip()
                false
            }
            else -> {
                // Set before resolve so that show, whenever it runs, finds the notification.
                pendingInfo = info
                HomePopupScheduler.resolve(priority, this)
                true
            }
        }
    }

    fun submitSkip() {
        HomePopupScheduler.resolve(priority)
    }

    override fun show(onFinish: () -> Unit) {
        val notification = pendingInfo
        // Cleared first so a second show call cannot reuse the same notification; that call just
        // runs onFinish.
        pendingInfo = null
        // onFinish runs here only when no dialog was opened; otherwise it is handed to the dialog
        // as onDismissed.
        if (notification == null || !showNotificationDialog(notification, onFinish)) {
            onFinish.invoke()
        }
    }

    private suspend fun getShowableNotification(config: PopupInfo?): NotificationInfo? {
        if (config == null) return null
        val notifications = config.notifications
            ?: return null
        // Only index 0 is examined, so an empty list gives null and a skip.
        val target = notifications.getOrNull(0) ?: return null // 当前只取第一个
        // 1. 数据校验
        if (target.id.isNullOrEmpty()) return null
        // Needs a non-empty id and at least a title or a content; for example, a null title with
        // content "x" passes.
        if (target.title.isNullOrEmpty() && target.content.isNullOrEmpty()) return null
        // 2. 未登录，跳过
        val isLogin = UserCenter.isLogin()
        if (!isLogin) {
            Logger.d(TAG, "user not login, skip notification")
            return null
        }
        // 3. 已展示过，跳过
        val shownKey = "home_notification_shown_${target.id}"
        val shown = UserKVPreferences.getBoolean(shownKey, false)
        if (shown) {
            Logger.d(TAG, "notification ${target.id} has been shown, skip")
            return null
        }
        return target
    }

    private fun showNotificationDialog(notification: NotificationInfo, onFinish: () -> Unit): Boolean {
        val dialog = dialogRef?.get()
        // A dialog from an earlier show that is still on screen blocks a new one; returning false
        // makes show call onFinish right away.
        if (dialog?.dialog?.isShowing == true) {
            Logger.d(TAG, "notification dialog is showing, skip")
            return false
        }
        val fm = hostActivity()?.supportFragmentManager
        // Fragments can't be committed after the state is saved, so a saved state counts as
        // unavailable.
        if (fm == null || fm.isStateSaved) {
            Logger.d(TAG, "fragment manager unavailable, skip notification")
            return false
        }
        // An older dialog that is still attached but not showing is dismissed before the new one
        // is created.
        dialog?.takeIf { it.isAdded }?.dismiss()

        val newDialog = HomeNotificationDialog.create(notification).apply {
            this.onDismissed = onFinish
            // The shown flag is written only when the dialog reports it was shown, so a failed
            // show leaves the notification able to appear next time.
            this.onShown = {
                // 记录已展示，避免重复弹出
                notification.id?.let { id ->
                    UserKVPreferences.put("home_notification_shown_$id", true)
                }
            }
        }
        Logger.d(TAG, "show notification dialog")
        val result = newDialog.showSafely(fm, "HomeNotificationDialog")
        if (!result) {
            Logger.d(TAG, "show notification dialog failed")
            return false
        }
        // Recorded only after a successful show. It is weak, so this source does not keep the
        // dialog alive.
        dialogRef = WeakReference(newDialog)
        return true
    }
}
