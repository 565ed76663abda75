/*
 * Holds process-wide application state: the application context, package and resource metadata,
 * the environment and app keys read from the security SDK's static data store, and debug-only
 * switches kept in the "debug_tools" shared preferences. setAppContext must run before any other
 * member, because appContext is lateinit and nearly every method reads it. initBaseComponent must
 * run before any call that reaches dataStoreComponent, such as getAppKey or getExtraData. In
 * non-debuggable builds, most debug switches return fixed values without reading preferences. The
 * TTID and the first-launch flag are computed once and then cached in fields.
 */
package com.tmall.campus.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Process
import android.taobao.windvane.config.EnvEnum
import android.util.Log
import androidx.core.content.edit
import com.ta.utdid2.device.UTDevice
import com.taobao.wireless.security.sdk.SecurityGuardManager
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.utils.lifecycle.AppLifecycleObserver

object AppInfo {

    const val UC_SDK_APP_RELEASE_KEY = "uc_release_key"
    const val UC_SDK_APP_DEBUG_KEY = "uc_debug_key"
    const val WPK_BID = "YOUR_WPK_BID"
    const val DEBUG_TOOLS_PKG = "com.tmall.campus.debugtools.DebugInitTask"
    const val SP_DEBUG_TOOLS = "debug_tools"
    const val KEY_DEBUG_ENV = "env"
    const val KEY_DEV_MODE = "online_dev_mode"
    const val KEY_F2E_DEBUG_URL = "f2e_debug_url"
    const val KEY_TB_STATUS = "switch_enable_tb_status" // 切换开关：是否启用TBStatus
    const val KEY_INNER_ASH = "switch_enable_inner_ash" // 切换开关：是否使用预置的ASH
    const val KEY_FIRST_LAUNCH = "isFirstLaunch"
    const val KEY_MAIN_PREVIEW = "switch_main_preview" // 切换运营预览模式开关
    const val KEY_MAIN_DRAFT = "switch_main_draft" // 切换运营草稿模式开关
    const val KEY_MAIN_IGNORE_READ = "switch_main_ignore_read" // 运营弹窗强插，已读未读状态忽略
    const val KEY_ALLOW_CODE_SCREENSHOT = "switch_allow_code_screenshot" // 允许二维码、小程序截屏
    const val KEY_TTID = "ttid"
    const val UNKNOWN = "unknown"

    /**
     * Reading this before setAppContext throws UninitializedPropertyAccessException. The JvmName
     * on the getter lets the explicit getAppContext() below keep its JVM name without a clash.
     */
    @JvmStatic
    @get:JvmName("appContextProperty")
    lateinit var appContext: Context
        private set

    @JvmStatic
    fun getAppContext(): Context = appContext

    /**
     * Each of these properties calls the matching function on every read, so nothing is cached.
     * The JvmName annotations keep the generated getters from clashing with the existing get...
     * functions.
     */
    val application: Application @JvmName("applicationProperty") get() = getApplication()
    val appKey: String? @JvmName("appKeyProperty") get() = getAppKey()
    val appVersionName: String @JvmName("appVersionNameProperty") get() = getAppVersionName()
    val env: Int @JvmName("envProperty") get() = getEnv()
    val isDebug: Boolean @JvmName("isDebugProperty") get() = isDebug()
    val group: String @JvmName("groupProperty") get() = getGroup()
    val appIcon: Int @JvmName("appIconProperty") get() = getAppIcon()
    val appName: String @JvmName("appNameProperty") get() = getAppName()
    val f2EDebugUrl: String? @JvmName("f2EDebugUrlProperty") get() = getF2EDebugUrl()

    /**
     * Only initBaseComponent assigns this, and every app-key and extra-data getter below throws
     * until it has run.
     */
    lateinit var dataStoreComponent: IStaticDataStoreComponent

    fun setAppContext(app: Application) {
        appContext = app
    }

    fun initBaseComponent(app: Application) {
        dataStoreComponent = SecurityGuardManager.getInstance(app).staticDataStoreComp
        // Registering the observer here is what feeds the foreground, switch and top-activity
        // state that AppLifecycle reports.
        app.registerActivityLifecycleCallbacks(AppLifecycleObserver)
    }

    fun getUCH5AppBid() = WPK_BID

    fun getApplication() = appContext as Application

    fun getAppName() = appContext.getString(R.string.app_name)

    /**
     * Failures and a missing versionName give UNKNOWN, while getAppVersionName gives an empty
     * string and lets exceptions propagate.
     */
    fun getVersionName() = try {
        appContext.packageManager.getPackageInfo(appContext.packageName, 0)?.versionName ?: UNKNOWN
    } catch (e: Exception) {
        UNKNOWN
    }

    /**
     * The resource is looked up by name. An id of 0 means no such resource, which gives null.
     */
    fun getMTLChannelId(): String? = try {
        val resId = ResourceUtils.getStringResId(appContext, KEY_TTID)
        if (resId > 0) appContext.getString(resId) else null
    } catch (e: Exception) {
        null
    }

    fun getGroup() = appContext.getString(R.string.config_group)

    @JvmStatic
    @Synchronized
    fun getTTID(): String {
        if (ttid.isNullOrEmpty()) {
            ttid = "${getMTLChannelId()}@${getGroup()}_${getVersionName()}"
        }
        return ttid!!
    }

    @Synchronized
    fun getUtdid() = UTDevice.getUtdid(appContext)

    fun getMTLBuildId(): String = try {
        val resId = ResourceUtils.getStringResId(appContext, "build_id")
        if (resId > 0) appContext.getString(resId) else ""
    } catch (e: Exception) {
        ""
    }

    fun getAppVersionName(): String {
        return appContext.packageManager?.getPackageInfo(appContext.packageName, 0)?.versionName
            ?: ""
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppVersionCode(): Int {
        return appContext.packageManager?.getPackageInfo(appContext.packageName, 0)?.versionCode
            ?: 0
    }

    fun getAppIcon() =
        appContext.packageManager.getApplicationInfo(appContext.packageName, 0)?.icon ?: 0

    @JvmField
    var ttid: String? = null

    /**
     * When the debug-tools class is absent, the result is always ONLINE. Otherwise it is the
     * stored env, which falls back to PRE when nothing has been saved.
     */
    fun getDebugEnv() = if (!isClassExist(DEBUG_TOOLS_PKG)) {
        EnvEnum.ONLINE.key
    } else {
        appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getInt(KEY_DEBUG_ENV, EnvEnum.PRE.key)
    }

    /**
     * A non-debuggable build always yields 0, and getAppKey uses this value as the index into the
     * data store.
     */
    fun getEnv() = if (isDebug()) getDebugEnv() else 0

    fun isDebug(): Boolean {
        // Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
        return (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun getAppKey() = getAppKeyByIndex(getEnv())

    fun getAppKeyByIndex(index: Int) = dataStoreComponent.getAppKeyByIndex(index)

    fun getExtraData(key: String?): String? = dataStoreComponent.getExtraData(key)

    fun getAPPTag() = appContext.getString(R.string.config_appTag)

    /**
     * The declared String return type makes Kotlin throw at this call if the store yields null for
     * the key.
     */
    fun getUcSdkAppDebugKey(): String = dataStoreComponent.getExtraData(UC_SDK_APP_DEBUG_KEY)

    fun getUcSdkAppReleaseKey(): String = dataStoreComponent.getExtraData(UC_SDK_APP_RELEASE_KEY)

    fun getSecurityExtraData(key: String): String? = dataStoreComponent.getExtraData(key)

    /**
     * Only ClassNotFoundException is caught. Any other error from loading or initializing the
     * class propagates.
     */
    fun isClassExist(className: String) = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * TBStatus开关，仅调试模式下可关闭，非调试模式始终开启。
     */
    fun isTBStatusEnable(): Boolean {
        if (!isDebug()) return true
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getBoolean(KEY_TB_STATUS, true)
    }

    /**
     * Like isTBStatusEnable, this is forced on outside debug builds and defaults to on when the
     * key is unset.
     */
    fun isInnerAshEnable(): Boolean {
        if (!isDebug()) return true
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getBoolean(KEY_INNER_ASH, true)
    }

    /**
     * Always null outside debug builds. In debug builds it is the stored URL, or null when none
     * has been set.
     */
    fun getF2EDebugUrl(): String? {
        if (!isDebug()) return null
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE).getString(
            KEY_F2E_DEBUG_URL, null
        )
    }

    /**
     * Null means not yet resolved in this process. Volatile makes a resolved value visible to
     * other threads.
     */
    @Volatile
    @JvmField
    var isFirstLaunch: Boolean? = null

    /**
     * Reads without consuming the flag: nothing is written, so a later isFirstLaunch still sees
     * the stored value.
     */
    fun peekIsFirstLaunch(): Boolean = isFirstLaunch ?: KVPreferences.get(KEY_FIRST_LAUNCH, true)

    /**
     * The first call reads the stored flag (default true) and immediately persists false. On a
     * fresh install, this process then keeps returning true while the next process start gets
     * false.
     */
    fun isFirstLaunch(): Boolean {
        if (isFirstLaunch == null) {
            isFirstLaunch = KVPreferences.get(KEY_FIRST_LAUNCH, true)
            KVPreferences.put(KEY_FIRST_LAUNCH, false)
        }
        return isFirstLaunch!!
    }

    /**
     * 当前进程是否是主进程
     *
     * @return boolean
     */
    fun isMainProcess(): Boolean {
        Log.d("APPINFO", "isMainProcess: ${appContext.packageName} ${getCurrentProcessName()}")
        return appContext.packageName == getCurrentProcessName()
    }

    /**
     * 获取主进程名
     *
     * @return String
     */
    fun getMainProcess(): String {
        return appContext.packageName
    }

    /**
     * 获取当前进程名
     *
     * @return String
     */
    fun getCurrentProcessName(): String {
        // Scans the running processes for this pid; if several match, the last one wins. Returns
        // an empty string when no entry matches.
        val pid = Process.myPid()
        val manager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }
        return processName
    }

    /**
     * The write happens in any build, but getOnlineDevEnable ignores the stored value in debug
     * builds.
     */
    fun setOnlineDevEnable(isEnable: Boolean) {
        appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE).edit {
            putBoolean(KEY_DEV_MODE, isEnable)
        }
    }

    fun getOnlineDevEnable(): Boolean {
        // Debug builds always report true. Other builds use the stored flag, defaulting to false.
        return if (isDebug()) {
            true
        } else {
            appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE).getBoolean(
                KEY_DEV_MODE, false
            )
        }
    }

    /**
     * 运营预览模式主开关获取
     */
    fun isPreview(): Boolean {
        // This and the draft, ignore-read and screenshot switches below are always false outside
        // debug builds, and default to false when unset.
        if (!isDebug()) return false
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getBoolean(KEY_MAIN_PREVIEW, false)
    }

    /**
     * 运营草稿模式主开关获取
     */
    fun isDraft(): Boolean {
        if (!isDebug()) return false
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getBoolean(KEY_MAIN_DRAFT, false)
    }

    /**
     * 运营弹窗忽略已读状态主开关获取
     */
    fun isMainPopupIgnoreRead(): Boolean {
        if (!isDebug()) return false
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getBoolean(KEY_MAIN_IGNORE_READ, false)
    }

    /**
     * 允许二维码、小程序截屏
     */
    fun isAllowCodeScreenshot(): Boolean {
        if (!isDebug()) return false
        return appContext.getSharedPreferences(SP_DEBUG_TOOLS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ALLOW_CODE_SCREENSHOT, false)
    }
}
