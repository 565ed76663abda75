/*
 * Decides, at most once a day, whether to ask the user to turn on notification permission, and
 * clears this app's posted notifications by title or by URL tag. init is the entry point: it reads
 * counters from KVPreferences, and when permission is missing it calls showPermissionGuide. That
 * shows showDialog on a suitable activity now or on the next one resumed. The dialog's result
 * either opens settings through openNotifySetting or raises the deny count, and init stops asking
 * once that count reaches DEFAULT_CHECK_TIMES.
 */
package com.tmall.campus.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NotificationUtils {
    const val KEY_NOTIFICATION_CHECKED = "notification_checked"
    const val KEY_DENY_TIMES = "deny_times"
    const val KEY_TODAY_DATE = "today_date"
    const val DEFAULT_CHECK_TIMES = 3
    const val TAG = "NotificationInitJob"
    const val SPLASH_ACTIVITY = "com.tmall.campus.launcher.SplashActivity"
    /**
     * Holds today's date key written by init, and stays null until init first runs.
     */
    @JvmField
    var curDate: String? = null
    fun init() {
        val denyTimes = KVPreferences[KEY_DENY_TIMES, 0]
        Log.d(TAG, "run: $denyTimes")
        // After three denials (DEFAULT_CHECK_TIMES), the guide is never shown again.
        if (denyTimes >= DEFAULT_CHECK_TIMES) return
        val todayDate = KVPreferences[KEY_TODAY_DATE, ""]
        // The date string is built in GMT+08 and doubles as a per-day KVPreferences key holding a
        // handled-today flag.
        curDate = SimpleDateFormat("YYYY-MM-dd").apply {
            timeZone = TimeZone.getTimeZone("GMT+08")
        }.format(Date(System.currentTimeMillis()))
        if (curDate != todayDate) {
            // Removes the previous day's flag so only the current date key is kept.
            KVPreferences.remove(todayDate)
            KVPreferences.put(KEY_TODAY_DATE, curDate)
        }
        if (curDate == null) return
        // If today is already flagged, nothing more happens, which limits the check to one per
        // day.
        if (KVPreferences[curDate!!, false]) return
        // With permission granted, the deny count resets to 0 and today is flagged, so the check
        // is skipped until the date changes.
        if (RTPermissions.checkNotifyPermission()) {
            KVPreferences.put(KEY_DENY_TIMES, 0)
            curDate?.let {
                KVPreferences.put(it, true)
            }
            return
        }
        // The guide is skipped on the very first check because the checked flag is only set
        // afterwards, so it can first appear on a later day's check that still finds no
        // permission.
        if (KVPreferences[KEY_NOTIFICATION_CHECKED, false]) showPermissionGuide()
        KVPreferences.put(KEY_NOTIFICATION_CHECKED, true)
        curDate?.let {
            KVPreferences.put(it, true)
        }
    }

    fun showPermissionGuide() {
        // Runs on the main thread because it reads the activity stack and shows a dialog.
        GlobalScope.launch(Dispatchers.Main) {
            val topActivity: Activity? = ActivityStack.getTop()
            Log.d(TAG, "run: topActivity: $topActivity")
            if (topActivity is FragmentActivity) {
                if (!topActivity.isFinishing && !topActivity.isDestroyed) {
                    if (topActivity.javaClass.name != SPLASH_ACTIVITY) {
                        showDialog(topActivity)
                        return@launch
                    }
                }
            }
            // Otherwise, it waits for the next resumed FragmentActivity that is not the splash
            // screen. The callback unregisters itself before showing the dialog, so the dialog
            // appears only once.
            val activityLifecycleCallbacks = object : ActivityLifecycleCallbacks() {
                override fun onActivityResumed(activity: Activity) {
                    if (activity is FragmentActivity && activity.javaClass.name != SPLASH_ACTIVITY) {
                        AppInfo.application.unregisterActivityLifecycleCallbacks(this)
                        showDialog(activity)
                    }
                }
            }
            AppInfo.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }
    }

    fun showDialog(activity: FragmentActivity) {
        NormalConfirmDialog.newInstance(
            Resource.getString(R.string.notify_permission_title),
            Resource.getString(R.string.notify_permission_content),
            Resource.getString(R.string.notify_permission_allow),
        ).setOnDismissListener {
            // A true dismiss result opens notification settings. Anything else adds one to the
            // deny count, for example from 2 to 3, which stops all later checks in init.
            if (it) openNotifySetting(activity)
            else KVPreferences.put(KEY_DENY_TIMES, KVPreferences[KEY_DENY_TIMES, 0] + 1)
        }.show(activity.supportFragmentManager, null)
    }

    fun openNotifySetting(activity: Context) {
        // If the notification settings screen cannot be opened, this falls back to the general
        // settings screen.
        try {
            JumpPathUtils.openNotifySettings(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            JumpPathUtils.openSettings(activity)
        }
    }

    /**
     * Cancels every active notification of this app whose title equals targetTitle, and prints and
     * ignores any error. Reading activeNotifications needs API 23, hence the RequiresApi on both
     * clear methods.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun clearNotificationsByTitle(context: Context, targetTitle: String?) {
        if (targetTitle.isNullOrEmpty()) return
        try {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val activeNotifications = notificationManager.activeNotifications
            val currentAppPackage = context.packageName

            activeNotifications?.forEach { statusBarNotification ->
                if (statusBarNotification.packageName == currentAppPackage) {
                    statusBarNotification.notification?.let { notification ->
                        val notificationTitle = notification.extras
                            ?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
                        if (notificationTitle == targetTitle) {
                            notificationManager.cancel(
                                statusBarNotification.tag, statusBarNotification.id
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun clearNotificationsByUrl(context: Context, targetUrl: String?) {
        if (targetUrl.isNullOrEmpty()) return
        try {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val activeNotifications = notificationManager.activeNotifications
            val currentAppPackage = context.packageName
            // Only this app's notifications tagged in this form are cancelled. For a URL whose
            // hashCode is -42, the tag is "url_-42".
            val targetTag = "url_${targetUrl.hashCode()}"
            activeNotifications?.forEach { statusBarNotification ->
                if (statusBarNotification.packageName == currentAppPackage &&
                    statusBarNotification.tag == targetTag
                ) {
                    notificationManager.cancel(
                        statusBarNotification.tag, statusBarNotification.id
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
