/*
 * Sends structured log records to an Aliyun Log Service producer client. Each level method names
 * its level and passes the call to addLog, which queues it on one background thread. On that
 * thread, upload builds a record of app, device, memory, session and caller fields and adds it to
 * the client. The client is created lazily on the first upload. Because every upload runs on that
 * one thread, client creation, the shared date formatter and record order all follow submission
 * order.
 */
package com.tmall.campus.logger

import android.annotation.SuppressLint
import android.os.Process
import android.util.Log
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerException
import com.aliyun.sls.android.producer.LogProducerResult
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.NetworkReceiver
import com.tmall.campus.utils.SourceTTID
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object SLSLog : ILog {

    private const val TAG = "SLSLog"
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"

    const val KEY_ENDPOINT = "sls_endpoint"
    const val KEY_PROJECT = "sls_project"
    const val KEY_LOG_STORE = "sls_logstore"
    const val KEY_AK = "sls_ak"
    const val KEY_SK = "sls_sk"

    /**
     * Shared formatter; only formatTime uses it, and formatTime is only called from upload on the
     * executor thread.
     */
    private val formatter = SimpleDateFormat(PATTERN, Locale.CHINA)
    /**
     * One worker thread, so queued uploads run one at a time in the order the level methods were
     * called.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Turns true on the first upload and never back, so createLogClient is attempted at most once
     * per process.
     */
    private val isPrepared = AtomicBoolean(false)
    private lateinit var logClient: LogProducerClient

    /**
     * The level methods differ only in the level string written to the record's "level" field.
     */
    override fun debug(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) =
            addLog(module, point, eventId, isSuccess, "debug", *args)

    override fun error(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) =
            addLog(module, point, eventId, isSuccess, "error", *args)

    override fun warn(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) =
            addLog(module, point, eventId, isSuccess, "warn", *args)

    override fun verbose(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) =
            addLog(module, point, eventId, isSuccess, "verbose", *args)

    override fun info(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) =
            addLog(module, point, eventId, isSuccess, "info", *args)

    /**
     * compareAndSet lets exactly one caller flip the flag and build the client; every later call
     * skips it.
     */
    private fun ensureEnvPrepared() {
        if (isPrepared.compareAndSet(false, true)) createLogClient()
    }

    private fun createLogClient() {
        try {
            // The five settings are looked up through the KEY_ constants above and passed
            // unchanged to LogProducerConfig.
            val endpoint = AppInfo.getExtraData(KEY_ENDPOINT)
            val project = AppInfo.getExtraData(KEY_PROJECT)
            val logStore = AppInfo.getExtraData(KEY_LOG_STORE)
            val accessKeyId = AppInfo.getExtraData(KEY_AK)
            val accessKeySecret = AppInfo.getExtraData(KEY_SK)
            val context = AppInfo.getAppContext()
            // Persistence settings: records go to log.dat under the app's files directory, with
            // limits of 10 files, 1024*1024 = 1,048,576 for file size and 64*1024 = 65,536 for log
            // count.
            val config = LogProducerConfig(context, endpoint, project, logStore, accessKeyId, accessKeySecret).apply {
                setPersistent(1)
                setPersistentFilePath(context.filesDir.toString() + "/log.dat")
                setPersistentForceFlush(1)
                setPersistentMaxFileCount(10)
                setPersistentMaxFileSize(1024 * 1024)
                setPersistentMaxLogCount(64 * 1024)
            }
            // The callback reports each send result at debug level: the decoded result code,
            // request id, error message and the two byte counts.
            logClient = LogProducerClient(config) { resultCode: Int, reqId, errorMessage, logBytes, compressedBytes ->
                Log.d(TAG, String.format("%s %s %s %s %s",
                        LogProducerResult.fromInt(resultCode),
                        reqId,
                        errorMessage,
                        logBytes,
                        compressedBytes
                ))
            }
        } catch (exception: LogProducerException) {
            // Only LogProducerException is caught here; the failure is printed and logged under
            // TAG.
            exception.printStackTrace()
            Log.e(TAG, "init sls log store failed: ${exception.message}")
        }
    }

    /**
     * Returns at once; the vararg array is captured, and upload runs later on the executor thread.
     */
    private fun addLog(modulename: String, subpoint: String, eventId: Int, result: Boolean, level: String, vararg args: String) {
        executor.execute { upload(modulename, subpoint, eventId, result, level, args) }
    }

    @SuppressLint("MissingPermission")
    private fun upload(
        modulename: String,
        subpoint: String,
        eventId: Int,
        result: Boolean,
        level: String,
        args: Array<out String>
    ) {
        // Runs on the executor thread, so the first record also pays for building the client.
        ensureEnvPrepared()
        // One timestamp feeds both the raw "timestamp" field and the formatted "date" field, so
        // the two agree.
        val timestamp = System.currentTimeMillis()
        val log = com.aliyun.sls.android.producer.Log().apply {
            putContent("appname", LogGlobalData.appName)
            putContent("timestamp", timestamp.toString())
            putContent("pid", Process.myPid().toString())
            putContent("tid", Process.myTid().toString())
            putContent("devicemodel", LogGlobalData.deviceModel)
            putContent("utdid", LogGlobalData.utdid)
            putContent("os", "Android")
            putContent("osversion", LogGlobalData.osVersion)
            putContent("romversion", LogGlobalData.romVersion)
            putContent("appname", LogGlobalData.appName)
            putContent("appversion", LogGlobalData.appVersion)
            putContent("buildTime", LogGlobalData.apkBuildTime)
            putContent("ttid", LogGlobalData.ttid)
            // Booleans are written as "T" or "F", here and for "debug" below.
            putContent("result", if (result) "T" else "F")
            putContent("date", timestamp.formatTime())
            putContent("level", level)
            putContent("traceid", Constants.TRACE_ID)
            // AppLifecycle values are read when the record is built, not when the level method was
            // called.
            putContent("foreground", AppLifecycle.isForeground().toString())
            putContent("switchtimes", AppLifecycle.switchTimes().toString())
            putContent("brand", LogGlobalData.deviceBrand)
            putContent("debug", if (AppInfo.isDebug) "T" else "F")
            putContent("sourcettid", SourceTTID.getSourceTTID())
            putContent("ram", LogGlobalData.ram)
            putContent("storage", LogGlobalData.storage)
            putContent("freestorage", LogGlobalData.freeStorage)
            putContent("network", NetworkReceiver.getNetworkType())
            // Used memory is total minus free heap. For example, 64 MiB used of a 256 MiB max
            // gives "64MB", "0.25" and "256MB". Integer division truncates, so 67,108,863 bytes
            // shows as "63MB".
            val maxMemory = Runtime.getRuntime().maxMemory()
            val restMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
            val memCurrent = "${restMemory / 1024 / 1024}MB"
            val memRatio = "${restMemory * 1.0f / maxMemory}"
            val memMax = "${maxMemory / 1024 / 1024}MB"

            putContent("usedmem", memCurrent)
            putContent("memratio", memRatio)
            putContent("maxmem", memMax)

            // These three fields are added only when set; null values are left out of the record.
            LogGlobalData.nickname?.let { putContent("nickname", it) }
            LogGlobalData.userid?.let { putContent("userid", it) }
            LogGlobalData.phone?.let { putContent("phone", it) }
            putContent("module", modulename)
            putContent("subpoint", subpoint)
            putContent("eventid", eventId.toString())

            // Caller arguments become arg1, arg2, ... in order; ("a", "b") yields arg1=a and
            // arg2=b.
            args.forEachIndexed { index, arg ->
                putContent("arg${index + 1}", arg)
            }
        }
        logClient.addLog(log)
    }

    /**
     * Formats epoch milliseconds with PATTERN; any exception yields null instead of propagating.
     */
    private fun Long.formatTime(): String? {
        return try {
            formatter.format(Date(this))
        } catch (e: Exception) {
            null
        }
    }
}
