/*
 * Turns on the Motu crash reporter at launch. Its configuration enables debug output, dumps of the
 * system, radio and event logs and of all threads, and ANR capture limited to the main thread.
 * Deduplication and main-looper sampling are turned off.
 */
package com.tmall.campus.launcher.job

import android.util.Log
import com.alibaba.motu.crashreporter.MotuCrashReporter
import com.alibaba.motu.crashreporter.ReporterConfigure
import com.alibaba.motu.watch.MotuWatch
import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = true,
    name = "crash",
    priority = 2,
    procNamePattern = "[a-zA-Z.]+"
)
class CrashReporterInitJob : Runnable {
    override fun run() {
        // 获取自定义配置
        val configure = ReporterConfigure()
        configure.setEnableDebug(true)
        configure.setEnableDumpSysLog(true)
        configure.setEnableDumpRadioLog(true)
        configure.setEnableDumpEventsLog(true)
        configure.setEnableCatchANRException(true)
        configure.setEnableANRMainThreadOnly(true)
        configure.setEnableDumpAllThread(true)
        configure.enableDeduplication = false
        configure.isCloseMainLooperSampling = true
        // Main-looper sampling is closed both through the configure flag and directly on the
        // MotuWatch instance.
        MotuWatch.getInstance().closeMainLooperSampling()
        val key = AppInfo.appKey
        Log.d("CrashReporterInitJob", "run: $key")
        val motuCrashReporter: MotuCrashReporter = MotuCrashReporter.getInstance()
        // The app key is passed as its own argument and also, with an @android suffix, as the
        // identifier after the context, together with the app version and TTID.
        motuCrashReporter.enable(
            AppInfo.getAppContext(),
            "$key@android",
            key, AppInfo.appVersionName,
            AppInfo.getTTID(),
            null,
            configure
        )
    }
}
