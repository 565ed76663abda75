/*
 * Works in two phases. syncRemoteConfig copies the remote flag into KVPreferences, and
 * applyIdleWorkerKeepAlive reads that stored flag and sets the system property. A remote change
 * therefore takes effect only on a later cold start.
 */
package com.tmall.campus.launcher.tuning

import android.os.Build
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.kv.KVPreferences

/**
 * 在华为设备上把 kotlinx.coroutines 调度器 worker 的空闲存活时间设为 600s。
 *
 * 开关由远程配置 `config_coroutine_worker_keep_alive_enable` 同步到本地 `KVPreferences`，
 * 下次冷启动时生效；本地无值时默认开启。
 */
object HuaweiWorkerKeepAlive {

    /**
     * 受影响设备上，按本地开关决定是否设置 keep-alive 系统属性；本地无值时默认开启。
     */
    fun applyIdleWorkerKeepAlive() {
        if (!isAffectedDevice()) return
        val enabled = KVPreferences.get(KEY_ENABLE, true)
        if (!enabled) return
        // System properties are strings, so the seconds value is passed as text.
        System.setProperty(KOTLIN_KEEP_ALIVE_SEC_KEY, KEEP_ALIVE_SEC)
    }

    /**
     * 把远程配置值写入本地 KVPreferences，供下次冷启动使用。
     */
    fun syncRemoteConfig() {
        if (!isAffectedDevice()) return
        // The remote default of true matches the local default in applyIdleWorkerKeepAlive, so a
        // missing remote key keeps the feature on.
        val value = ConfigUtils.readBoolConfig(REMOTE_KEY, true)
        KVPreferences.put(KEY_ENABLE, value)
    }

    fun isAffectedDevice(): Boolean {
        // 仅处理 API 34 及以下的华为设备
        if (Build.VERSION.SDK_INT > 34) return false
        // A match on either the manufacturer or the brand counts, and the comparison ignores case.
        // For example, brand "huawei" on API 34 returns true.
        return "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true) ||
            "HUAWEI".equals(Build.BRAND, ignoreCase = true)
    }

    private const val KOTLIN_KEEP_ALIVE_SEC_KEY = "kotlinx.coroutines.scheduler.keep.alive.sec"
    private const val KEEP_ALIVE_SEC = "600"
    private const val REMOTE_KEY = "config_coroutine_worker_keep_alive_enable"
    private const val KEY_ENABLE = "coroutine_worker_keep_alive_enable"
}
