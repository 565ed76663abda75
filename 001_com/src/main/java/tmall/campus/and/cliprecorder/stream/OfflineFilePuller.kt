/*
 * Pulls one recorded file from the clip device over BLE in consecutive byte windows, hands each
 * payload to the caller and suspends until a single PullResult is reached. pull stores the request
 * and starts a private BLE thread; doStart either begins requesting windows or waits paused while
 * realtime recording holds the shared sync channel. Notifications from UteClipManager are posted
 * back onto that thread, where onWindowDone checks each reply against the current window, writes
 * the data and requests the next window. A resend watchdog, a pause watchdog, stall and retry
 * counters and the disconnect observer all end in settle. settle and cleanup share one atomic
 * flag, so exactly one of them releases listeners, timers, the channel lease and the continuation.
 */
package tmall.campus.and.cliprecorder.stream

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.yc.nadalsdk.bean.Notify
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.ClipSyncChannel
import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.ble.BleThread

/**
 * 离线文件拉取。
 *
 * 按窗口向设备请求同步数据;实时录音占用同步通道时让位挂起(超过 pauseTimeoutMs 放弃),
 * 通道空出后从 position 续拉。
 */
class OfflineFilePuller : ClipSyncChannel.OfflineLeaseHolder {

    /** 拉取结束结果。 */
    sealed interface PullResult {
        /** 拉取完成。 */
        data object Success : PullResult

        /** 设备端文件不存在。 */
        data object NotExist : PullResult

        /** 拉取过程中失败(BLE 断连、写入失败、设备 abort、卡死熔断等)。 */
        data class Failed(val reason: String) : PullResult

        /** 被实时录音占用通道超时。 */
        data object Preempted : PullResult
    }

    /**
     * Thread that runs every state change and both timers, so the mutable fields below are only
     * changed from here or before it starts.
     */
    private val bleThread = BleThread()
    /**
     * Only ever set to true, by settle or cleanup; after one pull ends, every guarded path of this
     * instance returns early.
     */
    private val settled = AtomicBoolean(false)

    /**
     * Resend delay per window, 5000 ms by default; with maxRetry 3 a silent device fails after
     * four timeouts, about 20 s.
     */
    private val syncTimeoutMs =
        ConfigUtils.readIntConfig("clip_recorder_sync_timeout_ms", 5000).toLong()
    private val maxRetry =
        ConfigUtils.readIntConfig("clip_recorder_sync_max_retry", 3)
    /**
     * Default is 2 * 60 * 60 * 1000 = 7,200,000 ms, the longest wait while paused before settling
     * Preempted.
     */
    private val pauseTimeoutMs =
        ConfigUtils.readIntConfig("clip_recorder_pause_timeout_ms", 2 * 60 * 60 * 1000).toLong()
    /** 是否严格校验总量(默认开启,可通过配置中心关闭)。 */
    private val strictSize =
        ConfigUtils.readBoolConfig("clip_recorder_offline_strict_size", true)
    /** 每窗拉取字节(默认 64KB,配置中心可调)。 */
    private val windowSize =
        ConfigUtils.readIntConfig("clip_recorder_offline_window_kb", 64)
            .coerceIn(4, 512) * 1024L

    private var sessionId: String = ""
    private var fileSize: Long = 0L
    private var fileType: Int = 1

    private var onData: ((ByteArray) -> Unit)? = null
    private var onProgress: ((Long, Long) -> Unit)? = null
    private var continuation: CancellableContinuation<PullResult>? = null

    /**
     * Device offset that the next window starts from; it only advances to a reply's position and
     * is not a count of bytes written.
     */
    private var position: Long = 0L
    /**
     * Bytes actually passed to onData; settleAtEof compares this with fileSize, not position.
     */
    private var receivedBytes: Long = 0L

    /** 当前请求窗口。 */
    private var curStart: Long = 0L
    /**
     * Window bounds kept so that a timeout can resend the same window and onWindowDone can reject
     * replies outside it.
     */
    private var curEnd: Long = 0L

    private var retryCount = 0
    /**
     * Consecutive empty replies at curStart; reset to zero by any reply that moves forward.
     */
    private var stallRounds = 0
    /**
     * Replies whose position moved further than their payload covered; only logged and reported.
     */
    private var gapWindowCount = 0
    /** 已发出通道重置,下一条中止通知视为其应答。 */
    @Volatile private var resettingSync = false

    private var watchdogRunnable: Runnable? = null
    private var pauseWatchdogRunnable: Runnable? = null

    /**
     * Written directly by onYield and onResume, outside the BLE thread, hence volatile.
     */
    @Volatile private var paused = false

    /** 命令失败次数,汇总上报用。 */
    private var cmdFailCount = 0
    /** 应答状态异常次数,汇总上报用。 */
    private var ackAbnormalCount = 0
    /** 过期窗口通知次数,汇总上报用。 */
    private var staleWindowCount = 0
    /** 是否已上报首窗请求(只报一次)。 */
    private var firstWindowReported = false

    /**
     * Held as fields so the same function instances are passed to register and unregister.
     */
    private val notifyHandler: (Notify) -> Unit = { handleNotify(it) }
    private val connectStateObserver: (Int) -> Unit = { onConnectStateChanged(it) }

    /**
     * 拉取 [sessionId] 的离线文件。
     *
     * [onData] 与 [onProgress] 在 BLE 线程回调。
     */
    suspend fun pull(
        sessionId: String,
        fileSize: Long,
        fileType: Int,
        onData: (ByteArray) -> Unit,
        onProgress: (Long, Long) -> Unit = { _, _ -> }
    ): PullResult {
        // Rejected before any state is stored or the thread is started.
        if (sessionId.isEmpty()) return PullResult.Failed("empty sessionId")
        if (fileSize <= 0L) return PullResult.Failed("invalid fileSize=$fileSize")
        this.sessionId = sessionId
        this.fileSize = fileSize
        this.fileType = fileType
        this.onData = onData
        this.onProgress = onProgress
        // The result arrives only through settle; cancelling the coroutine runs cleanup instead,
        // and nothing resumes it.
        return suspendCancellableCoroutine { cont ->
            continuation = cont
            cont.invokeOnCancellation {
                cleanup()
            }
            bleThread.start()
            // All later work runs on the BLE thread, and the suspend call returns when settle
            // resumes the continuation.
            bleThread.post { doStart() }
        }
    }

    private fun doStart() {
        if (settled.get()) return
        val connection = UteClipManager.connection
        if (connection == null) {
            // Settling here quits the thread before any listener or lease exists.
            settle(PullResult.Failed("connection null"))
            return
        }
        position = 0L
        // Registering as holder before the realtime check lets the channel call onResume or
        // onYield on this instance.
        ClipSyncChannel.setOfflineHolder(this)

        // 实时录音正占用通道:先挂起,等通道空出后由 onResume 续拉
        if (ClipSyncChannel.isRealtimeHolding()) {
            // No listeners are attached while waiting; onResume attaches them when it takes over
            // the channel.
            paused = true
            armPauseWatchdog()
            Logger.d(Tag, "pull deferred: realtime holding channel, sessionId=$sessionId")
            return
        }

        // The reset comes first so that its abort notification is already expected when listeners
        // start receiving.
        takeOverSyncChannel()
        attachListeners()
        requestNextWindow()
    }

    private fun attachListeners() {
        val m = UteClipManager
        m.registerNotifyHandler(notifyHandler)
        m.registerConnectStateObserver(connectStateObserver)
    }

    private fun detachListeners() {
        val m = UteClipManager
        m.unregisterNotifyHandler(notifyHandler)
        m.unregisterConnectStateObserver(connectStateObserver)
    }

    /** 请求下一窗口;若 position ≥ fileSize 直接结算。暂停时跳过。 */
    private fun requestNextWindow() {
        // A pause or a finished pull stops the window chain here; onResume restarts it from
        // position.
        if (settled.get() || paused) return
        if (position >= fileSize) {
            settleAtEof()
            return
        }
        val start = position
        // Example: fileSize 100,000, window 65,536, position 65,536 gives end = min(131,072,
        // 100,000) = 100,000.
        val end = min(start + windowSize, fileSize)
        if (start >= end) {
            settleAtEof()
            return
        }
        curStart = start
        curEnd = end
        if (!firstWindowReported) {
            firstWindowReported = true
            ClipLogger.report("offline", "离线文件拉取-首窗请求",
                "sessionId=$sessionId", "fileSize=$fileSize", "windowSize=$windowSize")
        }
        // A false return means settle already ran; otherwise the watchdog is armed even when the
        // command failed, so a failed send is resent.
        if (!sendSyncCmd(start, end)) return
        armWatchdog()
    }

    /**
     * 发出拉取指定窗口的命令。
     *
     * @return true 表示可以继续推进;false 表示调用方应直接返回(已 settle)
     */
    private fun sendSyncCmd(start: Long, end: Long): Boolean {
        val conn = UteClipManager.connection
        if (conn == null) {
            settle(PullResult.Failed("connection null"))
            return false
        }
        val req = RequestSyncAudioRecordFileInfo()
        req.sessionId = sessionId
        req.start = start
        req.end = end
        // Marks the request as offline, distinguishing it from realtime sync.
        req.isRealSync = false
        req.fileType = fileType
        // A thrown exception is turned into a null response and follows the same failure path as
        // an unsuccessful one.
        val r = runCatching { conn.syncAudioRecordFile(req) }
        r.exceptionOrNull()?.let {
            Logger.e(Tag, "syncAudioRecordFile error: ${it.message}")
        }
        val resp = r.getOrNull()
        if (resp != null && resp.isSuccess) {
            // fileStatus 2 ends the pull as NotExist; 0 or a missing status continues; any other
            // value is counted and the pull still continues.
            val status = resp.data?.fileStatus
            when (status) {
                2 -> {
                    Logger.w(Tag, "record file not exist on device: sessionId=$sessionId")
                    ClipLogger.reportWarn("offline", "离线文件拉取-文件不存在",
                        "sessionId=$sessionId")
                    settle(PullResult.NotExist)
                    return false
                }
                0 -> Unit
                null -> Unit
                else -> {
                    Logger.w(Tag, "sync ack abnormal: sessionId=$sessionId status=$status")
                    ackAbnormalCount++
                    if (ackAbnormalCount == 1) {
                        ClipLogger.reportWarn("offline", "离线文件拉取-应答异常",
                            "sessionId=$sessionId", "status=$status")
                    }
                }
            }
            return true
        }
        // 调用本身失败,不放弃,走 watchdog 重拉路径
        Logger.w(Tag, "sync cmd failed: sessionId=$sessionId start=$start errorCode=${resp?.errorCode}")
        cmdFailCount++
        if (cmdFailCount == 1) {
            ClipLogger.reportError("offline", "离线文件拉取-命令失败",
                "sessionId=$sessionId", "start=$start",
                "errorCode=${resp?.errorCode}")
        }
        // Returns true on failure too, leaving recovery to onSyncTimeout, which resends up to
        // maxRetry times.
        return true
    }

    private fun handleNotify(notify: Notify) {
        // Runs on the notifier's thread, so data is handed to the BLE thread instead of being
        // processed here.
        if (settled.get()) return
        when (notify.type) {
            // Only notifications of this type that carry SyncAudioDataInfo are used; others are
            // ignored.
            670 -> {
                val info = notify.data as? SyncAudioDataInfo ?: return
                bleThread.post { onWindowDone(info) }
            }
            671 -> {
                // 接管通道时的重置会引来一条中止通知,消费掉不进业务分支
                if (resettingSync) {
                    resettingSync = false
                    Logger.d(Tag, "abort notify is ack of channel reset, position=$position")
                    return
                }
                Logger.w(Tag, "sync aborted at position=$position")
                ClipLogger.reportWarn("offline", "离线文件拉取-被中止",
                    "sessionId=$sessionId", "position=$position")
                // Any other abort ends the pull, posted so settle runs on the BLE thread.
                bleThread.post { settle(PullResult.Failed("device aborted sync")) }
            }
        }
    }

    /** 单窗口数据到达;严格对齐 [curStart, curEnd] 范围,其余视为过期 stale 丢弃。 */
    private fun onWindowDone(data: SyncAudioDataInfo) {
        if (settled.get()) return
        val pos = data.position
        val payload = data.syncAudioData
        val payloadSize = payload?.size ?: 0
        // 1)范围校验:必须在 [curStart, curEnd] 内,否则视为 stale 丢弃(防越过窗口边界脏写)
        if (pos > curEnd || pos < curStart || (pos == curStart && payloadSize > 0)) {
            // pos==curStart 且 payload非空:本窗回放首包不应出现;pos<curStart:回退;pos>curEnd:越界
            staleWindowCount++
            Logger.w(Tag, "stale window pos=$pos payload=$payloadSize out of range ($curStart,$curEnd], drop")
            // Dropped replies leave the watchdog armed, so a window answered only with stale data
            // is still resent.
            return
        }
        cancelWatchdog()
        // A valid window also clears any leftover reset flag, so a later real abort is not
        // swallowed as the reset's reply.
        resettingSync = false
        retryCount = 0

        // 2)pos == curStart:无进展,进入 stall 计数
        if (pos == curStart) {
            stallRounds++
            if (stallRounds >= 3) {
                Logger.e(Tag, "pull stalled at position=$position/$fileSize, give up")
                ClipLogger.reportError("offline", "离线文件拉取-卡死熔断",
                    "sessionId=$sessionId", "stallRounds=$stallRounds",
                    "position=$position/$fileSize")
                settle(PullResult.Failed("stalled at $position/$fileSize"))
                return
            }
            Logger.w(Tag, "no progress at position=$position, round=$stallRounds")
            requestNextWindow()
            return
        }
        stallRounds = 0

        // 3)写入数据(失败则 settle)
        if (payload != null && payloadSize > 0) {
            // A callback exception ends the pull as Failed, and position is left unchanged.
            val writeResult = runCatching { onData?.invoke(payload) }
            writeResult.exceptionOrNull()?.let {
                Logger.e(Tag, "write data error: ${it.message}")
                ClipLogger.reportError("offline", "离线文件拉取-写入失败",
                    "sessionId=$sessionId", "position=$position", "error=${it.message ?: ""}")
                settle(PullResult.Failed("write failed: ${it.message}"))
                return
            }
            receivedBytes += payloadSize
        }

        // 4)位置跳变仅计数,不 settle
        if (pos - curStart > payloadSize) {
            gapWindowCount++
            Logger.w(Tag, "position gap: curStart=$curStart pos=$pos payload=$payloadSize")
        }
        position = pos
        val cb = onProgress
        // Progress is capped at fileSize in case the device reports a position past the end.
        cb?.invoke(min(pos, fileSize), fileSize)
        requestNextWindow()
    }

    /** 监听 BLE 连接状态,断连时以 Failed 结算。 */
    private fun onConnectStateChanged(state: Int) {
        // Only state 0 is treated as a disconnect; every other state is ignored.
        if (state != 0) return
        if (settled.get()) return
        Logger.w(Tag, "ble disconnected while pulling at position=$position")
        ClipLogger.reportError("offline", "离线文件拉取-中途断连",
            "sessionId=$sessionId", "position=$position")
        bleThread.post { settle(PullResult.Failed("ble disconnected")) }
    }

    override fun onYield() {
        if (settled.get() || paused) return
        paused = true
        // Listeners are removed at once so that notifications produced during realtime sync are
        // not handled as this pull's replies.
        detachListeners()
        Logger.d(Tag, "yield channel at position=$position/$fileSize, sessionId=$sessionId")
        ClipLogger.report("offline", "离线文件拉取-让位实时",
            "sessionId=$sessionId", "position=$position")
        // The resend timer is swapped for the pause timer on the BLE thread, where both timers are
        // managed.
        bleThread.post {
            cancelWatchdog()
            armPauseWatchdog()
        }
    }

    override fun onResume() {
        if (settled.get()) return
        if (!paused) return
        paused = false
        Logger.d(Tag, "resume channel at position=$position/$fileSize, sessionId=$sessionId")
        ClipLogger.report("offline", "离线文件拉取-让位恢复",
            "sessionId=$sessionId", "position=$position")
        bleThread.post {
            cancelPauseWatchdog()
            // The transfer resumes from the saved position with a fresh channel reset and a fresh
            // first-window watchdog.
            takeOverSyncChannel()
            attachListeners()
            requestNextWindow()
        }
    }

    /**
     * 接管同步通道:调用 SDK stopSyncRecordFile 重置设备端同步状态,
     * 并标记随后到达的中止通知为本次重置的应答。
     */
    private fun takeOverSyncChannel() {
        resettingSync = true
        // An exception from the stop call is logged as reset=false, and resettingSync stays set
        // either way.
        val resetResult = runCatching { UteClipManager.stopSyncRecordFile() }.getOrDefault(false)
        Logger.d(Tag, "take over sync channel, reset=$resetResult, sessionId=$sessionId")
    }

    private fun armWatchdog() {
        // Cancelling first keeps at most one resend timer pending.
        cancelWatchdog()
        watchdogRunnable = bleThread.postDelayed(syncTimeoutMs) { onSyncTimeout() }
    }

    private fun cancelWatchdog() {
        bleThread.removeCallback(watchdogRunnable)
        watchdogRunnable = null
    }

    private fun armPauseWatchdog() {
        cancelPauseWatchdog()
        pauseWatchdogRunnable = bleThread.postDelayed(pauseTimeoutMs) { onPauseTimeout() }
    }

    private fun cancelPauseWatchdog() {
        bleThread.removeCallback(pauseWatchdogRunnable)
        pauseWatchdogRunnable = null
    }

    /** 抢占时间超过上限:settle Preempted。 */
    private fun onPauseTimeout() {
        // Ignored if onResume already cleared paused before this timer ran.
        if (settled.get() || !paused) return
        Logger.w(Tag, "pull preempted too long at position=$position/$fileSize, give up")
        ClipLogger.reportWarn("offline", "离线文件拉取-被抢占超时",
            "sessionId=$sessionId", "position=$position/$fileSize")
        settle(PullResult.Preempted)
    }

    /** watchdog 触发:重发当前窗口;超 maxRetry 即 settle Failed。 */
    private fun onSyncTimeout() {
        if (settled.get() || paused) return
        retryCount++
        if (retryCount > maxRetry) {
            Logger.e(Tag, "pull timeout, exceed max retry=$maxRetry at start=$curStart")
            ClipLogger.reportError("offline", "离线文件拉取-超重试",
                "sessionId=$sessionId", "maxRetry=$maxRetry", "start=$curStart")
            settle(PullResult.Failed("sync timeout after $maxRetry retries"))
            return
        }
        Logger.w(Tag, "pull timeout, resend start=$curStart attempt=$retryCount")
        // A failed send still re-arms the watchdog, so failed sends also consume retries.
        if (!sendSyncCmd(curStart, curEnd)) return
        armWatchdog()
    }

    /** 推进到 EOF;字节不足时按 strictSize 分流:严格则 Failed,否则仍按 Success 结算。 */
    private fun settleAtEof() {
        // Example: fileSize 100,000 and 98,000 received gives missing 2,000, which is Failed when
        // strictSize is on and Success when it is off.
        if (receivedBytes >= fileSize) {
            settle(PullResult.Success)
            return
        }
        val missing = fileSize - receivedBytes
        Logger.w(Tag, "pull incomplete: received=${receivedBytes}/${fileSize} " +
            "missing=$missing gapWindows=$gapWindowCount strict=$strictSize")
        if (strictSize) {
            ClipLogger.reportError("offline", "离线文件拉取-字节缺口",
                "sessionId=$sessionId", "received=$receivedBytes/$fileSize",
                "missing=$missing", "gapWindows=$gapWindowCount", "strict=$strictSize")
            settle(PullResult.Failed("incomplete: received=${receivedBytes}/${fileSize}"))
        } else {
            ClipLogger.reportWarn("offline", "离线文件拉取-字节缺口",
                "sessionId=$sessionId", "received=$receivedBytes/$fileSize",
                "missing=$missing", "gapWindows=$gapWindowCount", "strict=$strictSize")
            settle(PullResult.Success)
        }
    }

    private fun settle(result: PullResult) {
        // Whichever of settle or cleanup runs first wins; the other returns immediately.
        if (!settled.compareAndSet(false, true)) return
        // Released before the continuation is resumed, so the device-side sync is stopped first
        // unless realtime now holds the channel.
        releaseOnWorker()
        Logger.d(Tag, "pull settled: sessionId=$sessionId position=$position/$fileSize " +
            "received=$receivedBytes result=$result")
        // Only one command failure or one abnormal ack was already reported individually, so the
        // summary is sent only when they repeat or when gaps occurred.
        if (cmdFailCount > 1 || ackAbnormalCount > 1 || gapWindowCount > 0) {
            ClipLogger.reportWarn("offline", "离线文件拉取-窗口异常汇总",
                "sessionId=$sessionId", "cmdFailCount=$cmdFailCount",
                "ackAbnormalCount=$ackAbnormalCount", "staleWindows=$staleWindowCount",
                "gapWindows=$gapWindowCount", "position=$position/$fileSize",
                "received=$receivedBytes")
        }
        val cont = continuation
        continuation = null
        onData = null
        onProgress = null
        // The isActive check skips resuming a continuation whose coroutine is no longer active.
        if (cont != null && cont.isActive) cont.resume(result)
        bleThread.quit()
    }

    /** 协程被取消时调用,不 resume,只释放资源。 */
    private fun cleanup() {
        // Runs on the cancelling thread, so only flag and reference cleanup happens here; the
        // listeners and the holder are released on the worker thread, after a start already
        // running there, and the timers and the device reset are posted with them.
        if (!settled.compareAndSet(false, true)) return
        continuation = null
        onData = null
        onProgress = null
        Logger.d(Tag, "pull cancelled: sessionId=$sessionId position=$position/$fileSize")
        bleThread.post {
            releaseOnWorker()
            bleThread.quit()
        }
    }

    /** The timers, the listeners, the holder and the device-side sync, released on the worker thread. */
    private fun releaseOnWorker() {
        cancelWatchdog()
        cancelPauseWatchdog()
        detachListeners()
        ClipSyncChannel.clearOfflineHolder(this)
        resetSyncStateIfOwned()
    }

    /**
     * 结算或取消时调用。通道已被实时录音持有时不 stop,
     * 避免停掉实时录音正在使用的同步。
     */
    private fun resetSyncStateIfOwned() {
        // A stop here would end the sync that realtime recording is using.
        if (ClipSyncChannel.isRealtimeHolding()) {
            Logger.d(Tag, "skip sync state reset: channel owned by realtime")
            return
        }
        // Exceptions are ignored because the pull is already finished.
        runCatching { UteClipManager.stopSyncRecordFile() }
    }

    companion object {
        private const val Tag = "ClipOfflinePuller"
    }
}
