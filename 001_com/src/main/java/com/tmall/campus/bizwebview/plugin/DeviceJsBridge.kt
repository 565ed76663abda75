/*
 * Serves a set of WindVane page calls: permission states, device and app info, whether a known app
 * is installed, and the device location. execute routes each action name to one handler, and every
 * handler replies through the WVCallBackContext with safeSuccess or safeError rather than through
 * a return value. Permission and location work runs in coroutines started from the callback.
 * Location calls share the getLocationJob field, so a new location request starts only after the
 * previous one has finished. The permission arrays and the location service in the companion are
 * created lazily on first access.
 */
package com.tmall.campus.bizwebview.plugin

import android.Manifest
import android.app.Activity
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Log

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.bizwebview.plugin.bean.AuthSetting
import com.tmall.campus.bizwebview.plugin.bean.SystemInfo
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.service.ILocationService
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.InstallAppUtil
import com.tmall.campus.utils.NetworkUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.utils.notification.NotificationUtils
import com.tmall.campus.webview.annotations.Version

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.json.JSONObject

@Version(2)
class DeviceJsBridge : WVApiPlugin() {

    companion object {
        const val PLUGIN_NAME = "DeviceJsBridge"
        const val ACTION_SYSTEM_INFO = "getSystemInfo"
        const val ACTION_GET_AUTH_INFO = "getAuthInfo"
        const val ACTION_IS_APP_INSTALLED = "isAppInstalled"
        const val ACTION_GET_MY_LOCATION = "getMyLocation"
        const val PLATFORM_ANDROID = "Android"
        const val PARAM_APP_NAME = "appName"
        const val RESULT_LONGITUDE = "longitude"
        const val RESULT_LATITUDE = "latitude"

        val CAMERA_PERMISSION by lazy {
            arrayOf(Manifest.permission.CAMERA)
        }

        val BLUETOOTH_PERMISSION by lazy {
            arrayOf(Manifest.permission.BLUETOOTH)
        }

        /**
         * Element 0, fine location, also serves as the KVPreferences key checked in
         * getMyLocationBySystem, so reordering this array changes which stored flag is read.
         */
        val LOCATION_PERMISSION by lazy {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

        val STORAGE_PERMISSION by lazy {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

        /**
         * Resolved through DRouter on first use and nullable, which is why requestMyLocation
         * reaches it with a safe call.
         */
        val locationService by lazy {
            DRouter.build(ILocationService::class.java).getService()
        }
    }

    /**
     * Returns true for every action, including unknown ones, so an unsupported call is reported to
     * the page as an error reply rather than as a false return.
     */
    override fun execute(
        action: String?,
        params: String?,
        callback: WVCallBackContext?
    ): Boolean {
        Logger.d(PLUGIN_NAME, "execute: $action")
        when (action) {
            ACTION_GET_AUTH_INFO -> {
                getAuthInfo(callback)
                return true
            }
            ACTION_SYSTEM_INFO -> {
                getSystemInfo(callback)
                return true
            }
            ACTION_IS_APP_INSTALLED -> {
                isAppInstalled(params, callback)
                return true
            }
            ACTION_GET_MY_LOCATION -> {
                getMyLocationBySystem(callback)
                return true
            }
        }
        // Reached only when no branch matched, because each branch returns right after its
        // handler.
        callback?.safeError("the method: $action is not supported!")
        return true
    }

    /**
     * 查询权限信息
     * 支持权限信息：
     * 地理位置
     * 存储
     * 摄像头
     * 蓝牙
     * 接收通知
     */
    fun getAuthInfo(callback: WVCallBackContext?) {
        // The try wraps starting the coroutine, while the permission lookups themselves run inside
        // it.
        try {
            callback?.launch {
                // A webview whose context is not an Activity ends the coroutine with an error
                // sent through the callback.
                val activity = callback.webview.context as? Activity ?: run {
                    callback.safeError(null)
                    return@launch
                }
                val locationState =
                    RTPermissions.getPermissionState(activity, LOCATION_PERMISSION)
                val storageState =
                    RTPermissions.getPermissionState(activity, STORAGE_PERMISSION)
                val cameraState =
                    RTPermissions.getPermissionState(activity, CAMERA_PERMISSION)
                val bluetoothState =
                    RTPermissions.getPermissionState(activity, BLUETOOTH_PERMISSION)
                // Notifications are not a runtime permission, so the system setting is mapped onto
                // ALLOWED or DENY to pass through the same getPermissionStateValue conversion as
                // the others.
                val notificationState = if (NotificationUtils.isNotificationEnable())
                    PermissionState.ALLOWED
                else
                    PermissionState.DENY
                // Arguments are positional, so their order (location, storage, camera, bluetooth,
                // notification) must match AuthSetting's constructor.
                val authSetting = AuthSetting(
                    RTPermissions.getPermissionStateValue(locationState),
                    RTPermissions.getPermissionStateValue(storageState),
                    RTPermissions.getPermissionStateValue(cameraState),
                    RTPermissions.getPermissionStateValue(bluetoothState),
                    RTPermissions.getPermissionStateValue(notificationState),
                )
                Logger.d(PLUGIN_NAME, "getAuthInfo: $authSetting")
                // Serialized with fastjson, then reparsed into an org.json JSONObject, the type
                // handed to safeSuccess.
                callback.safeSuccess(JSONObject(JSON.toJSONString(authSetting)))
            }
        } catch (e: Exception) {
            callback?.safeError(null)
        }
    }

    /**
     * 同步获取系统信息
     */
    fun getSystemInfo(callback: WVCallBackContext?) {
        try {
            val screenWidth = DeviceUtils.screenWidth
            val screenHeight = DeviceUtils.screenHeight
            // The ratio uses float division, so 1080 by 2340 gives about 0.4615. A zero height
            // yields Infinity or NaN rather than an exception.
            val systemInfo = SystemInfo(
                AppInfo.getUtdid(),
                screenWidth.toFloat() / screenHeight,
                screenWidth,
                screenHeight,
                DeviceUtils.language,
                AppInfo.appVersionName,
                PLATFORM_ANDROID,
                DeviceUtils.statusBarHeightInDP,
                DeviceUtils.isBluetoothEnabled,
                DeviceUtils.isLocationEnabled(context),
                NetworkUtils.isWifiConnected,
            )
            // Same fastjson-to-JSONObject conversion as in getAuthInfo; unlike there, this runs
            // synchronously on the calling thread.
            callback?.safeSuccess(JSONObject(JSON.toJSONString(systemInfo)))
        } catch (e: Exception) {
            callback?.safeError(null)
        }
    }

    /**
     * 判断app是否安装
     */
    fun isAppInstalled(params: String?, callback: WVCallBackContext?) {
        // Null or blank params are rejected with "HY_PARAM_ERR" before any parsing is attempted.
        if (params.isNullOrBlank()) {
            callback?.safeError("HY_PARAM_ERR")
            return
        }
        callback?.let {
            val jsonObject = JSONObject(params)
            // optString returns an empty string when the key is absent, which falls through to the
            // else branch and replies "false".
            val appName = jsonObject.optString(PARAM_APP_NAME)
            // Matching is exact and case-sensitive, and each reply is the string "true" or
            // "false". For example, {"appName":"WECHAT"} checks the package named by
            // wechat_package_name, while "wechat" replies "false".
            when (appName) {
                "TAOBAO" -> {
                    it.safeSuccess(InstallAppUtil.isAppInstalled(Resource.getString(R.string.taobao_package_name)).toString())
                }
                "WECHAT" -> {
                    it.safeSuccess(InstallAppUtil.isAppInstalled(Resource.getString(R.string.wechat_package_name)).toString())
                }
                "UNIONPAY" -> {
                    it.safeSuccess(InstallAppUtil.isAppInstalled(Resource.getString(R.string.union_pay_package_name)).toString())
                }
                "ALIPAY" -> {
                    it.safeSuccess(InstallAppUtil.isAppInstalled(Resource.getString(R.string.alipay_package_name)).toString())
                }
                else -> {
                    it.safeSuccess(false.toString())
                }
            }
        }
    }

    /**
     * 使用系统定位服务获取定位位置
     */
    @JvmField
    var getLocationJob: Job? = null
    fun getMyLocationBySystem(callback: WVCallBackContext?) {
        // Location needs an Activity for permission checks and requests, so any other context, or
        // a null callback, ends the call with an error.
        val activity = callback?.webview?.context as? Activity
        if (activity == null) {
            callback?.safeError(null)
            return
        }
        try {
            // A job starts only when none exists or the last one has completed. While one is
            // running, a second call launches nothing and its callback receives no reply.
            if (getLocationJob == null || getLocationJob?.isCompleted == true) {
                // Runs on the main dispatcher, and the returned Job is stored so later calls can
                // see whether it is still active.
                getLocationJob = callback.launch(Dispatchers.Main) {
                    // An already granted permission goes straight to the location lookup without
                    // prompting.
                    if (RTPermissions.checkPermission(activity, LOCATION_PERMISSION)) {
                        callback?.let {
                            requestMyLocation(it)
                        }
                    } else {
                        // Gives up without prompting when the permission is missing, a true flag
                        // is stored under the fine-location key, and no rationale should be shown.
                        // Android reports that combination once the user has chosen not to be
                        // asked again.
                        if (!RTPermissions.checkPermission(activity, LOCATION_PERMISSION) &&
                            KVPreferences.get(LOCATION_PERMISSION[0], false) &&
                            !RTPermissions.shouldShowRequestRationale(
                                activity,
                                LOCATION_PERMISSION
                            )
                        ) {
                            callback.safeError(null)
                            return@launch
                        }
                        // When the request returns false, an error is sent back to the page.
                        if (RTPermissions.requestLocation()) {
                            callback?.let {
                                requestMyLocation(it)
                            }
                        } else {
                            callback.safeError(null)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception while starting the job is logged and answered with an error, so the
            // page still receives a reply.
            Log.d(PLUGIN_NAME, "getMyLocationBySystem: error")
            callback.safeError(null)
        }
    }

    /**
     * Suspends while the location service runs. Its lambda receives the coordinates: a non-null
     * value becomes {"latitude":…,"longitude":…}, and null becomes an error reply.
     */
    suspend fun requestMyLocation(callback: WVCallBackContext) {
        locationService?.getMyLocationByThirdParty(callback.webview.context) { lnglat ->
            if (lnglat != null) {
                val jsonObject = JSONObject().apply {
                    put(RESULT_LATITUDE, lnglat.latitude)
                    put(RESULT_LONGITUDE, lnglat.longitude)
                }
                callback.safeSuccess(jsonObject)
            } else {
                //error
                callback.safeError(null)
            }
        }
    }
}
