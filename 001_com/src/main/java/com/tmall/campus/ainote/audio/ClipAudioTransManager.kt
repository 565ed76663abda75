/*
 * Runs one clip-recorder session at a time through a single shared object. Both start paths reset
 * every per-session field, register the transcription listener, arm reconnection, and start the
 * foreground service, floating window and a once-per-second duration guard. Recognised text
 * becomes sentence segments in AudioTransRepository, whose state also holds the pause and
 * elapsed-time bookkeeping. stop freezes the recorded duration and parks the end-task parameters;
 * either onSessionEnded or a 30-second fallback releases them to endTransTaskAsync, which makes up
 * to three attempts. The device file is deleted only after the session end result has arrived and
 * the end task has succeeded.
 */
package com.tmall.campus.ainote.audio

import android.os.SystemClock
import com.didi.drouter.api.DRouter
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.detail.NoteDetailActivity
import com.tmall.campus.ainote.device.BluetoothStateMonitor
import com.tmall.campus.ainote.device.DeviceReconnector
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.ClipRecorderCapability
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tmall.campus.and.cliprecorder.ClipLogger

/**
 * 夹子录音会话控制器：协调 [ClipRecorderCapability]、前台录音服务、悬浮窗、时长守护、
 * ASR 段缓冲、断连挂起/恢复。
 *
 * 本控制器负责：
 *  - start/pause/resume/stop 编排（→ Service / Capability）
 *  - 监听 [ClipRecorderCapability.ClipRecorderListener] 转写结果，写入 [AudioTransRepository]
 *  - 结束时调用结束建单接口
 */
object ClipAudioTransManager {

    private const val TAG = "ClipAudioTransController"

    /**
     * SupervisorJob stops one failing child from cancelling the guard, fallback and end-task
     * coroutines. Main.immediate runs blocks launched from the main thread straight away instead
     * of redispatching them.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Resolved on first access and then cached. When it is null, both start paths only show a
     * toast, the duration guard reads 0, and no device file is ever deleted.
     */
    private val capability: ClipRecorderCapability? by lazy {
        DRouter.build(ClipRecorderCapability::class.java).getService()
    }

    /**
     * Holds the end result until the end task has also succeeded. tryDeleteDeviceFile consumes it
     * only when this field is set and noteCreatedForDelete is true.
     */
    private var lastEndResult: ClipRecorderCapability.SessionEndResult? = null

    /**
     * Set by the end-task coroutine on the IO dispatcher, so it and lastEndResult are only read
     * and written under deleteGateLock.
     */
    private var noteCreatedForDelete = false
    private val deleteGateLock = Any()


    // ==================== 监听器（桥接转写结果） ====================

    private val listener = object : ClipRecorderCapability.ClipRecorderListener {

        // Empty text is dropped, so it neither opens a new sentence id nor overwrites text already
        // shown.
        override fun onAsrText(text: String, isFinal: Boolean) {
            if (text.isEmpty()) return
            upsertSegment(text, isFinal)
        }

        override fun onStateChanged(state: Int) {
            // 状态 2：标记已进入推流
            when (state) {
                // Only this flag reacts; other states are ignored. Once it is set, onError ends
                // through stop instead of abort, so the transcript collected so far still leads to
                // a note.
                2 -> streaming = true
                else -> {}
            }
        }

        override fun onError(code: Int, message: String) {
            Logger.e(TAG, "clip record error: code=$code, msg=$message, sessionActive=$sessionActive")
            ClipLogger.reportError("record", "会话-收到链路错误", "code=$code", "sessionActive=$sessionActive")
            // 已进入推流则走正常结束流程收尾；否则中止并提示。
            if (streaming) stop() else abort(code)
        }

        // Order matters. The result is stored before tryDeleteDeviceFile, so an end task that
        // already succeeded leads to deletion now. stop then parks pendingEnd. fireDeferredEnd is
        // posted after stop, so it releases that end at once instead of after 30 seconds. If stop
        // had already run, stop is ignored and the existing pendingEnd is released.
        override fun onSessionEnded(result: ClipRecorderCapability.SessionEndResult) {
            Logger.i(TAG, "session ended: $result, sessionActive=$sessionActive")
            // 记下结束结果，建单成功后才允许删除设备文件。
            synchronized(deleteGateLock) { lastEndResult = result }
            tryDeleteDeviceFile()
            // 结束结果已到，不再等待兜底，立即发起结束任务。
            stop()
            fireDeferredEnd()
        }
    }

    // ==================== 状态 ====================

    @Volatile
    private var sessionActive: Boolean = false

    @Volatile
    private var streaming: Boolean = false

    /**
     * Id of the sentence currently being built. Null means the next ASR text opens a new sentence
     * with a fresh UUID and timestamp.
     */
    private var currentSentenceId: String? = null
    /**
     * Offset of the sentence start from startTimeMs, reused for every partial update of the same
     * sentence.
     */
    private var currentSentenceTimestampMs: Long = 0L

    private var durationGuardJob: Job? = null
    /**
     * Makes sure the near-limit toast is shown only once per guard run.
     */
    private var hasWarnedRemainingSec: Boolean = false

    // ==================== 操作入口 ====================

    /** 停止时缓存的结束任务参数，待会话结束结果到达或兜底超时后再发起结束建单。 */

    private data class PendingEnd(val noteId: Long, val audioDurationMs: Long, val groupName: String?)

    /** 停止时刻（elapsedRealtime），用于上报停止到后续节点的耗时。 */

    @Volatile
    private var stopAtMs: Long = 0L

    /**
     * -1 means no note. endTransTaskAsync skips the API call for this value.
     */
    private var noteId: Long=-1;

    /**
     * Incremented by both start paths, so an end task can tell whether a newer session began.
     */
    @Volatile
    private var sessionGen: Int = 0

    /**
     * If capability is null, only a toast is shown and no state changes. Otherwise session fields
     * are reset before anything starts, so a leftover pendingEnd, fallback timer or delete gate
     * from an earlier session cannot end or delete anything for this one.
     */
    fun start(
        deviceAddress: String?,
        meetingJoinUrl: String,
        noteId: Long,
        groupName: String?,
        templateName: String?
    ) {
        ClipLogger.report("record", "会话-建立", "noteId=$noteId", "source=app")

        val clip = capability ?: run {
            Logger.e(TAG, "start failed: ClipRecorderCapability unavailable")
            ClipLogger.reportError("record", "会话-能力不可用")
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return
        }

        // Qualified name because the parameter hides the field.
        ClipAudioTransManager.noteId = noteId
        sessionGen++
        currentSentenceId = null
        streaming = false
        sessionActive = true
        if (pendingEnd != null) {
            ClipLogger.reportWarn("record", "会话-新会话丢弃残留结束请求", "noteId=$noteId")
        }
        pendingEnd = null
        // Cancelling the timer matters: otherwise an old fallback could fire fireDeferredEnd
        // during the new session.
        endFallbackJob?.cancel(); endFallbackJob = null
        synchronized(deleteGateLock) {
            lastEndResult = null
            noteCreatedForDelete = false
        }

        // startTimeMs set here is the elapsed-realtime base for both the duration and the segment
        // timestamps.
        AudioTransRepository.reset()
        AudioTransRepository.updateState {
            it.copy(
                isRecording = true,
                isPaused = false,
                isStopping = false,
                startTimeMs = SystemClock.elapsedRealtime(),
                groupName = groupName,
                templateName = templateName,
                source = RecordSource.DEVICE
            )
        }

        // The same listener object is reused for every session.
        clip.setListener(listener)
        // 录音期间由 DeviceReconnector 负责断连重连。
        DeviceReconnector.arm(deviceAddress)

        // 拉起前台录音服务。
        ClipRecorderService.start(AppInfo.appContext, deviceAddress, meetingJoinUrl)
        AudioTransFloatingWindow.attach(AppInfo.getApplication())
        startDurationGuard()


    }

    /**
     * 设备主动发起的会话：本机建立会话并拉起录音服务接收 ASR，[sessionId] 透传给服务。
     */

    fun startFromDevice(
        sessionId: String?,
        meetingJoinUrl: String,
        noteId: Long,
        groupName: String?,
        templateName: String?
    ) {
        // Follows start step by step. The differences are the service entry point, which takes the
        // device's sessionId instead of an address, and DeviceReconnector being armed with null.
        ClipLogger.report("record", "会话-设备发起建立", "noteId=$noteId")

        val clip = capability ?: run {
            Logger.e(TAG, "startFromDevice failed: ClipRecorderCapability unavailable")
            ClipLogger.reportError("record", "会话-能力不可用", "from=device")
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return
        }

        // Same reset order as start, so nothing from an earlier session carries over.
        ClipAudioTransManager.noteId = noteId
        sessionGen++
        currentSentenceId = null
        streaming = false
        sessionActive = true
        if (pendingEnd != null) {
            ClipLogger.reportWarn("record", "会话-新会话丢弃残留结束请求", "noteId=$noteId")
        }
        pendingEnd = null
        endFallbackJob?.cancel(); endFallbackJob = null
        synchronized(deleteGateLock) {
            lastEndResult = null
            noteCreatedForDelete = false
        }
        AudioTransRepository.reset()
        AudioTransRepository.updateState {
            it.copy(
                isRecording = true,
                isPaused = false,
                isStopping = false,
                startTimeMs = SystemClock.elapsedRealtime(),
                groupName = groupName,
                templateName = templateName,
                source = RecordSource.DEVICE
            )
        }

        clip.setListener(listener)
        // 设备发起的会话不指定设备地址。
        DeviceReconnector.arm(null)

        ClipRecorderService.startFromDevice(AppInfo.appContext, sessionId, meetingJoinUrl)
        AudioTransFloatingWindow.attach(AppInfo.getApplication())
        startDurationGuard()
    }

    /** 暂停：通知服务暂停并冻结已录时长。 */
    fun pause() {
        // Does nothing unless recording and not already paused. The service is told first, then
        // markPaused freezes the duration.
        val st = AudioTransRepository.state.value
        if (!st.isRecording || st.isPaused) return
        ClipRecorderService.pause(AppInfo.appContext)
        markPaused()
    }

    fun resume() {
        val st = AudioTransRepository.state.value
        if (!st.isRecording || !st.isPaused) return

        // Resuming is refused while Bluetooth is off or a disconnect suspension is active. Leaving
        // a suspension goes only through resumeFromDisconnect or onDeviceContinued.
        if (!BluetoothStateMonitor.isEnabled()) {
            ToastUtils.showToast(Resource.getString(R.string.note_bluetooth_declined_recording))
            return
        }
        if (st.suspendedByDisconnect) {
            ToastUtils.showToast(Resource.getString(R.string.note_device_reconnecting_hint))
            return
        }

        ClipRecorderService.resume(AppInfo.appContext)
        markResumed()
    }

    // ==================== 断连挂起/恢复 ====================

    fun suspendByDisconnect() {
        // Unlike markPaused, this does not notify the service and keeps startTimeMs.
        // computeRecordedDurationMs keeps counting from startTimeMs while suspendedByDisconnect is
        // set, so the disconnected interval stays in the recorded duration.
        val st = AudioTransRepository.state.value
        if (!AudioTransRepository.isDeviceSessionActive || st.isPaused) return
        val now = computeRecordedDurationMs(st)
        ClipLogger.reportWarn("record", "会话-断连挂起", "noteId=$noteId")
        AudioTransRepository.updateState {
            it.copy(isPaused = true, pausedElapsedMs = now, suspendedByDisconnect = true)
        }
    }

    fun resumeFromDisconnect() {
        // Clears the suspension without changing startTimeMs, so time continues as if there had
        // been no gap.
        if (!AudioTransRepository.state.value.suspendedByDisconnect) return
        ClipLogger.report("record", "会话-断连恢复", "noteId=$noteId")
        AudioTransRepository.updateState {
            it.copy(isPaused = false, pausedElapsedMs = 0L, suspendedByDisconnect = false)
        }
    }

    // ==================== 设备录音状态联动 ====================

    /** 设备侧暂停了录音：本机同步暂停并冻结计时。 */

    fun onDevicePaused() {
        // Mirrors a pause made on the device, without telling the service again.
        val st = AudioTransRepository.state.value
        if (!AudioTransRepository.isDeviceSessionActive || st.isPaused) return
        markPaused()
    }

    /** 设备侧恢复了录音：本机同步恢复并重置计时基准。 */

    fun onDeviceContinued() {
        val st = AudioTransRepository.state.value
        // A device continue during a disconnect suspension lifts the suspension. Otherwise it
        // shifts the start base like a local resume.
        if (!AudioTransRepository.isDeviceSessionActive || !st.isPaused) return
        // 断连挂起中的恢复走 resumeFromDisconnect。
        if (st.suspendedByDisconnect) resumeFromDisconnect() else markResumed()
    }

    /**
     * Example: startTimeMs 10,000 and now 70,000 freezes pausedElapsedMs at 60,000.
     */
    private fun markPaused() {
        val frozen = computeRecordedDurationMs(AudioTransRepository.state.value)
        AudioTransRepository.updateState {
            it.copy(isPaused = true, pausedElapsedMs = frozen)
        }
    }

    /**
     * Moves startTimeMs back by the frozen amount. Resuming at 200,000 with 60,000 frozen gives
     * startTimeMs 140,000, so elapsed minus start continues from 60,000 and the paused interval is
     * left out.
     */
    private fun markResumed() {
        val now = SystemClock.elapsedRealtime()
        val newStart = now - AudioTransRepository.state.value.pausedElapsedMs
        AudioTransRepository.updateState {
            it.copy(
                isPaused = false,
                startTimeMs = newStart,
                pausedElapsedMs = 0L
            )
        }
    }

    // ==================== 停止 / 中止 ====================

    /** 在主线程作用域上执行 [block]。 */

    private fun onMain(block: () -> Unit) {
        // Blocks do not suspend and run on the main dispatcher in launch order, so stop, abort and
        // fireDeferredEnd never interleave with each other.
        scope.launch { block() }
    }

    /**
     * 正常停止：收起服务与悬浮窗、冻结时长、更新状态，并缓存结束任务参数等待会话结束结果。
     */
    fun stop() {
        // Callable from any thread because the work is posted. sessionActive is cleared first, so
        // a later stop or abort is ignored. The duration is read from the state before the update,
        // because once isRecording and isPaused are false, computeRecordedDurationMs returns 0.
        onMain {
            // 会话已结束则忽略，防止重复结束。
            if (!sessionActive) {
                Logger.i(TAG, "stop ignored: session already ended, noteId=$noteId")
                return@onMain
            }
            sessionActive = false
            stopDurationGuard()
            AudioTransFloatingWindow.detach()
            DeviceReconnector.disarm()
            ClipRecorderService.stop(AppInfo.appContext)

            val stateBeforeStop = AudioTransRepository.state.value
            val audioDurationMs = computeRecordedDurationMs(stateBeforeStop)
            stopAtMs = SystemClock.elapsedRealtime()
            ClipLogger.report("record", "会话-停止", "noteId=$noteId", "durationMs=$audioDurationMs")
            AudioTransRepository.updateState {
                it.copy(
                    isRecording = false,
                    isPaused = false,
                    isStopping = true,
                    pausedElapsedMs = 0L,
                    suspendedByDisconnect = false
                )
            }

            // 缓存结束任务参数等待会话结束结果；兜底计时防止结果永不到达。
            pendingEnd = PendingEnd(noteId, audioDurationMs, stateBeforeStop.groupName)
            // The fallback ensures the end task still fires if no session end result ever arrives.
            startEndFallbackTimer()
        }
    }

    /**
     * Touched only inside main-scope blocks. It is non-null from stop until onSessionEnded or the
     * fallback, whichever comes first.
     */
    private var pendingEnd: PendingEnd? = null

    /** 会话结束结果未到达时的兜底计时任务。 */

    private var endFallbackJob: Job? = null

    /** 发起缓存的结束任务；[byFallback] 为 true 表示由兜底超时触发。 */

    private fun fireDeferredEnd(byFallback: Boolean = false) {
        // Taking and clearing pendingEnd fires the end task at most once per stop; the second
        // caller finds null and returns. Stop-to-finish time is reported only when the session end
        // result arrived.
        onMain {
            val pending = pendingEnd ?: return@onMain
            pendingEnd = null
            endFallbackJob?.cancel(); endFallbackJob = null
            val stoppedAt = stopAtMs
            if (!byFallback && stoppedAt > 0L) {
                ClipLogger.reportTime("停止到补尾完成耗时", "noteId=${pending.noteId}", SystemClock.elapsedRealtime() - stoppedAt)
            }
            endTransTaskAsync(pending.noteId, pending.audioDurationMs, pending.groupName)
        }
    }

    /** 兜底：30 秒内未收到会话结束结果则直接发起结束任务。 */

    private fun startEndFallbackTimer() {
        // Replaces any earlier timer, so only one fallback is pending at a time.
        endFallbackJob?.cancel()
        endFallbackJob = scope.launch {
            delay(30_000L)
            Logger.w(TAG, "end fallback fired: session end not arrived within 30000ms")
            ClipLogger.reportWarn("record", "会话-结束兜底超时", "noteId=$noteId")
            fireDeferredEnd(byFallback = true)
        }
    }

    /**
     * 中止：收起会话与服务并按错误码提示：
     *   - 错误码 3 → 开始录音失败
     *   - 其它 → 连接失败
     */
    fun abort(errorCode: Int) {
        // Unlike stop, this leaves stopped false, sets aborted and parks no pendingEnd, so an
        // aborted session never creates a note or deletes a device file.
        onMain {
            // 会话已结束则忽略。
            if (!sessionActive) {
                Logger.i(TAG, "abort ignored: session already ended, noteId=$noteId")
                return@onMain
            }
            sessionActive = false
            stopDurationGuard()
            AudioTransFloatingWindow.detach()
            DeviceReconnector.disarm()
            ClipRecorderService.stop(AppInfo.appContext)
            AudioTransRepository.updateState {
                it.copy(
                    isRecording = false,
                    isPaused = false,
                    isStopping = false,
                    suspendedByDisconnect = false,
                    sessionAborted = true
                )
            }
            mainToast(abortToastRes(errorCode))
        }
    }

    /**
     * Example: errorCode 3 gives the start-failed message. Any other value, including 0 or a
     * negative one, gives connect-failed.
     */
    private fun abortToastRes(errorCode: Int): Int =
        when (errorCode) {
            3 -> R.string.note_start_record_failed
            else -> R.string.note_connect_failed
        }

    // ==================== ASR 段缓冲 ====================

    private fun upsertSegment(text: String, isFinal: Boolean) {
        // Partials of one sentence share an id, so the repository updates that segment instead of
        // adding a new one. Example: startTimeMs 5,000 and a first partial at 12,500 give
        // timestampMs 7,500 for every update of that sentence. The value is clamped at 0.
        val sentenceId = currentSentenceId ?: run {
            val newId = UUID.randomUUID().toString()
            currentSentenceId = newId
            currentSentenceTimestampMs =
                (SystemClock.elapsedRealtime() - AudioTransRepository.state.value.startTimeMs).coerceAtLeast(0L)
            newId
        }

        AudioTransRepository.upsertSegment(
            TranscriptSegment(
                id = sentenceId,
                text = text,
                timestampMs = currentSentenceTimestampMs,
                isFinal = isFinal
            )
        )

        // A final result closes the sentence, so the next text starts a new id.
        if (isFinal) currentSentenceId = null
    }

    // ==================== 时长计算 ====================

    private fun computeRecordedDurationMs(state: AudioTransState): Long =
        when {
            // Branch order matters. A disconnect suspension also sets isPaused, so it is checked
            // first to keep counting instead of returning the frozen value. A start time of 0
            // gives 0.
            state.suspendedByDisconnect && state.startTimeMs > 0L -> {
                (SystemClock.elapsedRealtime() - state.startTimeMs).coerceAtLeast(0L)
            }
            state.isPaused -> state.pausedElapsedMs.coerceAtLeast(0L)
            state.isRecording && state.startTimeMs > 0L -> {
                (SystemClock.elapsedRealtime() - state.startTimeMs).coerceAtLeast(0L)
            }
            else -> 0L
        }

    /**
     * Polls the device-side duration every second, separately from the local pause bookkeeping.
     * Reaching the maximum calls stop and breaks the loop, so stop is not called again.
     */
    private fun startDurationGuard() {
        durationGuardJob?.cancel()
        hasWarnedRemainingSec = false
        durationGuardJob = scope.launch {
            while (isActive) {
                // With no capability the reading stays 0, so the guard never stops the session.
                val recordedMs = capability?.recordedDurationMs() ?: 0L

                if (recordedMs >= AudioTransService.MAX_RECORD_DURATION_MS) {
                    Logger.i(TAG, "max record duration reached, auto stop, recordedMs=$recordedMs")
                    ClipLogger.report("record", "会话-时长到顶自动停止", "noteId=$noteId", "durationMs=$recordedMs")
                    stop()
                    break
                }

                // The toast fires once, the first time the reading is within 60,000 ms of the
                // maximum.
                val warnThreshold = AudioTransService.MAX_RECORD_DURATION_MS - 60_000L
                if (!hasWarnedRemainingSec && recordedMs >= warnThreshold) {
                    hasWarnedRemainingSec = true
                    ToastUtils.showToast(Resource.getString(R.string.audio_trans_time_remaining_tip))
                }

                delay(1_000L)
            }
        }
    }

    /**
     * Also resets the warning flag, so the next session can warn again.
     */
    private fun stopDurationGuard() {
        durationGuardJob?.cancel()
        durationGuardJob = null
        hasWarnedRemainingSec = false
    }

    // ==================== 结束任务 + 删设备文件 ====================

    /** 调用结束建单接口，最多尝试 3 次；全部失败则保留待重试任务并提示。 */

    private fun endTransTaskAsync(noteId: Long, audioDurationMs: Long, groupName: String?) {
        // With -1, stopped is cleared and no pendingEndTask is recorded, so nothing is left to
        // retry.
        if (noteId == -1L) {
            // noteId 无效，不调接口。
            Logger.w(TAG, "endTransTaskAsync skip: invalid noteId")
            AudioTransRepository.updateState { it.copy(isStopping = false) }
            return
        }
        ClipLogger.report("record", "会话-结束建单发起", "noteId=$noteId")
        val endTaskStartAt = SystemClock.elapsedRealtime()
        val gen = sessionGen
        // Waits 1 s after the first failed attempt and 2 s after the second. A null or
        // unsuccessful response counts as a failure just like an exception, but only exceptions
        // are logged per attempt.
        scope.launch(Dispatchers.IO) {
            var succeeded = false
            for (attempt in 1..3) {
                try {
                    val response = AINoteRepository.endAudioTransTask(noteId, audioDurationMs, groupName)
                    if (response?.isSuccessful() == true) {
                        NoteDetailActivity.needRefreshList = true
                        ClipLogger.report("record", "会话-调用服务端结束任务接口成功", "noteId=$noteId")
                        ClipLogger.reportTime("结束建单耗时", "noteId=$noteId,attempt=$attempt", SystemClock.elapsedRealtime() - endTaskStartAt)
                        val stoppedAt = stopAtMs
                        if (stoppedAt > 0L) {
                            ClipLogger.reportTime("停止到可跳详情总耗时", "noteId=$noteId", SystemClock.elapsedRealtime() - stoppedAt)
                            // Reset so the total time is reported only once.
                            stopAtMs = 0L
                        }
                        if (gen == sessionGen) {
                            AudioTransRepository.updateState { it.copy(isStopping = false, completedNoteId = noteId) }
                            // 建单成功后允许删除设备文件。
                            synchronized(deleteGateLock) { noteCreatedForDelete = true }
                            tryDeleteDeviceFile()
                        }
                        succeeded = true
                        break
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "endAudioTransTask failed, attempt=$attempt, msg=${e.message}")
                    ClipLogger.reportError("record", "会话-结束建单失败", "attempt=$attempt", "error=${e.message.orEmpty()}")
                }
                if (attempt < 3) delay(attempt * 1_000L)
            }

            // On failure the parameters are kept in pendingEndTask so the end task can be retried.
            if (!succeeded) {
                ClipLogger.reportError("record", "会话-结束建单失败", "attempt=3", "error=重试耗尽")
                AudioTransRepository.updateState {
                    it.copy(
                        isStopping = false,
                        pendingEndTask = PendingEndTask(noteId, audioDurationMs, groupName)
                    )
                }
                // The coroutine runs on IO, so the toast is switched to the main thread.
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(Resource.getString(R.string.audio_trans_end_task_failed))
                }
            }
        }
    }

    /**
     * 会话结束结果已到且建单已成功后，删除设备上该段录音；音频不完整则保留在设备端。
     * 结果只消费一次。
     */

    private fun tryDeleteDeviceFile() {
        // Called both from onSessionEnded and after a successful end task; whichever runs second
        // passes both checks. Both fields are cleared inside the lock, so the result is used once
        // even if the two calls race.
        val result = synchronized(deleteGateLock) {
            val r = lastEndResult ?: return
            if (!noteCreatedForDelete) return
            lastEndResult = null
            noteCreatedForDelete = false
            r
        }
        // A blank or missing sessionId still uses up the result, but nothing is deleted.
        val sessionId = result.sessionId?.takeIf { it.isNotBlank() } ?: return
        // Incomplete audio keeps the file on the device; the synced bytes and gap count are
        // logged.
        if (!result.isComplete) {
            // 音频未拿全：保留设备文件并告警。
            ClipLogger.reportWarn("record", "会话-设备文件保留", "sessionId=$sessionId", "reason=音频未拿全", "syncedBytes=${result.syncedBytes}", "gapCount=${result.gapCount}")
            return
        }
        scope.launch(Dispatchers.IO) {
            val cap = capability
            // A missing capability is reported as a failed delete.
            if (cap != null && cap.deleteDeviceRecordFile(sessionId)) {
                Logger.i(TAG, "device file deleted: sessionId=$sessionId")
                ClipLogger.report("record", "会话-删设备文件成功", "sessionId=$sessionId")
            } else {
                Logger.w(TAG, "device file delete failed: sessionId=$sessionId")
                ClipLogger.reportWarn("record", "会话-删设备文件失败", "sessionId=$sessionId")
            }
        }
    }

    /**
     * Posts to Main so abort and other callers can show a toast from any thread.
     */
    private fun mainToast(resId: Int) {
        scope.launch(Dispatchers.Main) {
            ToastUtils.showToast(Resource.getString(resId))
        }
    }
}
