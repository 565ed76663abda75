/*
 * Sets up logging at startup. It refreshes the source TTID, registers the network-state receiver,
 * then initialises Logger and the TLog library with its diagnostics.
 */
package com.tmall.campus.launcher.job

import com.taobao.android.tlog.message.TLogRealtimeMessenger
import com.taobao.android.tlog.uploader.TLogUploader
import com.taobao.tao.log.LogLevel
import com.taobao.tao.log.TLogInitializer
import com.taobao.tlog.adapter.TLogDataStatistics
import com.taobao.tlog.adapter.TLogDiagnose
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.NetworkReceiver
import com.tmall.campus.utils.SourceTTID
import com.tmall.ighw.wireless.task.annotations.Task
import com.ut.device.UTDevice
import java.util.UUID

@Task(
    name = "logger",
    procNamePattern = "[a-zA-Z.]+(:channel)?",
    keyJob = true,
    priority = 0
)
class LoggerInitJob : Runnable {

    override fun run() {
        SourceTTID.updateSourceTTID()

        //注册网络状态广播接收器
        NetworkReceiver.register(AppInfo.getAppContext())

        Logger.init(AppInfo.getAppContext())

        initTLog()
    }

    fun initTLog() {
        val pkgName = AppInfo.getApplication().packageName
        val key = AppInfo.getAppKey()
        val version = AppInfo.getAppVersionName()
        TLogInitializer.getInstance()
            .builder(AppInfo.getAppContext(), LogLevel.E, "logs", pkgName, key, version)
            .setApplication(AppInfo.getApplication())
            .setSecurityKey(getRandomSecret())
            .setUtdid(UTDevice.getUtdid(AppInfo.getAppContext()))
            .setTLogStatistics(TLogDataStatistics(AppInfo.getAppContext()))
            .setRealTimeMessageSender(TLogRealtimeMessenger())
            .setLogUploader(TLogUploader())
            .setAppId("${key}@android")
            .init()

        TLogDiagnose.init()
    }

    /**
     * Maps 0 to 4 onto ALL, D, I, W and E; any other value, such as 7 or -1, gives N.
     */
    fun getLogLevel(level: Int): LogLevel {
        when (level) {
            0 -> return LogLevel.ALL
            1 -> return LogLevel.D
            2 -> return LogLevel.I
            3 -> return LogLevel.W
            4 -> return LogLevel.E
            else -> {}
        }
        return LogLevel.N
    }

    /**
     * Removing the four hyphens from a random UUID's 36 characters leaves 32 hex characters.
     */
    fun getRandomSecret(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }
}
