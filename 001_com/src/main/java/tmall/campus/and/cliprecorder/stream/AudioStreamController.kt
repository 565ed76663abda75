/*
 * Runs a live pull of audio from a clip recorder over BLE and hands each chunk to an uploader.
 * start or startFromDevice posts the setup to bleThread, which registers listeners, opens the
 * uploader, starts the upload worker and requests the first window with syncRange. Each data
 * notification is range-checked and put into queue, and advanceAfter then requests the next
 * window, while a watchdog resends the current window when nothing arrives. doStop either switches
 * to OFFLINE to pull the rest of the device file or finishes. finishStreaming runs once, guarded
 * by finished, and is always the last step.
 */
package tmall.campus.and.cliprecorder.stream

import android.os.SystemClock
import android.util.Log
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.ClipRecorderCapability
import com.yc.nadalsdk.bean.Notify
import com.yc.nadalsdk.bean.recorder.AudioRecordInfo
import com.yc.nadalsdk.bean.recorder.AudioRecordStopInfo
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo
import java.util.concurrent.atomic.AtomicBoolean
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.ClipReconnectConfig
import tmall.campus.and.cliprecorder.ClipSyncChannel
import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.ble.BleThread
import tmall.campus.and.cliprecorder.upload.CloseReason
import tmall.campus.and.cliprecorder.upload.VoiceStreamUploader

/**
 * 录音实时同传控制器：在 [bleThread] 上下发 sync 命令、处理设备通知，
 * 并把收到的音频分片交给上传线程发送。
 */
class AudioStreamController(
    val uploader: VoiceStreamUploader,
    val callback: Callback,
) {

    /**
     * Called from bleThread handlers. onError is followed by onStreamingStopped on the timeout,
     * refusal and reconnect paths, but failStart calls only onError.
     */
    interface Callback {
        fun onStreamingStarted()

        fun onStreamingStopped(result: ClipRecorderCapability.SessionEndResult)

        fun onError(code: Int, message: String)
    }

    /**
     * An instance is single use: start and startFromDevice return unless the phase is IDLE, and
     * nothing moves the phase out of FINISHED.
     */
    enum class Phase { IDLE, REALTIME, OFFLINE, FINISHED }

    val bleThread = BleThread()
    /**
     * Filled by enqueue from notification callbacks and drained by the upload worker; when it is
     * full, scheduleSyncRange holds back the next request.
     */
    internal val queue = VoiceChunkQueue()
    /**
     * Holds the session id, the last accepted position and the per-session counters that feed the
     * end summary and buildEndResult.
     */
    internal val session = VoiceSessionState()

    /** 单次 sync 命令等待数据的超时时间。 */
    val syncTimeoutMs =
        ConfigUtils.readIntConfig("clip_recorder_sync_timeout_ms", 5000).toLong()

    /** 离线补传阶段超时重发的上限次数。 */
    val offlineMaxRetry =
        ConfigUtils.readIntConfig("clip_recorder_offline_sync_max_retry", 0)

    /** 实时阶段无新音频超过该时长则放弃。 */
    val stallBudgetMs =
        ConfigUtils.readIntConfig("clip_recorder_stall_budget_ms", 180_000).toLong()

    /**
     * Read from notification callbacks, the upload worker loop and public callers, so writes on
     * bleThread must be visible to them.
     */
    @Volatile
    var phase: Phase = Phase.IDLE

    /**
     * compareAndSet in finishStreaming lets only the first of several posted finish paths run;
     * handleNotify drops every notification once this is set.
     */
    val finished = AtomicBoolean(false)
    /**
     * Set by doStop just before stopSyncAudioRecordFile, so an abort notification that follows is
     * taken as the stop's acknowledgement rather than an error; nothing clears it.
     */
    @Volatile var stoppingSync = false
    /**
     * Set by takeOverSyncChannel and cleared by the first in-range data notification or the first
     * abort notification, whichever comes first.
     */
    @Volatile var resettingSync = false

    /**
     * Consecutive watchdog resends since the last chunk. Reaching 1 marks a stall start;
     * advanceAfter, resumeUpload, onBleBack, clock-freeze recovery and continueOfflineTail set it
     * back to 0.
     */
    var retryCount = 0

    /** 实时链路断连后等待重连期间置位。 */
    var awaitingReconnect = false

    /**
     * Only used in the start log entry.
     */
    var deviceId: String? = null

    /** 最近一次有新音频（或恢复同步）的时间点，用于判断停顿是否超限。 */
    var dataAnchorAtMs = 0L

    /** watchdog 布置时的两种时钟，用于识别 CPU 休眠。 */
    var watchdogArmElapsedMs = 0L
    /**
     * Paired with watchdogArmElapsedMs; the two advance apart only while the CPU sleeps.
     */
    var watchdogArmUptimeMs = 0L
    /**
     * Handle returned by postDelayed, kept so cancelWatchdog can remove the pending timeout.
     */
    var watchdogRunnable: Runnable? = null

    /**
     * Exclusive lower bound of the window requested last; with curEnd it decides which positions
     * enqueue and handleNotify accept, and notification callbacks read it.
     */
    @Volatile var curStart: Long = 0L
    @Volatile var curEnd: Long = 0L

    /**
     * Remembered so watchdog resends and resyncFromCursor reuse the mode of the last request.
     */
    var curRealSync: Boolean = true

    var uploadWorker: Thread? = null

    /**
     * True in both pulling phases; IDLE and FINISHED make stop, onConnectStateChanged and
     * onSyncTimeout return early.
     */
    val isStreaming: Boolean
        get() = phase == Phase.REALTIME || phase == Phase.OFFLINE

    /**
     * This is the last accepted chunk position, not the uploaded byte count, which
     * session.totalBytes keeps.
     */
    val syncedBytes: Long get() = session.position

    /**
     * Held in a val so the same function instance is registered and later unregistered.
     */
    val notifyHandler: (Notify) -> Unit = { handleNotify(it) }

    /**
     * Held in a val for the same reason; status values are interpreted in onConnectStateChanged.
     */
    val connectStateObserver: (Int) -> Unit = { status -> onConnectStateChanged(status) }

    /** 录音域就绪时尝试恢复断连挂起的同传。 */
    val recordDomainObserver: (Boolean) -> Unit = { ready ->
        if (ready) bleThread.post { onBleBack() }
    }

    /**
     * Only records the device id and posts doStart; the phase stays IDLE until doStart succeeds.
     */
    fun start(deviceId: String?) {
        if (phase != Phase.IDLE) return
        this.deviceId = deviceId
        bleThread.start()
        bleThread.post { doStart() }
    }

    /**
     * Listeners are registered before the start command, so every failure after that point goes
     * through failStart, which unregisters them. Error code 1 means no connection; 3 means the
     * start command failed or returned an empty session id. The phase becomes REALTIME only after
     * a valid session id, and the uploader and worker must be running before the first window is
     * requested.
     */
    fun doStart() {
        resetTimeMarks()
        ClipLogger.report("record", "开始录音", "deviceId=${deviceId.orEmpty()}")
        val ble = UteClipManager.getConnection() ?: run {
            ClipLogger.reportError("record", "开始录音-UteBleConnection连接为空")
            return failStart(1, "connection null")
        }
        takeOverSyncChannel()
        session.reset()
        fileSize = 0L
        deviceFinalSize = 0L

        UteClipManager.registerNotifyHandler(notifyHandler)
        UteClipManager.registerConnectStateObserver(connectStateObserver)
        UteClipManager.registerRecordDomainObserver(recordDomainObserver)

        // An exception from the start command becomes null here and is reported as "start resp
        // failed".
        val startResp = runCatching { ble.appStartAudioRecord() }.getOrNull()
        val info = startResp?.data as? AudioRecordInfo
        val sessionId = info?.sessionId
        if (startResp == null || !startResp.isSuccess || sessionId.isNullOrEmpty()) {
            // A successful response without a session id is reported separately from a failed or
            // missing response.
            val reason = if (startResp != null && startResp.isSuccess) "empty session id" else "start resp failed"
            Log.d("ClipRecorder", "doStart: $reason   startResp=${startResp}  errorCode=${startResp?.errorCode}")
            ClipLogger.reportError("record", "开始录音-开启设备录音失败", "errorCode=${startResp?.errorCode}", "reason=$reason")
            return failStart(3, "start record failed")
        }
        session.sessionId = sessionId
        phase = Phase.REALTIME
        uploader.open()
        startUploadWorker()
        // The first window is (0, 1600], so only chunks with positions from 1 to 1600 are accepted
        // until advanceAfter moves it.
        syncRange(realSync = true, start = 0L, end = 1600L)
        callback.onStreamingStarted()
        ClipLogger.report("record", "开始录音-成功", "sessionId=$sessionId")
        // startCmdAtMs is wall-clock time set in resetTimeMarks, so this measures from setup to a
        // successful start.
        ClipLogger.reportTime("开始录音响应时长", sessionId, System.currentTimeMillis() - startCmdAtMs)
    }

    /** 设备端发起录音时接管进行中的会话。 */
    fun startFromDevice(sessionId: String?) {
        // Same single-use guard as start, but deviceId is left untouched.
        if (phase != Phase.IDLE) return
        deviceInitiated = true
        bleThread.start()
        bleThread.post { doStartFromDevice(sessionId) }
    }

    /**
     * Takes over a recording already running on the device: no start command is sent. The session
     * id comes from the argument when it is non-empty, otherwise from a device query. Listeners
     * are registered only after a session id is found, so the failStart calls before that
     * unregister handlers that were never added.
     */
    fun doStartFromDevice(indicatedSessionId: String?) {
        resetTimeMarks()
        ClipLogger.report("record", "设备发起-接管会话")
        UteClipManager.getConnection() ?: return failStart(1, "connection null")
        takeOverSyncChannel()
        val sessionId = indicatedSessionId?.takeIf { it.isNotEmpty() }
            ?: UteClipManager.queryOngoingRecordSessionId()
        if (sessionId.isNullOrEmpty()) {
            ClipLogger.reportError("record", "设备发起-无进行中会话")
            return failStart(3, "no ongoing session id")
        }

        session.reset()
        session.sessionId = sessionId
        fileSize = 0L
        deviceFinalSize = 0L
        paused = false
        phase = Phase.REALTIME
        UteClipManager.registerNotifyHandler(notifyHandler)
        UteClipManager.registerConnectStateObserver(connectStateObserver)
        UteClipManager.registerRecordDomainObserver(recordDomainObserver)
        uploader.open()
        startUploadWorker()
        syncRange(realSync = true, start = 0L, end = 1600L)
        callback.onStreamingStarted()
        ClipLogger.report("record", "设备发起-接管成功", "sessionId=$sessionId")
    }

    /**
     * Clears the per-session report flags, budgets and timing marks. startCmdAtMs,
     * streamStartAtMs, firstChunkAtMs and bleLostAtMs use wall-clock time. dataAnchorAtMs,
     * lastChunkAtMs and stallStartAtMs use elapsedRealtime, because sinceMs measures against that
     * clock.
     */
    fun resetTimeMarks() {
        val now = System.currentTimeMillis()
        startCmdAtMs = now
        streamStartAtMs = now
        firstChunkAtMs = 0L
        firstSyncReported = false
        bleLostAtMs = 0L
        uploadErrorReported = false
        lastChunkAtMs = 0L
        stallStartAtMs = 0L
        stallReportBudget = 10
        noConnReported = false
        cmdAnomalyReported = 0
        syncRepairCount = 0
        dataAnchorAtMs = SystemClock.elapsedRealtime()
        uploadBlockReported = false
    }

    /** 复位设备同步通道，由实时同传接管；随后到达的中止通知视为复位应答。 */
    fun takeOverSyncChannel() {
        // The flag is set before the stop call, so an abort notification that arrives while the
        // call is still running is already treated as the reset's acknowledgement.
        resettingSync = true
        val reset = UteClipManager.stopSyncRecordFile()
        Logger.d(TAG, "take over sync channel, reset=$reset")
        ClipLogger.report("channel", "通道-实时接管", "reset=$reset")
    }

    /**
     * Undoes the registrations and the channel takeover and quits the thread; the uploader was
     * never opened on these paths, and onStreamingStopped is not called.
     */
    fun failStart(error: Int, message: String) {
        UteClipManager.unregisterNotifyHandler(notifyHandler)
        UteClipManager.unregisterConnectStateObserver(connectStateObserver)
        UteClipManager.unregisterRecordDomainObserver(recordDomainObserver)
        ClipSyncChannel.releaseFromRealtime()
        callback.onError(error, message)
        bleThread.quit()
    }

    /**
     * Posts only while streaming, but doStop itself acts only in REALTIME, so a stop during the
     * OFFLINE pull does nothing.
     */
    fun stop() {
        if (!isStreaming) return
        bleThread.post { doStop() }
    }

    /** 离线补传阶段需要拉取到的文件长度。 */
    @Volatile var fileSize: Long = 0L

    /** 录音是否由设备按键结束。 */
    @Volatile var deviceStopped = false

    /** 是否已向设备下发过停止录音命令。 */
    @Volatile var deviceStopCmdSent = false

    /**
     * 停止录音：取得设备端最终文件长度并停止同步；
     * 若文件尚有未拉取的部分则转入离线补传，否则直接收尾。
     */
    fun doStop() {
        // Logged before the phase check, so ignored stop requests still show up in reports.
        ClipLogger.report("record", "停止录音-发起停止录音", "phase=$phase", "position=${session.position}")
        if (phase != Phase.REALTIME) return
        // stopInitiator takes precedence over the close reason in buildEndResult.
        stopInitiator = if (deviceStopped) ClipRecorderCapability.EndReason.DEVICE_KEY
        else ClipRecorderCapability.EndReason.APP
        cancelWatchdog()
        // Captured before it is cleared, because it later selects BLE_DISCONNECTED as the close
        // reason.
        val wasAwaitingReconnect = awaitingReconnect
        if (wasAwaitingReconnect) {
            awaitingReconnect = false
            bleThread.removeCallback(reconnectTimeoutRunnable)
            reconnectTimeoutRunnable = null
        }
        // Must precede stopSyncAudioRecordFile so the abort notification it causes is not treated
        // as a failure.
        stoppingSync = true

        val ble = UteClipManager.getConnection()
        val finalSize: Long
        // When the device key ended the recording, the device has already stopped, so only its
        // file size is queried. Otherwise a stop command is sent, and its size is used only when
        // the response succeeded and fileExist is 1; any other outcome gives 0.
        if (deviceStopped) {
            val queriedSize = UteClipManager.queryRecordFileSize(session.sessionId.orEmpty())
            Logger.i(TAG, "stop by device key, queriedFileSize=$queriedSize, position=${session.position}")
            if (queriedSize <= 0L) {
                ClipLogger.reportError(
                    "record",
                    "停止录音-文件长度为0",
                    "byDeviceKey=true",
                    "position=${session.position}",
                )
            }
            finalSize = queriedSize
        } else {
            deviceStopCmdSent = true
            val trailResp = runCatching { ble?.appStopAudioRecord() }.getOrNull()
            val trailInfo = trailResp?.takeIf { it.isSuccess }?.data as? AudioRecordStopInfo
            val inducedFileSize = if (trailResp != null && trailResp.isSuccess
                && trailInfo != null && trailInfo.fileExist == 1) {
                trailInfo.fileSize.toLong()
            } else {
                0L
            }
            Logger.i(TAG, "appStopAudioRecord success=${trailResp?.isSuccess} errorCode=${trailResp?.errorCode}, stopSrc=${trailInfo?.stopSrc}, fileExist=${trailInfo?.fileExist}, fileSize=${trailInfo?.fileSize}, position=${session.position}")
            if (trailResp == null || !trailResp.isSuccess) {
                ClipLogger.reportError(
                    "record",
                    "停止录音-停止命令失败",
                    "errorCode=${trailResp?.errorCode}",
                    "position=${session.position}",
                )
            } else if (inducedFileSize <= 0L) {
                ClipLogger.reportError(
                    "record",
                    "停止录音-文件长度为0",
                    "fileExist=${trailInfo?.fileExist}",
                    "position=${session.position}",
                )
            }
            finalSize = inducedFileSize
        }
        deviceFinalSize = finalSize

        // The realtime sync is stopped on both paths before the final size is compared with what
        // was received.
        val stopResp = runCatching { ble?.stopSyncAudioRecordFile() }.getOrNull()
        Logger.d(TAG, "stopSyncAudioRecordFile success=${stopResp?.isSuccess} errorCode=${stopResp?.errorCode}")

        // Example: position 48000 and final size 52000 switch to OFFLINE and request (48000,
        // 52000]. A final size of 0, or one at or below the position, finishes at once. A paused
        // session is resumed first because resyncFromCursor and onSyncTimeout do nothing while
        // paused.
        if (finalSize > session.position) {
            fileSize = finalSize
            phase = Phase.OFFLINE
            if (paused) resumeUpload()
            syncRange(realSync = false, start = session.position, end = fileSize)
        } else {
            finishStreaming(
                when {
                    wasAwaitingReconnect -> CloseReason.BLE_DISCONNECTED
                    deviceStopped -> CloseReason.NORMAL
                    else -> CloseReason.STOP_BY_USER
                }
            )
        }
    }

    /**
     * doPause checks the phase again, since it may change before the posted call runs.
     */
    fun pause() { if (phase != Phase.REALTIME) return; bleThread.post { doPause() } }

    fun resume() {
        if (phase != Phase.REALTIME) return
        bleThread.post { doResume() }
    }

    /** 录音是否处于暂停状态。 */
    @Volatile var paused = false

    /** 断连挂起的重连超时回调。 */
    var reconnectTimeoutRunnable: Runnable? = null

    /**
     * Only a pause the device accepts changes local state; a refusal leaves streaming untouched.
     */
    fun doPause() {
        if (phase != Phase.REALTIME || paused) return
        val sessionId = session.sessionId ?: return
        val accepted = UteClipManager.pauseRecord(sessionId)
        if (!accepted) {
            Logger.w(TAG, "pause rejected by device, keep streaming")
            ClipLogger.reportWarn("record", "暂停-设备拒绝", "sessionId=$sessionId")
            return
        }
        applyPaused()
    }

    /**
     * Only a continue the device accepts leaves the paused state; otherwise the session stays
     * paused.
     */
    fun doResume() {
        if (phase != Phase.REALTIME || !paused) return
        val sessionId = session.sessionId ?: return
        val accepted = UteClipManager.continueRecord(sessionId)
        if (!accepted) {
            Logger.w(TAG, "continue rejected by device, stay paused")
            ClipLogger.reportWarn("record", "继续-设备拒绝", "sessionId=$sessionId")
            return
        }
        applyResumed()
    }

    /**
     * No sync stop is sent, so chunks from the window already requested can still be enqueued;
     * advanceAfter then requests nothing more while paused. Cancelling the watchdog keeps a pause
     * from counting as a stall.
     */
    fun applyPaused() {
        paused = true
        cancelWatchdog()
        runCatching { uploader.pause() }
        Logger.d(TAG, "record paused at position=${session.position}")
        ClipLogger.report("record", "录音-已暂停", "position=${session.position}")
    }

    /**
     * resumeUpload runs first so the stall budget counts from now, and the new window starts at
     * the last accepted position.
     */
    fun applyResumed() {
        resumeUpload()
        Logger.d(TAG, "record resumed from position=${session.position}")
        ClipLogger.report("record", "录音-已恢复", "position=${session.position}")
        syncRange(realSync = true, start = session.position, end = session.position + 1600L)
    }

    /**
     * Shared by applyResumed and doStop, which leaves a pause before the offline pull.
     */
    fun resumeUpload() {
        paused = false
        retryCount = 0
        dataAnchorAtMs = SystemClock.elapsedRealtime()
        runCatching { uploader.resume() }
    }

    /**
     * Only posts the handling to bleThread. Other status values are ignored, and recovery is
     * driven by recordDomainObserver, not by this observer.
     */
    fun onConnectStateChanged(status: Int) {
        if (!isStreaming) return
        // 0 表示断开连接
        if (status == 0) {
            bleThread.post { onBleLost() }
        }
    }

    /**
     * Repeated disconnect events are ignored while a wait is already running. The watchdog is
     * cancelled so no give-up happens during the wait, and onReconnectTimeout ends the session if
     * the record domain is not ready within ClipReconnectConfig.sessionWaitMs.
     */
    fun onBleLost() {
        if (awaitingReconnect || !isStreaming) return
        Logger.w(TAG, "ble disconnected while streaming at position=${session.position}, awaiting reconnect")
        bleLostAtMs = System.currentTimeMillis()
        ClipLogger.reportWarn("reconnect", "实时链路-断连挂起", "position=${session.position}")
        awaitingReconnect = true
        cancelWatchdog()
        runCatching { uploader.pause() }
        reconnectTimeoutRunnable = bleThread.postDelayed(
            ClipReconnectConfig.sessionWaitMs,
        ) { onReconnectTimeout() }
    }

    /**
     * When nothing is waiting, a ready event during streaming is only reported.
     */
    fun onBleBack() {
        if (!awaitingReconnect) {
            if (isStreaming) {
                ClipLogger.reportWarn(
                    "reconnect",
                    "实时链路-录音域就绪但未在等待",
                    "position=${session.position}",
                    "paused=$paused",
                    "phase=$phase",
                    "距上次收片ms=${sinceMs(lastChunkAtMs)}",
                )
            }
            return
        }
        awaitingReconnect = false
        bleThread.removeCallback(reconnectTimeoutRunnable)
        reconnectTimeoutRunnable = null
        ClipLogger.report("reconnect", "实时链路-重连恢复", "position=${session.position}")
        if (bleLostAtMs > 0) {
            ClipLogger.reportTime(
                "实时链路重连时长",
                session.sessionId.orEmpty(),
                System.currentTimeMillis() - bleLostAtMs,
            )
        }
        // A session paused before the disconnect stays paused with the uploader paused;
        // applyResumed later restarts both the uploader and the pull.
        if (paused) return
        // A zero window makes isInRequestedRange false for every position, so chunks that arrive
        // between the channel reset and the new request are dropped.
        curStart = 0L
        curEnd = 0L
        takeOverSyncChannel()
        runCatching { uploader.resume() }
        retryCount = 0
        syncRepairCount = 0
        dataAnchorAtMs = SystemClock.elapsedRealtime()
        val realSync = phase == Phase.REALTIME
        syncRange(realSync = realSync, start = session.position, end = if (realSync) session.position + 1600L else fileSize)
    }

    /**
     * The guard covers a timeout that has already been removed by onBleBack but was still queued.
     * BLE_DISCONNECTED is not ERROR, so no stop command is sent to the device.
     */
    fun onReconnectTimeout() {
        if (!awaitingReconnect) return
        ClipLogger.reportError("reconnect", "实时链路-重连窗口耗尽", "position=${session.position}")
        awaitingReconnect = false
        reconnectTimeoutRunnable = null
        callback.onError(1, "ble disconnected and reconnect timeout")
        finishStreaming(CloseReason.BLE_DISCONNECTED)
    }

    /** 下发一次 sync 命令；设备应答成功但 fileStatus 非 0 时返回该状态，否则返回 null。 */
    fun sendSyncCmd(realSync: Boolean, start: Long, end: Long, attempt: Int): Int? {
        // Returns null both on success and on any failure (no connection, an exception, or an
        // unsuccessful response); only a successful response with a non-zero fileStatus returns a
        // value. Failed commands are therefore left to the watchdog to resend. Example: success
        // with fileStatus 2 returns 2.
        val ble = UteClipManager.getConnection()
        if (ble == null) {
            // The missing-connection report is sent at most once per session.
            if (!noConnReported) {
                noConnReported = true
                ClipLogger.reportError(
                    "stream",
                    "同传-命令无连接",
                    "start=$start",
                    "phase=$phase",
                    "连接态=${UteClipManager.connectStateFlow.value}",
                )
            }
            return null
        }
        val info = RequestSyncAudioRecordFileInfo().apply {
            this.sessionId = session.sessionId
            this.start = start
            this.end = end
            this.realSync = realSync
            this.fileType = 1
        }
        // Info-level logging is kept for offline commands and for empty or inverted windows.
        if (!realSync || start >= end) {
            Logger.i(TAG, "syncAudioRecordFile sending realSync=$realSync start=$start end=$end")
        }
        val cmdStartMs = SystemClock.elapsedRealtime()
        Logger.d(TAG, "SyncCmd start=$start end=$end realSync=$realSync attempt=$attempt")
        // An exception is logged and becomes a null response, which nowRefused then counts as a
        // failure.
        val resp = runCatching { ble.syncAudioRecordFile(info) }
            .onFailure { Logger.e(TAG, "syncAudioRecordFile error: ${it.message}") }
            .getOrNull()
        val costMs = SystemClock.elapsedRealtime() - cmdStartMs
        Logger.d(TAG, "SyncCmd done start=$start end=$end realSync=$realSync attempt=$attempt costMs=$costMs success=${resp != null && resp.isSuccess} fileStatus=${resp?.data?.fileStatus}")

        // nowRefused means there was no successful response, which differs from refusalStatus, a
        // successful response that rejects the request.
        val nowRefused = !(resp != null && resp.isSuccess)
        val actualFileStatus = resp?.data?.fileStatus
        val refusalStatus = if (!nowRefused && actualFileStatus != null && actualFileStatus != 0) actualFileStatus else null

        if (nowRefused || !realSync) {
            Logger.i(
                TAG,
                "syncAudioRecordFile realSync=$realSync start=$start end=$end success=${resp?.isSuccess} errorCode=${resp?.errorCode} fileStatus=${resp?.data?.fileStatus}",
            )
        }

        // 拒绝、重发和离线命令总是上报；首发实时命令仅在失败或耗时过长时按预算上报
        val notable = refusalStatus != null || attempt > 0 || !realSync
        // A first-attempt realtime command is reported only if it failed or took at least 2000 ms,
        // and at most CMD_ANOMALY_BUDGET times per session.
        val anomaly = !notable && (nowRefused || costMs >= 2_000L) && cmdAnomalyReported < CMD_ANOMALY_BUDGET
        if (anomaly) cmdAnomalyReported++

        if (notable || anomaly) {
            val payload = listOf("命令耗时ms=$costMs", "errorCode=${resp?.errorCode}", "fileStatus=$actualFileStatus", "start=$start")
            // Only a successful response with no refusal is reported at the normal level.
            if (!nowRefused && refusalStatus == null) ClipLogger.report("stream", "同传-命令应答", *payload.toTypedArray())
            else ClipLogger.reportWarn("stream", "同传-命令应答", *payload.toTypedArray())
        }
        return refusalStatus
    }

    /**
     * The window is stored before the command is sent, so data that arrives while the call is in
     * progress is checked against the new range. A refusal skips arming the watchdog because
     * onSyncRefused schedules its own retry.
     */
    fun syncRange(realSync: Boolean, start: Long, end: Long) {
        curRealSync = realSync
        curStart = start
        curEnd = end
        if (!firstSyncReported) {
            firstSyncReported = true
            ClipLogger.report("stream", "同传-首片请求", "start=$start", "end=$end")
        }
        val refusalStatus = sendSyncCmd(realSync, start, end, attempt = 0)
        if (refusalStatus != null) {
            onSyncRefused(refusalStatus)
            return
        }
        armWatchdog()
    }

    /** 设备拒绝同步：先尝试复位通道修复，修复次数用尽后延迟重试或放弃。 */
    fun onSyncRefused(fileStatus: Int) {
        // Counted for the end summary whether the refusal is then repaired, retried or ends the
        // session.
        session.refusedCount++
        val repairable = syncRepairCount < SYNC_REPAIR_BUDGET
        // Giving up is only considered once the repair budget is used up. Example: with
        // syncRepairCount at 0 and then 1, the channel is reset and the request resent at once. At
        // 2 the resend waits 200 ms without a reset, unless shouldGiveUpOnStall already holds.
        // advanceAfter sets the count back to 0 whenever a chunk arrives.
        val receipt = if (repairable) false else shouldGiveUpOnStall()
        ClipLogger.reportWarn(
            "stream",
            "同传-设备拒绝",
            "fileStatus=$fileStatus",
            "start=$curStart",
            "position=${session.position}",
            "放弃=$receipt",
        )
        if (receipt) {
            callback.onError(5, "sync refused by device, fileStatus=$fileStatus")
            finishStreaming(CloseReason.ERROR)
            return
        }
        if (repairable) {
            syncRepairCount++
            resyncFromCursor(resetChannel = true)
        } else {
            // This delayed retry is not kept as a handle, so cancelWatchdog cannot remove it;
            // resyncFromCursor checks the phase and pause state again when it runs.
            bleThread.postDelayed(REFUSAL_RETRY_DELAY_MS) { resyncFromCursor(resetChannel = false) }
        }
    }

    /** 从当前已收到的位置重新发起同步，可选先复位同步通道。 */
    fun resyncFromCursor(resetChannel: Boolean) {
        // Restarts from the last accepted position, not from curStart: (from, from + 1600] in
        // realtime, (from, fileSize] offline.
        if (phase != Phase.REALTIME && phase != Phase.OFFLINE) return
        if (paused || awaitingReconnect) return
        val realSync = curRealSync
        val from = session.position
        if (resetChannel) {
            // The zero window drops chunks from the old request until syncRange sets the new one.
            curStart = 0L
            curEnd = 0L
            takeOverSyncChannel()
        }
        syncRange(realSync = realSync, start = from, end = if (realSync) from + 1600L else fileSize)
    }

    /**
     * Cancelling first keeps only one timeout pending. Both clocks are recorded so
     * recoverFromClockFreeze can detect a late callback.
     */
    fun armWatchdog() {
        cancelWatchdog()
        watchdogArmElapsedMs = SystemClock.elapsedRealtime()
        watchdogArmUptimeMs = SystemClock.uptimeMillis()
        watchdogRunnable = bleThread.postDelayed(syncTimeoutMs) { onSyncTimeout() }
    }

    fun cancelWatchdog() {
        bleThread.removeCallback(watchdogRunnable)
        watchdogRunnable = null
    }

    /**
     * The clock-freeze check runs before retryCount is incremented, so a callback delayed by CPU
     * sleep does not count as a stall.
     */
    fun onSyncTimeout() {
        if (!isStreaming) return
        if (paused || awaitingReconnect) return
        if (recoverFromClockFreeze()) return
        // The first resend in a row marks the start of a stall; advanceAfter ends it when data
        // arrives.
        if (++retryCount == 1) onStallBegin()
        if (shouldGiveUpOnStall()) {
            Logger.e(TAG, "sync stall give up at start=$curStart phase=$phase idle=${sinceMs(dataAnchorAtMs)}ms")
            ClipLogger.reportError(
                "stream",
                "同传-超时超上限",
                "start=$curStart",
                "phase=$phase",
                "无新音频ms=${sinceMs(dataAnchorAtMs)}",
                "距上次收片ms=${sinceMs(lastChunkAtMs)}",
                "连接态=${UteClipManager.connectStateFlow.value}",
            )
            callback.onError(4, "no new audio for ${sinceMs(dataAnchorAtMs)}ms")
            finishStreaming(CloseReason.ERROR)
            return
        }

        Logger.w(TAG, "sync timeout, resend start=$curStart attempt=$retryCount phase=$phase")
        // Only attempts 1, 2, 3, 6, 12, 18 and so on are reported, so a long stall produces few
        // reports.
        if (retryCount <= 3 || retryCount % 6 == 0) {
            ClipLogger.reportWarn(
                "stream",
                "同传-超时重发",
                "attempt=$retryCount",
                "start=$curStart",
                "距上次收片ms=${sinceMs(lastChunkAtMs)}",
                "phase=$phase",
            )
        }
        // The same stored window is resent with its attempt number, so sendSyncCmd always reports
        // these resends.
        val refusalStatus = sendSyncCmd(curRealSync, curStart, curEnd, attempt = retryCount)
        if (refusalStatus != null) { onSyncRefused(refusalStatus); return }
        armWatchdog()
    }

    /** 离线阶段按重发次数判断，实时阶段按无新音频时长判断。 */
    fun shouldGiveUpOnStall(): Boolean =
        if (phase == Phase.OFFLINE) retryCount > offlineMaxRetry
        else sinceMs(dataAnchorAtMs) >= stallBudgetMs

    /**
     * watchdog 因 CPU 休眠而迟到时（elapsedRealtime 与 uptime 的增量差超过阈值），
     * 顺延数据锚点并从当前位置重新同步。
     */
    fun recoverFromClockFreeze(): Boolean {
        // Both marks are 0 until the first armWatchdog, so nothing is detected before the first
        // arm.
        if (watchdogArmElapsedMs <= 0L || watchdogArmUptimeMs <= 0L) return false
        // Example: armed with a 5000 ms timeout and the CPU asleep for 60 s, elapsedRealtime
        // advances 65000 and uptime 5000, giving a skew of 60000, which is above the threshold.
        val skewMs = (SystemClock.elapsedRealtime() - watchdogArmElapsedMs) -
            (SystemClock.uptimeMillis() - watchdogArmUptimeMs)
        if (skewMs < FREEZE_SKEW_THRESHOLD_MS) return false

        // Moving the anchor forward by the sleep time keeps that time out of the realtime stall
        // budget in shouldGiveUpOnStall.
        if (dataAnchorAtMs > 0) dataAnchorAtMs += skewMs
        Logger.w(TAG, "watchdog late by ${skewMs}ms (cpu suspended), resync from position=${session.position}")
        ClipLogger.reportWarn(
            "stream",
            "同传-休眠停摆恢复",
            "休眠ms=$skewMs",
            "position=${session.position}",
            "距上次收片ms=${sinceMs(lastChunkAtMs)}",
            "phase=$phase",
        )
        // Counters restart because the delay came from sleep rather than from the link; the caller
        // returns without counting a resend.
        retryCount = 0
        syncRepairCount = 0
        resyncFromCursor(resetChannel = true)
        return true
    }

    /** 距某个时间点的毫秒数，未设置时返回 -1。 */
    fun sinceMs(markMs: Long): Long =
        if (markMs <= 0L) -1L else SystemClock.elapsedRealtime() - markMs

    /**
     * The stall is dated from the last chunk when there is one, so its length includes the
     * watchdog wait. stallCount always increases, but reports stop once the per-session budget of
     * 10 is used.
     */
    fun onStallBegin() {
        stallStartAtMs = if (lastChunkAtMs > 0L) lastChunkAtMs else SystemClock.elapsedRealtime()
        session.stallCount++
        if (stallReportBudget <= 0) return
        stallReportBudget--
        ClipLogger.reportWarn(
            "stream",
            "同传-停顿开始",
            "距上次收片ms=${sinceMs(lastChunkAtMs)}",
            "停顿起点position=$curStart",
            "第几次停顿=${session.stallCount}",
        )
    }

    /**
     * The length is read before settleOpenStall clears the start mark.
     */
    fun onStallEnd(escapeAttempt: Int, data: SyncAudioDataInfo) {
        val stallMs = sinceMs(stallStartAtMs)
        settleOpenStall()
        ClipLogger.reportWarn(
            "stream",
            "同传-停顿恢复",
            "停顿ms=$stallMs",
            "逃生重发次数=$escapeAttempt",
            "恢复position=${data.position}",
        )
    }

    /** 把进行中的停顿计入累计与最长停顿。 */
    fun settleOpenStall() {
        // sinceMs returns -1 for a cleared mark, so calling this again before the next stall adds
        // nothing.
        val stallMs = sinceMs(stallStartAtMs)
        if (stallMs <= 0L) return
        session.stallTotalMs += stallMs
        if (stallMs > session.stallMaxMs) session.stallMaxMs = stallMs
        stallStartAtMs = 0L
    }

    /**
     * Data is enqueued directly in this callback, while follow-up requests and finishing are
     * posted to bleThread.
     */
    fun handleNotify(notify: Notify) {
        if (finished.get()) {
            Logger.i(TAG, "notify dropped after finish: type=${notify.type}")
            return
        }
        when (notify.type) {
            // 同步音频数据
            669 -> {
                val info = notify.data as? SyncAudioDataInfo ?: return
                // Out-of-range data is dropped here without advancing, so the watchdog will resend
                // the current window.
                if (!isInRequestedRange(pos = info.position)) {
                    Logger.w(TAG, "stale section pos=${info.position} out of range ($curStart,$curEnd], drop")
                    return
                }
                // In-range data proves any channel reset has completed, so a later abort is no
                // longer its acknowledgement.
                resettingSync = false
                enqueue(info)
                // The next window is based on info.position even if enqueue skipped the chunk as a
                // duplicate.
                bleThread.post { advanceAfter(info) }
            }
            // 同步完成
            670 -> {
                val info = notify.data as? SyncAudioDataInfo
                info?.let { enqueue(it) }
                // In OFFLINE, a completion before fileSize is reached continues the pull; in
                // REALTIME every completion finishes normally.
                if (phase == Phase.OFFLINE && session.position < fileSize) {
                    bleThread.post { continueOfflineTail() }
                    return
                }
                Logger.d(TAG, "sync all done, position=${session.position}")
                ClipLogger.report("stream", "同传-全部完成", "position=${session.position}")
                bleThread.post { finishStreaming(CloseReason.NORMAL) }
            }
            // 同步中止
            671 -> {
                // The reset acknowledgement is checked before the stop acknowledgement, and in
                // that case any data carried by the abort is not enqueued.
                if (resettingSync) {
                    resettingSync = false
                    Logger.d(TAG, "abort notify is ack of channel reset, position=${session.position}")
                    return
                }
                val info = notify.data as? SyncAudioDataInfo
                info?.let { enqueue(it) }
                // During a stop, data carried by the abort is still enqueued before the
                // notification is treated as an acknowledgement.
                if (stoppingSync) {
                    Logger.d(TAG, "abort notify is ack of stop sync, position=${session.position}")
                    return
                }
                Logger.w(TAG, "sync aborted at position=${session.position}")
                ClipLogger.reportWarn("stream", "同传-被中止", "position=${session.position}")
                bleThread.post { finishStreaming(CloseReason.ERROR) }
            }
            // 设备键暂停
            924 -> {
                bleThread.post { onDevicePause() }
            }
            // 设备键继续
            925 -> {
                bleThread.post { onDeviceContinue() }
            }
            // 设备键结束
            917 -> {
                bleThread.post { onDeviceFinish() }
            }
            else -> {}
        }
    }

    /**
     * No pause command is sent because the device key has already paused the recording.
     */
    fun onDevicePause() {
        if (phase != Phase.REALTIME || paused) return
        ClipLogger.report("record", "设备键-暂停", "sessionId=${session.sessionId.orEmpty()}")
        applyPaused()
    }

    /**
     * No continue command is sent because the device key has already resumed the recording.
     */
    fun onDeviceContinue() {
        if (phase != Phase.REALTIME || !paused) return
        ClipLogger.report("record", "设备键-继续", "sessionId=${session.sessionId.orEmpty()}")
        applyResumed()
    }

    /**
     * deviceStopped makes doStop query the file size instead of sending a stop command, and makes
     * ensureDeviceRecordStopped do nothing.
     */
    fun onDeviceFinish() {
        ClipLogger.report("record", "设备键-结束", "sessionId=${session.sessionId.orEmpty()}")
        deviceStopped = true
        doStop()
    }

    /** 离线补传未拉满时继续拉取剩余部分；连续多轮无进展则直接收尾。 */
    fun continueOfflineTail() {
        // Example with fileSize 52000: at position 50000 after a last position of -1, the position
        // is recorded and the pull continues. Each later completion still at 50000 adds a round,
        // and the third such round finishes as NORMAL even though the file is incomplete.
        if (phase != Phase.OFFLINE) return
        val position = session.position
        if (position >= fileSize) {
            finishStreaming(CloseReason.NORMAL)
            return
        }
        if (position <= offlineTailLastPos) {
            if (++offlineTailStallRounds >= 3) {
                Logger.w(TAG, "offline tail stalled at $position/$fileSize, finish anyway")
                ClipLogger.reportWarn(
                    "stream",
                    "同传-补尾卡死收尾",
                    "position=$position",
                    "fileSize=$fileSize",
                    "stallRounds=$offlineTailStallRounds",
                )
                finishStreaming(CloseReason.NORMAL)
                return
            }
        } else {
            offlineTailStallRounds = 0
            offlineTailLastPos = position
        }
        Logger.i(TAG, "offline tail continue: position=$position fileSize=$fileSize")
        ClipLogger.report("stream", "同传-补尾续拉", "position=$position", "fileSize=$fileSize")
        cancelWatchdog()
        retryCount = 0
        syncRepairCount = 0
        // Offline windows always end at fileSize; the full-queue check still applies.
        scheduleSyncRange(false, position, fileSize)
    }

    /** 收到数据片后推进下一轮同步。 */
    fun advanceAfter(data: SyncAudioDataInfo) {
        // Arriving data ends any wait. escapeAttempt is the number of resends it took to get data,
        // and it is logged when a stall ends.
        cancelWatchdog()
        val escapeAttempt = retryCount
        retryCount = 0
        syncRepairCount = 0
        if (escapeAttempt > 0) onStallEnd(escapeAttempt, data)
        val phase = this.phase
        if (phase != Phase.REALTIME && phase != Phase.OFFLINE) return
        // Pause and reconnect stop only the realtime chain; the offline pull continues regardless
        // of either.
        if (phase == Phase.REALTIME && (paused || awaitingReconnect)) return
        val realSync = phase == Phase.REALTIME
        val position = data.position
        // Example: a chunk at position 3200 gives the realtime window (3200, 4800]; offline the
        // window is (3200, fileSize].
        scheduleSyncRange(realSync, position, if (realSync) position + 1600L else fileSize)
    }

    /** 队列满时延后再发起同步。 */
    fun scheduleSyncRange(realSync: Boolean, start: Long, end: Long) {
        // The guards are checked again because this may run 50 ms later. A request whose mode no
        // longer matches the phase is dropped, for example a realtime request still pending after
        // doStop switched to OFFLINE.
        val phase = this.phase
        if (phase != Phase.REALTIME && phase != Phase.OFFLINE) return
        if (realSync != (phase == Phase.REALTIME)) return
        if (phase == Phase.REALTIME && (paused || awaitingReconnect)) return
        // Retries every 50 ms until the upload worker frees space, so uploading controls how fast
        // new data is requested.
        if (queue.isFull()) {
            bleThread.postDelayed(50L) { scheduleSyncRange(realSync, start, end) }
            return
        }
        syncRange(realSync, start, end)
    }

    fun enqueue(data: SyncAudioDataInfo) {
        // A chunk without payload is ignored; an empty payload is ignored only after the range
        // check, so it is never counted as stale.
        val opus = data.syncAudioData ?: return
        val pos = data.position

        if (!isInRequestedRange(pos = pos)) {
            Logger.w(TAG, "stale chunk pos=$pos out of range ($curStart,$curEnd], skip")
            session.staleChunks.incrementAndGet()
            return
        }

        if (opus.size == 0) return

        val lastPos = session.lastEnqueuedPosition
        // Positions must strictly increase: a position equal to or below the last accepted one is
        // counted as a duplicate and skipped.
        if (lastPos >= 0 && pos <= lastPos) {
            Logger.w(TAG, "duplicate/out-of-order chunk pos=$pos last=$lastPos, skip")
            session.dupChunks.incrementAndGet()
            return
        }
        // Example: last 1600, position 3600, payload 1000 gives a jump of 2000, which is larger
        // than the payload and is counted as a gap; the chunk is still accepted.
        if (lastPos >= 0 && pos - lastPos > opus.size) {
            Logger.w(TAG, "position gap: last=$lastPos pos=$pos payload=${opus.size}")
            session.gapCount.incrementAndGet()
        }

        // Wall-clock time, measured from startCmdAtMs.
        if (firstChunkAtMs == 0L) {
            firstChunkAtMs = System.currentTimeMillis()
            ClipLogger.report("stream", "同传-首片到达", "pos=$pos")
            ClipLogger.reportTime(
                "首片到达时长",
                session.sessionId.orEmpty(),
                firstChunkAtMs - startCmdAtMs
            )
        }
        // New audio resets the realtime stall budget.
        lastChunkAtMs = SystemClock.elapsedRealtime()
        dataAnchorAtMs = lastChunkAtMs
        // The position advances even if the queue then rejects the chunk, so a dropped chunk is
        // not requested again and only shows up in droppedChunks.
        session.position = pos
        session.lastEnqueuedPosition = pos

        val chunk = VoiceChunk(
            seq = session.nextSeq(),
            position = pos,
            opus = opus,
        )
        if (!queue.offer(chunk)) {
            session.droppedChunks.incrementAndGet()
        }
    }

    /**
     * The loop ends only after the phase is FINISHED and the queue is empty. The 500 ms poll makes
     * it recheck the phase while idle. A send error is reported once per session, and totalBytes
     * counts each polled chunk whether or not the send succeeded.
     */
    fun startUploadWorker() {
        uploadWorker = Thread({
            while (phase != Phase.FINISHED || queue.size() > 0) {
                val chunk = queue.poll(500L) ?: continue
                val sendStartMs = SystemClock.elapsedRealtime()
                runCatching { uploader.send(chunk.opus) }
                    .onFailure {
                        Logger.e(TAG, "upload send error: ${it.message}")
                        if (!uploadErrorReported) {
                            uploadErrorReported = true
                            ClipLogger.reportError("stream", "同传-上行发送异常", "error=${it.message.orEmpty()}")
                        }
                    }
                val sendCostMs = SystemClock.elapsedRealtime() - sendStartMs
                // Only the first send taking at least 1000 ms is reported per session.
                if (sendCostMs >= UPLOAD_BLOCK_THRESHOLD_MS && !uploadBlockReported) {
                    uploadBlockReported = true
                    ClipLogger.reportWarn(
                        "stream",
                        "同传-上行阻塞",
                        "发送耗时ms=$sendCostMs",
                        "队列长度=${queue.size()}",
                    )
                }
                session.totalBytes.addAndGet(chunk.opus.size.toLong())
            }
        }, "clip-recorder-upload").also { it.start() }
    }

    /** 异常收尾时，若尚未停止设备录音则补发停止命令。 */
    fun ensureDeviceRecordStopped() {
        // Runs only when finishing with ERROR. It does nothing when the device key already stopped
        // the recording, when a stop command was already sent, or when no connection is available.
        if (deviceStopped || deviceStopCmdSent) return
        if (!UteClipManager.isConnected()) {
            ClipLogger.reportWarn("record", "停止录音-异常收尾未连接跳过")
            return
        }
        deviceStopCmdSent = true
        val resp = runCatching { UteClipManager.getConnection()?.appStopAudioRecord() }.getOrNull()
        Logger.i(TAG, "ensureDeviceRecordStopped: success=${resp?.isSuccess} errorCode=${resp?.errorCode}")
        ClipLogger.report("record", "停止录音-异常收尾补下发", "success=${resp?.isSuccess}", "errorCode=${resp?.errorCode}")
    }

    /**
     * The order matters. The device stop on error happens before the phase becomes FINISHED.
     * Setting FINISHED lets the worker exit once the queue is empty. The summary runs before
     * queue.clear, so it shows chunks left behind. The channel is released and the thread quit
     * last.
     */
    fun finishStreaming(reason: CloseReason) {
        if (!finished.compareAndSet(false, true)) return
        Logger.i(TAG, "finish step0 enter, reason=$reason, phase=$phase, position=${session.position}")
        if (reason == CloseReason.ERROR) ensureDeviceRecordStopped()
        phase = Phase.FINISHED
        cancelWatchdog()
        UteClipManager.unregisterNotifyHandler(notifyHandler)
        UteClipManager.unregisterConnectStateObserver(connectStateObserver)
        UteClipManager.unregisterRecordDomainObserver(recordDomainObserver)
        Logger.i(TAG, "finish step1 unregistered, queue=${queue.size()}")

        // 等待上传线程把队列剩余分片发完
        uploadWorker?.runCatching { join(UPLOAD_DRAIN_WAIT_MS) }
        Logger.i(TAG, "finish step2 joined, workerAlive=${uploadWorker?.isAlive}")
        uploadWorker = null
        runCatching { uploader.close(reason) }
        Logger.i(TAG, "finish step3 uploader closed")

        reportFinishSummary(reason)
        queue.clear()
        callback.onStreamingStopped(buildEndResult(reason))
        Logger.i(TAG, "finish step4 callback done")

        // The session is marked consumed only when it ended normally or by the user, at least one
        // chunk was polled, and a session id exists.
        if (reason == CloseReason.NORMAL || reason == CloseReason.STOP_BY_USER) {
            session.totalBytes.get().takeIf { it > 0 }?.let { _ ->
                ClipSyncChannel.markConsumedByRealtime(session.sessionId ?: return@let)
            }
        }
        ClipSyncChannel.releaseFromRealtime()
        bleThread.quit()
    }

    /**
     * A recorded stop initiator wins over the close reason. Otherwise BLE_DISCONNECTED maps to
     * DISCONNECT_TIMEOUT and every other reason to LINK_END. fileCompleted needs a known final
     * size: deviceFinalSize 52000 with position 52000 is complete, while a final size of 0 never
     * is.
     */
    fun buildEndResult(reason: CloseReason): ClipRecorderCapability.SessionEndResult =
        ClipRecorderCapability.SessionEndResult(
            sessionId = session.sessionId,
            endedBy = stopInitiator ?: when (reason) {
                CloseReason.BLE_DISCONNECTED -> ClipRecorderCapability.EndReason.DISCONNECT_TIMEOUT
                else -> ClipRecorderCapability.EndReason.LINK_END
            },
            syncedBytes = session.position,
            gapCount = session.gapCount.get(),
            isComplete = deviceFinalSize > 0L && session.position >= deviceFinalSize,
        )

    /**
     * Wall-clock time; used only for the total duration reported at finish.
     */
    var streamStartAtMs = 0L
    @Volatile var startCmdAtMs = 0L
    @Volatile var firstChunkAtMs = 0L
    /**
     * Uses elapsedRealtime, unlike the other marks here, because sinceMs reads it.
     */
    @Volatile var lastChunkAtMs = 0L
    var bleLostAtMs = 0L

    var firstSyncReported = false
    /**
     * Uses elapsedRealtime; 0 means no stall is open, which settleOpenStall relies on.
     */
    var stallStartAtMs = 0L
    /**
     * At most 10 stall-start reports per session.
     */
    var stallReportBudget = 10
    @Volatile var uploadErrorReported = false
    @Volatile var uploadBlockReported = false
    var noConnReported = false
    var cmdAnomalyReported = 0
    /**
     * Channel-reset repairs used in the current stall, compared against SYNC_REPAIR_BUDGET.
     */
    var syncRepairCount = 0
    /**
     * Completions in a row without progress during the offline pull; three of them end the
     * session.
     */
    var offlineTailStallRounds = 0
    /**
     * Starts at -1 so the first offline position always counts as progress.
     */
    var offlineTailLastPos = -1L
    /**
     * Set only by doStop; null means the session ended for another reason.
     */
    @Volatile var stopInitiator: ClipRecorderCapability.EndReason? = null
    @Volatile var deviceInitiated = false
    /**
     * Final file size from doStop; 0 means unknown, which makes fileCompleted false.
     */
    @Volatile var deviceFinalSize = 0L

    /**
     * Dropped chunks or gaps raise the report to a warning; stale and duplicate chunks alone do
     * not.
     */
    fun reportFinishSummary(reason: CloseReason) {
        val dropped = session.droppedChunks.get()
        val stale = session.staleChunks.get()
        val dup = session.dupChunks.get()
        val gap = session.gapCount.get()
        val sessionId = session.sessionId.orEmpty()
        val summary = listOf(
            "reason=$reason",
            "totalBytes=${session.totalBytes.get()}",
            "position=${session.position}",
            "queueSize=${queue.size()}",
            "droppedChunks=$dropped",
            "staleChunks=$stale",
            "dupChunks=$dup",
            "gapCount=$gap",
        )
        if (dropped <= 0 && gap <= 0) {
            ClipLogger.report("stream", "同传-收尾", *summary.toTypedArray())
        } else {
            ClipLogger.reportWarn("stream", "同传-收尾有丢片", *summary.toTypedArray())
        }
        reportStallSummary(reason)
        if (streamStartAtMs > 0L) {
            ClipLogger.reportTime("实时同传总时长", sessionId, System.currentTimeMillis() - streamStartAtMs)
        }
    }

    /**
     * An open stall is settled first, so a stall still running at finish is counted in the totals.
     */
    fun reportStallSummary(reason: CloseReason) {
        settleOpenStall()
        if (session.stallCount > 0) {
            ClipLogger.reportWarn(
                "stream",
                "同传-收尾链路统计",
                "停顿次数=${session.stallCount}",
                "停顿总ms=${session.stallTotalMs}",
                "最长停顿ms=${session.stallMaxMs}",
                "设备拒绝次数=${session.refusedCount}",
                "reason=$reason",
                "position=${session.position}",
            )
        } else {
            ClipLogger.report(
                "stream",
                "同传-收尾链路统计",
                "停顿次数=${session.stallCount}",
                "停顿总ms=${session.stallTotalMs}",
                "最长停顿ms=${session.stallMaxMs}",
                "设备拒绝次数=${session.refusedCount}",
                "reason=$reason",
                "position=${session.position}",
            )
        }
    }

    /** 位置是否落在当前请求区间 (curStart, curEnd] 内。 */
    fun isInRequestedRange(pos: Long): Boolean = pos > curStart && pos <= curEnd

    companion object {
        private const val TAG = "ClipRecorder"
        /**
         * Threshold for the single upload-blocking report in startUploadWorker.
         */
        private const val UPLOAD_BLOCK_THRESHOLD_MS = 1_000L

        /**
         * Delay before resending once the repair budget is used up.
         */
        private const val REFUSAL_RETRY_DELAY_MS = 200L

        /**
         * Minimum skew between the two clocks that counts as CPU sleep.
         */
        private const val FREEZE_SKEW_THRESHOLD_MS = 1_000L

        /**
         * Channel resets allowed per stall before refusals switch to delayed retries.
         */
        private const val SYNC_REPAIR_BUDGET = 2

        /**
         * Cap on unexpected first-attempt command reports per session.
         */
        private const val CMD_ANOMALY_BUDGET = 5

        /**
         * Longest wait for the upload worker to drain the queue before the uploader is closed.
         */
        private const val UPLOAD_DRAIN_WAIT_MS = 3_000L
    }
}
