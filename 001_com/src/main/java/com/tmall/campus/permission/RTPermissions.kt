/*
 * Runs runtime permission requests. Each request helper pairs a permission group from
 * PermissionManager with a rationale string and hands them to a PermissionUtil task, then reports
 * the result through a callback or by resuming a coroutine. Before the task runs, the optional
 * scene is stored in PermissionManager.currentScene, and it is cleared on grant or denial. The
 * delegate installed by setupPermissionDelegate reads that scene when a request reaches
 * ActivityCompat, shows a tip dialog and records the request in KVPreferences. getPermissionState
 * later uses those records to tell a lasting denial from a permission that has not been asked yet.
 */
package com.tmall.campus.permission

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.android.intl.privacy.PrivacyInterceptor
import com.taobao.runtimepermission.PermissionUtil
import com.tmall.campus.ui.notification.AppNotification
import com.tmall.campus.ui.util.Resource.getString
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object RTPermissions {
    const val TAG = "RTPermissions"

    /**
     * This is lateinit, so reading it before setLauncherActivity has run throws.
     */
    internal lateinit var launcherActivityClass: Class<*>

    /**
     * These are the activity class names whose destruction closes the tip dialog in
     * dismissNotification.
     */
    private val permissionActivityList = listOf(
        "com.taobao.runtimepermission.PermissionActivity",
        "android.taobao.windvane.runtimepermission.PermissionActivity"
    )

    fun setLauncherActivity(clazz: Class<*>) {
        // The class is stored first, and PermissionManager.init is called after it.
        launcherActivityClass = clazz
        PermissionManager.init()
    }

    fun isPrivacyIntercepted(context: Context) : Boolean {
        // A new PrivacyControlImpl is registered on every call before the interceptor is asked
        // about this context.
        PrivacyInterceptor.init(PrivacyControlImpl())
        return PrivacyInterceptor.intercept(context)
    }

    /**
     * Suspends until the task reports a result. Returns true only if the location permissions were
     * granted.
     */
    @JvmStatic
    @MainThread
    suspend fun requestLocation(): Boolean =
        requestPermissions(
            PermissionManager.locationPermissions,
            getString(R.string.location_permission_tip)
        )

    @JvmStatic
    @MainThread
    fun requestCamera(listener: (result: Boolean) -> Unit) =
        requestPermissions(
            PermissionManager.cameraPermissions,
            getString(R.string.camera_permission_tip),
            listener
        )

    @JvmStatic
    @MainThread
    fun requestAlbum(listener: (result: Boolean) -> Unit) =
        requestPermissions(
            PermissionManager.storagePermissions,
            getString(R.string.storage_permission_tip),
            listener
        )

    @JvmStatic
    @MainThread
    fun requestCalendar(listener: (result: Boolean) -> Unit) =
        requestPermissions(
            PermissionManager.calendarPermissions,
            getString(R.string.calendar_permission_tip),
            listener
        )

    @JvmStatic
    @MainThread
    fun requestRecordAudio(listener: (result: Boolean) -> Unit) =
        requestPermissions(
            PermissionManager.recordAudioPermissions,
            getString(R.string.record_audio_permission_tip),
            listener
        )

    @JvmStatic
    suspend fun requestStorage(): Boolean =
        requestPermissions(
            PermissionManager.storagePermissions,
            getString(R.string.storage_permission_tip)
        )

    @JvmStatic
    suspend fun requestCamera(): Boolean =
        requestPermissions(
            PermissionManager.cameraPermissions,
            getString(R.string.camera_permission_tip)
        )

    @JvmStatic
    suspend fun requestRecordAudio(): Boolean =
        requestPermissions(
            PermissionManager.recordAudioPermissions,
            getString(R.string.record_audio_permission_tip)
        )

    /**
     * suspendCoroutine resumes once, from whichever of the grant or denial callbacks fires. If
     * neither fires, the caller stays suspended. currentScene is a single shared field, so the
     * delegate sees whichever scene was stored last.
     */
    @JvmStatic
    suspend fun requestPermissions(
        permissions: Array<String>,
        tip: String,
        scene: PermissionScene? = null
    ): Boolean = suspendCoroutine { continuation ->
        PermissionManager.currentScene = scene
        // The task is built on the application context; the overloads that take a Context use the
        // caller's context instead.
        PermissionUtil.buildPermissionTask(AppInfo.appContext, permissions)
            .setTaskOnPermissionGranted {
                PermissionManager.currentScene = null
                continuation.resume(true)
            }
            .setTaskOnPermissionDenied {
                PermissionManager.currentScene = null
                continuation.resume(false)
            }
            .setRationalStr(tip)
            .execute()
    }

    @JvmStatic
    fun requestPermissions(
        permissions: Array<String>,
        tip: String,
        listener: (result: Boolean) -> Unit
    ) {
        // Passes a null scene, so tips are looked up without a scene.
        requestPermissions(permissions, tip, null, listener)
    }

    @JvmStatic
    fun requestPermissions(
        permissions: Array<String>,
        tip: String,
        scene: PermissionScene? = null,
        listener: (result: Boolean) -> Unit
    ) {
        PermissionManager.currentScene = scene
        PermissionUtil.buildPermissionTask(AppInfo.appContext, permissions)
            .setTaskOnPermissionGranted {
                PermissionManager.currentScene = null
                listener.invoke(true)
            }
            .setTaskOnPermissionDenied {
                PermissionManager.currentScene = null
                listener.invoke(false)
            }
            .setRationalStr( tip)
            .execute()
    }

    @JvmStatic
    fun requestPermissions(
        permissions: Array<String>,
        tip: String,
        context: Context,
        listener: (result: Boolean) -> Unit
    ) {
        requestPermissions(permissions, tip, context, null, listener)
    }

    @JvmStatic
    fun requestPermissions(
        permissions: Array<String>,
        tip: String,
        context: Context,
        scene: PermissionScene? = null,
        listener: (result: Boolean) -> Unit
    ) {
        PermissionManager.currentScene = scene
        // The task is built on the given context rather than AppInfo.appContext.
        PermissionUtil.buildPermissionTask(context, permissions)
            .setTaskOnPermissionGranted {
                PermissionManager.currentScene = null
                listener.invoke(true)
            }
            .setTaskOnPermissionDenied {
                PermissionManager.currentScene = null
                listener.invoke(false)
            }
            .setRationalStr(tip)
            .execute()
    }

    @JvmStatic
    fun checkPermission(context: Context, permissions: Array<out String>): Boolean = permissions.find {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED
    } == null

    @JvmStatic
    fun shouldShowRequestRationale(context: Activity, permissions: Array<out String>): Boolean = permissions.find {
        ActivityCompat.shouldShowRequestPermissionRationale(context, it)
    } != null

    fun showTipsNotification(permissionUIInfo: PermissionUIInfo?): Dialog? {
        val permissionUIInfo = permissionUIInfo ?: return null
        val iconResId = permissionUIInfo.iconResId
        // No dialog is shown unless there is a positive icon id and both the title and the content
        // are non-empty.
        if (iconResId == null || iconResId <= 0 || permissionUIInfo.tipTitle.isNullOrEmpty() || permissionUIInfo.tipContent.isNullOrEmpty()) {
            return null
        }
        // The dialog is returned so that dismissNotification can close it later.
        return AppNotification.show(
            permissionUIInfo.iconResId!!,
            permissionUIInfo.tipTitle,
            permissionUIInfo.tipContent
        )
    }

    fun dismissNotification(dialog: Dialog?) {
        // The lifecycle callback acts once. On the first activity destroyed after registration, it
        // dismisses the dialog only if that activity's class is in permissionActivityList, then
        // unregisters itself whatever the class was.
        AppInfo.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks() {

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                val activityClassName = activity.javaClass.name
                if (permissionActivityList.contains(activityClassName)) {
                    dialog?.dismiss()
                }

                AppInfo.application.unregisterActivityLifecycleCallbacks(this)
            }
        })
    }

    @JvmStatic
    fun setupPermissionDelegate() {
        // The delegate captures this variable. After the loop it holds the dialog from the last
        // permission that had tip info.
        var topPopupDialog: Dialog? = null
        ActivityCompat.setPermissionCompatDelegate(object : ActivityCompat.PermissionCompatDelegate {
            override fun requestPermissions(
                activity: Activity,
                permissions: Array<out String>,
                requestCode: Int
            ): Boolean {
                Log.d(TAG, "requestPermissions: $permissions $requestCode")
                // Marks each requested permission as asked. getPermissionState reads these flags
                // as hasRequestedBeforeThisTime.
                permissions.forEach {
                    KVPreferences.put(it, true)
                }
                val scene = PermissionManager.currentScene
                permissions.forEach {
                    // Each permission with UI info for the current scene shows its own tip. When
                    // several match, only the last dialog stays referenced here.
                    PermissionManager.getPermissionUIInfo(it.toString(), scene)?.let {
                        topPopupDialog = showTipsNotification(it)
                    }
                }
                // This is called even when no tip was shown, in which case the dialog is null and
                // the dismiss call does nothing.
                dismissNotification(topPopupDialog)
                // Returning false lets ActivityCompat go on with the normal system request. The
                // delegate only adds the tip and the bookkeeping.
                return false
            }

            override fun onActivityResult(
                activity: Activity,
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ): Boolean {
                // Returning false leaves result handling to the activity.
                return false
            }
        })
    }

    @JvmStatic
    fun getPermissionState(activity: Activity, permissions: Array<String>) : PermissionState {
        // ALLOWED needs every permission granted. DENY needs every permission flagged as requested
        // before and none of them showing a rationale. Anything else is UNKNOWN. For example, a
        // permission that was asked and refused with no rationale shown gives DENY, while one that
        // was never asked gives UNKNOWN.
        return if (checkPermission(activity, permissions)) {
            PermissionState.ALLOWED
        } else {
            val hasDenied = !checkPermission(activity, permissions)
            val shouldShowRequestRationale = shouldShowRequestRationale(activity, permissions)
            val hasRequestedBeforeThisTime = permissions.all { KVPreferences.get(it, false) }
            val value = if (hasDenied && hasRequestedBeforeThisTime) {
                if (!shouldShowRequestRationale) PermissionState.DENY else PermissionState.UNKNOWN
            } else {
                PermissionState.UNKNOWN
            }
            value
        }
    }

    @JvmStatic
    fun getPermissionStateValue(state: PermissionState) : String {
        // Each state maps to its own value string.
        return when(state) {
            PermissionState.ALLOWED -> PermissionState.ALLOWED.value
            PermissionState.DENY -> PermissionState.DENY.value
            PermissionState.UNKNOWN -> PermissionState.UNKNOWN.value
        }
    }

    fun checkNotifyPermission() : Boolean {
        // This reports the app-level notification setting from NotificationManager, not a runtime
        // permission grant.
        val manager = AppInfo.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.areNotificationsEnabled()
    }
}
