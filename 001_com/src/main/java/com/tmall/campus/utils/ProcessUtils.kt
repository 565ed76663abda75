/*
 * Resolves and caches the current process name and compares it with the package name to identify
 * the main process. The name comes from the first source that yields a non-empty value: the API 28
 * call, then the first field of /proc/self/cmdline, then the ActivityManager entry for this pid,
 * and otherwise the empty string.
 */
package com.tmall.campus.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

/**
 * 进程名（Android 9+ 用 Application.getProcessName，失败时读 /proc/self/cmdline，再用 ActivityManager 兜底）
 */
object ProcessUtils {
    @Volatile
    private var cachedProcessName: String? = null

    val currentProcessName: String
        get() {
            cachedProcessName?.let { return it }
            val name = processNameFromApi()
                ?: processNameFromCmdline()
                ?: processNameFromActivityManager()
                ?: ""
            // The empty string is cached too, so a failed lookup is never retried and
            // isMainProcess then treats the process as the main one.
            cachedProcessName = name
            return name
        }

    /** 是否是主进程（进程名 == 包名；进程名读取失败时按主进程处理） */
    val isMainProcess: Boolean
        get() {
            val processName = currentProcessName
            return processName.isEmpty() || processName == mainProcess
        }

    /** 主进程进程名（即包名） */
    val mainProcess: String
        get() = AppInfo.getAppContext().packageName

    /** Android 9（API 28）+ 直接读系统 API */
    private fun processNameFromApi(): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return Application.getProcessName()?.takeIf { it.isNotEmpty() }
    }

    /** 读 /proc/self/cmdline 拿进程名 */
    private fun processNameFromCmdline(): String? = try {
        // cmdline holds NUL-separated arguments, so the text before the first NUL is the process
        // name.
        File("/proc/self/cmdline").readText().substringBefore('\u0000').trim()
            .takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    /** 兜底：遍历 ActivityManager 拿当前 pid 的进程名 */
    private fun processNameFromActivityManager(): String? {
        return try {
            val am = AppInfo.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return null
            val pid = Process.myPid()
            am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}
