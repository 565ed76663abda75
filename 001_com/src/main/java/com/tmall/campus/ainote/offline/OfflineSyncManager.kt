/*
 * Moves recordings from a clip device into server notes. Each file is pulled into a local opus
 * file, registered as a pending upload, and its device copy is deleted. The local file is then
 * uploaded to object storage with temporary credentials, and the server is asked to create the
 * note. A round runs startIfIdle → runSync → uploadStaged, then syncOne → stageLocally →
 * uploadAndCreate → uploadToOss for each device file. Every failure path ends in onFailed. The
 * singleton holds the shared state: the running and restart flags, the query cooldown, the
 * manual-retry set, and a StateFlow of per-session items that UI reads. Observers started in init
 * trigger rounds on device and channel events.
 */
package com.tmall.campus.ainote.offline

import android.os.SystemClock
import com.tmall.campus.ainote.AiNoteTemplateCache
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.api.AINoteDeviceRepository
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.bean.AudioUploadToken
import com.tmall.campus.ainote.device.BoundDeviceStore
import com.tmall.campus.fileuploader.StsDirectUploader
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.ToastUtils
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.ClipOfflineFileSync
import tmall.campus.and.cliprecorder.ClipSyncChannel
import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.bean.ClipAudioFormat
import tmall.campus.and.cliprecorder.bean.ClipPullOutcome
import tmall.campus.and.cliprecorder.bean.ClipRecordFile

/**
 * 离线文件同步：设备内的录音文件 → 拉取至 App 本地 → 上传 OSS → 创建笔记。
 *
 * [startIfIdle] 是触发入口，已在跑时设个标志让本轮收尾后再补一轮。
 */
internal object OfflineSyncManager {

    private const val TAG = "OfflineSyncManager"

    /** 单条文件允许的最大时长：12 小时。 */
    private const val MAX_ALLOWED_AUDIO_DURATION_MS = 12L * 60L * 60L * 1000L

    /** queryRecordFiles 失败后的冷却时长。 */
    private const val DEVICE_QUERY_COOLDOWN_MS = 30_000L

    /**
     * A SupervisorJob keeps one failing child, such as an observer or a round, from cancelling the
     * others. The IO dispatcher hosts the device, file and network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * True while a round loop coroutine exists. It is set only by the compareAndSet in startIfIdle
     * and cleared only in that loop's finally block.
     */
    private val running = AtomicBoolean(false)
    /**
     * Collapses any number of triggers that arrive during a round into one extra round. clear and
     * enterQueryCooldown reset it so the loop ends after the current round.
     */
    private val restartPending = AtomicBoolean(false)
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds; 0 means no cooldown. It is volatile
     * because callers on other threads read it and the IO coroutines write it.
     */
    @Volatile private var queryCooldownUntilMs: Long = 0L

    /**
     * 让下一轮的暂存续传跳过实时录音占用守卫,仅由用户的"重试"触发置位。
     */
    private val retryRequested = AtomicBoolean(false)

    /** 哪些 sessionId 目前是用户手动重试的,失败后冒 toast 给反馈。不持久化。 */
    private val manualRetrySessions = ConcurrentHashMap.newKeySet<String>()

    /**
     * Holds only the latest coroutine launched by onChannelReleased, so a new release event can
     * cancel the previous one.
     */
    @Volatile private var releaseSyncJob: Job? = null
    /**
     * Kept so clear can cancel the whole round loop, including a round in progress.
     */
    @Volatile private var syncJob: Job? = null

    /**
     * One item per sessionId. All writes go through update or updateAndGet so that concurrent
     * writers (progress callbacks, observers, the round) do not overwrite each other.
     */
    val _state = MutableStateFlow(OfflineSyncState())
    /** UI 订阅入口。 */
    val state: StateFlow<OfflineSyncState> = _state.asStateFlow()

    /**
     * Stored in a field so that a single, stable instance is registered; messages other than
     * TakeOver and Delete are ignored.
     */
    private val globalActionHandler: (Message) -> Unit = { message ->
        when (message) {
            is TakeOver -> onNoteTakenOver(message.noteId)
            is Delete -> onNoteDeleted(message.noteId)
            else -> {}
        }
    }

    /**
     * Runs on first access to the object, so the observers start the first time anything touches
     * the manager, and any of them may start a round right away.
     */
    init {
        observeChannel()
        observeDeviceRecording()
        observeRealtimeConsumed()
        observeRecordDomain()
        // 笔记被接管/删除时同步移除对应的离线项
        UserCenter.registerGlobalActionHandler(OfflineSyncLogoutListener)
    }

    /** 清理同步状态并取消进行中的任务。 */
    fun clear() {
        // Cleared first so that, if the loop survives the cancellation point, it will not start
        // another round.
        restartPending.set(false)
        queryCooldownUntilMs = 0L
        manualRetrySessions.clear()
        releaseSyncJob?.cancel()
        releaseSyncJob = null
        // The reference is taken and nulled before cancelling, so a round started afterwards is
        // not cancelled by this call. cancelAndJoin runs in its own coroutine so clear never
        // blocks. The running flag is reset by the loop's finally block, not here.
        val sj = syncJob
        syncJob = null
        scope.launch { sj?.cancelAndJoin() }
    }

    fun removeItem(sessionId: String, reason: String) {
        manualRetrySessions.remove(sessionId)
        // Read outside the update, so the "before" size in the log is a snapshot and may already
        // be stale; the "after" list is the committed result.
        val before = _state.value.items
        val after = _state.updateAndGet { old ->
            old.copy(items = old.items.filter { it.sessionId != sessionId })
        }.items
        Logger.d(TAG, "SYNC_DIAG remove $sessionId reason=$reason ${before.size}->${after.size} after=[${after.diagSummary()}]")
    }

    /** 按 sessionId 替换或追加一项；已有项的 startedAtMs 保持不变。 */
    fun upsertItem(sessionId: String, build: (OfflineSyncItem?) -> OfflineSyncItem) {
        // The log compares a snapshot taken here with the list actually committed by updateAndGet.
        val before = _state.value.items
        // MutableStateFlow.updateAndGet may rerun the lambda when another writer wins the race, so
        // build can be called more than once and should only produce an item.
        val after = _state.updateAndGet { old ->
            val list = old.items.toMutableList()
            // When no item matches, index is -1, getOrNull gives null, and the new item is
            // appended, so the list keeps first-insertion order.
            val index = list.indexOfFirst { it.sessionId == sessionId }
            val existing = list.getOrNull(index)
            var item = build(existing)
            // If the existing item has startedAtMs 5000 and the built item has 9000, 5000 is kept.
            // An existing item with 0 lets the new value through.
            if (existing != null && existing.startedAtMs > 0L) {
                item = item.copy(startedAtMs = existing.startedAtMs)
            }
            if (index >= 0) {
                list[index] = item
            } else {
                list.add(item)
            }
            old.copy(items = list)
        }.items
        Logger.d(
            TAG,
            "SYNC_DIAG upsert $sessionId ${before.size}->${after.size} before=[${before.diagSummary()}] after=[${after.diagSummary()}]",
        )
    }

    /**
     * 用户主动"重试"。
     * - 需要设备的重试（SYNC_FAILED）在设备未连接或被实时录音占用时 toast 提示并返回
     * - 重置 fail 计数、解除查询冷却后发起一轮同步
     */
    fun retry(sessionId: String) {
        // Without a bound device that has a serial number, retry does nothing and shows no toast.
        val device = BoundDeviceStore.get() ?: return
        val sn = device.sn ?: return
        val item = _state.value.items.firstOrNull { it.sessionId == sessionId }
        // A missing item, or any stage other than SYNC_FAILED, needs no device because the work is
        // an upload of a local file.
        val needsDevice = item?.stage == OfflineSyncStage.SYNC_FAILED
        if (needsDevice && !UteClipManager.isConnected()) {
            ToastUtils.showToast(Resource.getString(R.string.note_sync_retry_need_device))
            return
        }
        // The reset happens before the recording check, so even when the toast asks the user to
        // wait, a later automatic round no longer treats this session as exhausted.
        OfflineSyncStore.resetFailCount(sn, sessionId)
        if (needsDevice && blockedByRealtimeRecording()) {
            ToastUtils.showToast(Resource.getString(R.string.note_sync_retry_after_recording))
            return
        }
        // 取消查询冷却,当作特权入口
        queryCooldownUntilMs = 0L
        // 标记 retry 之后的下一轮跳过实时录音占用守卫
        retryRequested.set(true)
        // 标记此 session 为手动重试,失败时冒 toast
        manualRetrySessions.add(sessionId)
        // startIfIdle may only queue a restart behind a running round. retryRequested stays set
        // until the next runSync consumes it.
        startIfIdle()
    }

    /**
     * 丢弃一条失败项：从列表移除，并异步清理本地缓存和 store 标记。
     */
    fun discardItem(sessionId: String) {
        val device = BoundDeviceStore.get() ?: return
        val sn = device.sn ?: return
        val item = _state.value.items.firstOrNull { it.sessionId == sessionId } ?: return
        // Items without a stage cannot be discarded.
        val stage = item.stage ?: return
        if (stage != OfflineSyncStage.SYNC_FAILED && stage != OfflineSyncStage.UPLOAD_FAILED) {
            Logger.w(TAG, "discard ignored: sessionId=$sessionId stage=$stage not failed")
            return
        }
        // Removed from the UI at once; the store and file cleanup then runs on the IO scope.
        removeItem(sessionId, reason = "user-discarded")
        scope.launch {
            // The path must be read before removePendingUpload drops the record that holds it.
            val localPath = OfflineSyncStore.pendingUploads(sn).firstOrNull { it.sessionId == sessionId }?.filePath
            OfflineSyncStore.removePendingUpload(sn, sessionId)
            if (localPath != null) discardLocal(File(localPath))
            // A SYNC_FAILED file is still on the device, so markSkipped stops later rounds from
            // pulling it again. For UPLOAD_FAILED the device copy already went through
            // stageLocally.
            if (stage == OfflineSyncStage.SYNC_FAILED) {
                OfflineSyncStore.markSkipped(sn, sessionId)
            }
        }
    }

    /** 笔记被本机接管时调：把对应离线项移除。 */
    fun onNoteTakenOver(noteId: Long) {
        // Only the first item with this noteId is removed. Items gain a noteId only in
        // markNoteCreated.
        val item = _state.value.items.firstOrNull { it.noteId == noteId } ?: return
        removeItem(item.sessionId, reason = "note-taken-over")
    }

    /** 笔记被删除时调：把对应离线项移除。 */
    fun onNoteDeleted(noteId: Long) {
        val item = _state.value.items.firstOrNull { it.noteId == noteId } ?: return
        removeItem(item.sessionId, reason = "note-deleted")
    }

    /**
     * 把所有 PULLING/PAUSED 项置为给定阶段，其余项不动。
     */
    fun markPulling(stage: OfflineSyncStage) {
        // Items in any other stage, such as UPLOADING or a failed stage, keep their state. Only
        // the displayed stage changes here.
        _state.update { old ->
            val replaced = old.items.map {
                if (it.stage == OfflineSyncStage.PULLING || it.stage == OfflineSyncStage.PAUSED) {
                    it.copy(stage = stage)
                } else it
            }
            old.copy(items = replaced)
        }
    }

    fun observeRecordDomain() {
        // Every record-domain notification asks for a round; the cooldown and running guards
        // absorb repeats.
        UteClipManager.registerRecordDomainObserver { startIfIdle() }
    }

    fun observeChannel() {
        scope.launch {
            // Collects for the lifetime of scope; each release event goes through
            // onChannelReleased.
            observeRealtimeHolding()
        }
    }

    fun observeDeviceRecording() {
        scope.launch {
            // When recording starts, pulling items are shown as PAUSED in the UI only. When it
            // stops, a new round is requested to resume the work.
            UteClipManager.deviceRecording.collect { recording ->
                if (recording) markPulling(OfflineSyncStage.PAUSED) else startIfIdle()
            }
        }
    }

    fun observeRealtimeConsumed() {
        scope.launch {
            // A session that the realtime path consumed no longer needs offline sync, so its item
            // is dropped.
            ClipSyncChannel.consumedByRealtime.collect { sessionId ->
                removeItem(sessionId, reason = "realtime-consumed")
            }
        }
    }

    /** 实时录音释放通道后发起一轮同步；新的释放事件会取代上一次。 */
    fun onChannelReleased() {
        // startIfIdle does not suspend, so cancelling has an effect only on a job that has not
        // started running yet.
        releaseSyncJob?.cancel()
        releaseSyncJob = scope.launch {
            startIfIdle()
        }
    }

    fun startIfIdle() {
        ClipLogger.report("offline", "离线链路-发起离线文件同步")
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes
        // cannot shorten the cooldown. For example, with a deadline of 130000 checked at 110000,
        // 20000 ms are left and the trigger is skipped.
        val cooldownLeft = queryCooldownUntilMs - SystemClock.elapsedRealtime()
        // A trigger during cooldown is dropped, not queued, unlike a trigger that arrives while a
        // round is running.
        if (cooldownLeft > 0) {
            Logger.d(TAG, "sync skipped: device query cooldown, ${cooldownLeft}ms left")
            ClipLogger.reportWarn("offline", "离线链路-两次发起间隔没有超过冷却时间间隔，所以跳过", "leftMs=$cooldownLeft")
            return
        }
        // The compareAndSet guarantees a single loop. A trigger that loses the race only sets
        // restartPending.
        if (!running.compareAndSet(false, true)) {
            restartPending.set(true)
            Logger.d(TAG, "sync already running, restart queued")
            ClipLogger.report("offline", "离线链路-在途排队")
            return
        }
        // 保留 Job 引用以便 clear() 取消
        syncJob = scope.launch {
            try {
                // For example, three triggers that arrive during one round leave restartPending
                // true once, so exactly one more round runs.
                while (true) {
                    runSync()
                    if (!restartPending.getAndSet(false)) break
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops, and the finally block still resets
                // running.
                throw e
            } catch (e: Throwable) {
                // A failed round is reported, not rethrown.
                Logger.e("OfflineSyncManager", "sync round error: ${e.message}")
                ClipLogger.reportError("offline", "离线-文件同步异常", "error=${e.message ?: ""}")
            } finally {
                // Runs on normal exit, on an exception and on cancellation from clear, so later
                // triggers can start a new loop.
                running.set(false)
                _state.update { it.copy(running = false) }
            }
            // A request that arrived after we drained its checks must not be dropped.
            if (restartPending.get()) startIfIdle()
        }
    }

    fun enterQueryCooldown() {
        // Also drops any queued restart, so the loop ends after the current round, and triggers
        // are then ignored for 30000 ms.
        queryCooldownUntilMs = SystemClock.elapsedRealtime() + DEVICE_QUERY_COOLDOWN_MS
        restartPending.set(false)
    }

    fun blockedByRealtimeRecording(): Boolean {
        // Either an active device session or a realtime hold on the sync channel blocks device
        // pulls.
        if (AudioTransRepository.isDeviceSessionActive) return true
        return ClipSyncChannel.isRealtimeHolding()
    }

    /**
     * The upload phase comes first, then the guards (realtime, connection, device recording), then
     * the device query. The remaining files are filtered, exhausted ones are shown as failed, and
     * the others are pulled one by one.
     */
    suspend fun runSync() {
        val start = System.currentTimeMillis()

        val device = BoundDeviceStore.get()
        val sn = device?.sn
        val templateCode = device?.templateCode
        // templateCode is needed later as the device info for note creation, so a round without it
        // does nothing.
        if (sn.isNullOrBlank() || templateCode.isNullOrBlank()) {
            Logger.w(TAG, "sync skipped: no bound device")
            ClipLogger.reportWarn("offline", "离线-无绑定设备")
            return
        }

        // 先续传本地已暂存的文件,这一步不需要设备
        if (retryRequested.getAndSet(false) || !blockedByRealtimeRecording()) {
            uploadStaged(sn, templateCode)
        }

        // Checked again because the upload phase can take long and recording may have started
        // meanwhile.
        if (blockedByRealtimeRecording()) {
            Logger.d(TAG, "pull skipped: realtime device recording in progress")
            ClipLogger.report("offline", "离线-实时录音让行")
            return
        }
        if (!UteClipManager.isConnected()) {
            Logger.w(TAG, "pull skipped: device not connected")
            ClipLogger.reportWarn("offline", "离线-设备未连接")
            return
        }
        if (UteClipManager.isDeviceRecording()) {
            Logger.d(TAG, "sync skipped: device still recording")
            ClipLogger.report("offline", "离线-设备录音中让行")
            return
        }

        val files = UteClipManager.queryRecordFiles()
        // null means the query itself failed, unlike an empty list, which means there is nothing
        // to sync.
        if (files == null) {
            val recordDomainReady = UteClipManager.isRecordDomainReady()
            Logger.w(TAG, "sync aborted: query record files failed, recordDomainReady=$recordDomainReady")
            ClipLogger.reportError(
                "offline",
                "离线-查文件失败",
                "recordDomainReady=$recordDomainReady",
            )
            // Cooldown applies only when the device is connected and the domain is ready. Failures
            // caused by a disconnection or a domain that is not ready leave later observer
            // triggers free to run.
            if (UteClipManager.isConnected() && recordDomainReady) enterQueryCooldown()
            return
        }
        if (files.isEmpty()) {
            Logger.d(TAG, "no record file on device")
            ClipLogger.report("offline", "离线-设备没有文件需要同步")
            return
        }

        // 按当前设备文件列表裁剪 store 中的记录
        OfflineSyncStore.retain(sn, files.map { it.sessionId })

        // Sessions already handled in the store, or consumed by realtime recording, are excluded.
        val pendingFiles = files.filter {
            !OfflineSyncStore.isHandled(sn, it.sessionId) &&
                    !ClipSyncChannel.isConsumedByRealtime(it.sessionId)
        }
        // exhausted holds sessions whose failure count reached the store's limit; these are shown
        // but not attempted.
        val (exhausted, notExhausted) = pendingFiles.partition { OfflineSyncStore.isFailExhausted(sn, it.sessionId) }
        if (exhausted.isEmpty() && notExhausted.isEmpty()) {
            Logger.d(TAG, "all ${files.size} files already handled")
            ClipLogger.report(
                "offline",
                "离线-全部已处理",
                "total=${files.size}",
                "sessionIds=${files.joinToString("|") { it.sessionId }}",
            )
            return
        }

        // The format turns byte sizes into estimated durations; ClipAudioFormat.DEFAULT is used
        // when the query returns null.
        val format = UteClipManager.queryAudioFormat() ?: ClipAudioFormat.DEFAULT
        // 失败次数达上限的文件以 SYNC_FAILED 展示,等待手动重试
        for (file in exhausted) {
            restoreFailedItem(file.sessionId, OfflineSyncStage.SYNC_FAILED, file.fileSize, format.durationMsOf(file.fileSize))
        }

        if (notExhausted.isEmpty()) {
            Logger.d(TAG, "no pending file, ${exhausted.size} exhausted awaiting manual retry")
            ClipLogger.reportWarn(
                "offline",
                "离线-全部达上限待手动重试",
                "count=${exhausted.size}",
                "sessionIds=${exhausted.joinToString("|") { it.sessionId }}",
            )
            return
        }
        Logger.d(TAG, "start sync: pending=${notExhausted.size}/${files.size} format=$format")
        ClipLogger.report(
            "offline",
            "离线-开始同步",
            "pending=${notExhausted.size}",
            "total=${files.size}",
            "format=$format",
        )
        // Marks the state as running for the UI once there is real work to do.
        _state.update { it.copy(running = true) }

        // The connection and realtime hold are checked before each file only. A break leaves the
        // remaining files for a later round.
        for (file in notExhausted) {
            if (!UteClipManager.isConnected()) {
                Logger.w(TAG, "sync interrupted: device disconnected")
                ClipLogger.reportWarn("offline", "离线-被中断", "reason=设备断连")
                break
            }
            if (blockedByRealtimeRecording()) {
                Logger.d(TAG, "sync interrupted: realtime device recording started")
                ClipLogger.reportWarn("offline", "离线-被中断", "reason=实时录音开始")
                break
            }
            syncOne(sn, templateCode, file, format)
        }
        // Only rounds that reached the per-file loop report a total duration; early returns are
        // not timed.
        ClipLogger.reportTime("离线整轮时长", sn, System.currentTimeMillis() - start)
    }

    /** 续传本地已暂存但尚未完成上传的文件。 */
    suspend fun uploadStaged(sn: String, templateCode: String) {
        // The records come from stageLocally and are removed only by finishOne, the
        // staged-file-missing branch below or discardItem. A failed upload therefore stays staged
        // and is retried every round until its count is exhausted.
        val pending = OfflineSyncStore.pendingUploads(sn)
        if (pending.isEmpty()) return
        Logger.d(TAG, "resume staged uploads: ${pending.size}")
        ClipLogger.report("offline", "离线-续传暂存", "count=${pending.size}")
        for (upload in pending) {
            val file = File(upload.filePath)
            // A missing or zero-length file cannot be uploaded, so its record is dropped in the
            // else branch.
            if (file.exists() && file.length() > 0L) {
                // An exhausted session is shown as UPLOAD_FAILED without another attempt; only
                // retry or discardItem changes it.
                if (OfflineSyncStore.isFailExhausted(sn, upload.sessionId)) {
                    restoreFailedItem(upload.sessionId, OfflineSyncStage.UPLOAD_FAILED, file.length(), upload.durationMs)
                } else {
                    // The startedAtMs set here only applies to a new item; upsertItem keeps an
                    // existing item's start time.
                    updateItem(
                        OfflineSyncItem(
                            sessionId = upload.sessionId,
                            stage = OfflineSyncStage.UPLOADING,
                            position = 0L,
                            fileSize = file.length(),
                            durationMs = upload.durationMs,
                            startedAtMs = System.currentTimeMillis(),
                        )
                    )
                    uploadAndCreate(sn, templateCode, upload.sessionId, file, upload.durationMs)
                }
            } else {
                Logger.w(TAG, "staged file missing, give up: sessionId=${upload.sessionId}")
                ClipLogger.reportWarn("offline", "离线-暂存文件丢失", "sessionId=${upload.sessionId}")
                OfflineSyncStore.removePendingUpload(sn, upload.sessionId)
                removeItem(upload.sessionId, reason = "staged-file-missing")
            }
        }
    }

    suspend fun syncOne(
        sn: String,
        templateCode: String,
        file: ClipRecordFile,
        format: ClipAudioFormat,
    ) {
        val sessionId = file.sessionId
        ClipLogger.report("offline", "离线-单文件开始", "sessionId=$sessionId", "fileSize=${file.fileSize}")

        // The duration is estimated from the byte size through the format. The limit is 12 × 60 ×
        // 60 × 1000 = 43200000 ms, so anything longer is skipped.
        val durationMs = format.durationMsOf(file.fileSize)
        // 超过 12 小时：放弃同步，记为 skipped 以防反复触发
        if (durationMs > MAX_ALLOWED_AUDIO_DURATION_MS) {
            Logger.w(TAG, "skip over-long file: sessionId=$sessionId durationMs=$durationMs")
            ClipLogger.reportWarn("offline", "离线-超长跳过", "durationMs=$durationMs")
            // The skip is stored permanently, and no item is ever added to the list for it.
            OfflineSyncStore.markSkipped(sn, sessionId)
            return
        }

        updateItem(
            OfflineSyncItem(
                sessionId = sessionId,
                stage = OfflineSyncStage.PULLING,
                position = 0L,
                fileSize = file.fileSize,
                durationMs = durationMs,
                startedAtMs = System.currentTimeMillis(),
            )
        )

        // The path depends only on sn and sessionId, so a repeated pull of the same session
        // targets the same local file.
        val localFile = localFileOf(sn, sessionId)
        val pullStart = System.currentTimeMillis()
        // Progress callbacks go through updatePullProgress, which keeps the startedAtMs set just
        // above.
        val result = ClipOfflineFileSync.pullToOggFile(
            sessionId = sessionId,
            fileSize = file.fileSize,
            outputFile = localFile,
            format = format,
            fileType = file.fileType,
            onProgress = { current, total -> updatePullProgress(sessionId, current, total, durationMs) },
        )
        when (result) {
            is ClipPullOutcome.NotExist -> {
                ClipLogger.reportWarn("offline", "离线-单文件不存在", "sessionId=$sessionId")
                // not exist 表示设备端对应文件已不存在，永久记 skipped 不再重试。
                OfflineSyncStore.markSkipped(sn, sessionId)
                removeItem(sessionId, reason = "pull-not-exist")
                return
            }
            is ClipPullOutcome.Preempted -> {
                Logger.w(TAG, "sync preempted: sessionId=$sessionId")
                ClipLogger.reportWarn("offline", "离线-单文件被抢占", "sessionId=$sessionId")
                removeItem(sessionId, reason = "pull-preempted")
                return
            }
            is ClipPullOutcome.Failed -> {
                ClipLogger.reportError(
                    "offline",
                    "离线-单文件拉取失败",
                    "sessionId=$sessionId",
                    "reason=${result.reason}",
                )
                // Counts toward exhaustion. No pending upload exists yet, so a later round pulls
                // the file from the device again.
                onFailed(sn, sessionId, OfflineSyncStage.SYNC_FAILED, "pull failed: ${result.reason}", file.fileSize, durationMs)
                return
            }
            is ClipPullOutcome.Success -> {
                ClipLogger.report("offline", "离线-单文件拉取成功", "sessionId=$sessionId", "bytes=${result.file.length()}")
                ClipLogger.reportTime("离线单文件拉取时长", sessionId, System.currentTimeMillis() - pullStart)
                // 拉取结果带有效时长时以其为准
                val realDurationMs = if (result.durationMs > 0) result.durationMs else durationMs
                // Staging comes before the upload so that an upload failure leaves a registered
                // local copy for uploadStaged to resume, even after the device copy is gone.
                stageLocally(sn, sessionId, file.fileType, result.file, realDurationMs)
                uploadAndCreate(sn, templateCode, sessionId, result.file, realDurationMs)
            }
        }
    }

    /** 登记本地暂存待上传条目，并删除设备端文件；删除失败则记为 skipped。 */
    fun stageLocally(sn: String, sessionId: String, fileType: Int, localFile: File, durationMs: Long) {
        // The record is written before the device file is deleted, so the local copy is known
        // before the device copy disappears.
        OfflineSyncStore.addPendingUpload(
            sn,
            OfflineSyncStore.PendingUpload(
                sessionId = sessionId,
                filePath = localFile.absolutePath,
                durationMs = durationMs,
            )
        )
        ClipLogger.report("offline", "离线-本地暂存完成", "sessionId=$sessionId")
        // If deletion fails, the device file stays. markSkipped then stops later rounds from
        // pulling a second copy of a session that is already staged locally.
        if (UteClipManager.deleteRecordFile(sessionId, fileType)) {
            Logger.i(TAG, "delete device file ok: sn=$sn, sessionId=$sessionId, fileType=$fileType, localBytes=${localFile.length()}, durationMs=$durationMs")
            ClipLogger.report("offline", "离线-删设备文件成功", "sessionId=$sessionId", "fileType=$fileType", "localBytes=${localFile.length()}")
        } else {
            Logger.w(TAG, "delete device file failed, mark skipped: sessionId=$sessionId")
            ClipLogger.reportWarn("offline", "离线-删设备文件失败", "sessionId=$sessionId")
            OfflineSyncStore.markSkipped(sn, sessionId)
        }
    }

    /** 本地文件 → MD5 → 拿OSS token → 直传 OSS → 创建笔记。任一步失败都 onFailed 并保留本地缓存供重试。 */
    suspend fun uploadAndCreate(
        sn: String,
        templateCode: String,
        sessionId: String,
        localFile: File,
        durationMs: Long,
    ) {
        // The file length is taken once and reused for the token request, the failure items and
        // the note-created item.
        val totalBytes = localFile.length()
        val md5 = MD5Utils.getFileMd5(localFile)
        if (md5.isNullOrBlank()) {
            ClipLogger.reportError("offline", "离线-MD5计算失败", "sessionId=$sessionId")
            onFailed(sn, sessionId, OfflineSyncStage.UPLOAD_FAILED, "md5 failed", totalBytes, durationMs)
            return
        }

        // The MD5 and size let the server detect an audio file it already has, which the
        // duplicated and existNoteId branch below relies on.
        val tokenResp = AINoteDeviceRepository.getAudioUploadToken(md5, totalBytes, "opus")
        val token = tokenResp.data
        if (token == null) {
            ClipLogger.reportError(
                "offline",
                "离线-取上传凭证失败",
                "sessionId=$sessionId",
                "message=${tokenResp.message ?: ""}",
            )
            onFailed(sn, sessionId, OfflineSyncStage.UPLOAD_FAILED, "get upload token failed: ${tokenResp.message}", totalBytes, durationMs)
            return
        }

        // 服务端已有同一音频和笔记：跳过上传，直接销账
        if (token.duplicated == true || token.existNoteId != null) {
            Logger.d(TAG, "audio duplicated on server: sessionId=$sessionId noteId=${token.existNoteId}")
            ClipLogger.report("offline", "离线-服务端已存在该音频和笔记", "sessionId=$sessionId", "existNoteId=${token.existNoteId}")
            markNoteCreated(sessionId, totalBytes, durationMs, token.existNoteId)
            finishOne(sn, sessionId, localFile)
            return
        }

        val uploaded = uploadToOss(sn, sessionId, token, localFile, totalBytes, durationMs)
        // uploadToOss has already called onFailed when it returns false, so this path only
        // returns.
        if (!uploaded) return

        val noteResp = AINoteDeviceRepository.createOfflineNote(
            ossKey = token.ossKey ?: "",
            fileMd5 = md5,
            audioDurationMs = durationMs,
            format = "opus",
            templateCode = templateCode,
            deviceSn = sn,
            templateId = AiNoteTemplateCache.getDefaultTemplateId(),
            startedAt = startedAtOf(sessionId),
        )
        val noteId = noteResp.data?.noteId
        if (noteId == null) {
            // 服务端带了 message 时直接提示，失败处理里就不再重复 toast
            val message = noteResp.message ?: ""
            // When the server message was shown, notifyUser is false, so onFailed does not show a
            // second retry toast.
            if (message.isNotBlank()) ToastUtils.showToast(message)
            ClipLogger.reportError("offline", "离线-服务端创建笔记失败", "sessionId=$sessionId", "message=$message")
            onFailed(sn, sessionId, OfflineSyncStage.UPLOAD_FAILED, "create offline note failed: $message", totalBytes, durationMs, notifyUser = message.isBlank())
            return
        }
        Logger.d(TAG, "offline note created: sessionId=$sessionId noteId=$noteId")
        ClipLogger.report("offline", "离线-服务端创建笔记成功", "sessionId=$sessionId", "noteId=$noteId")
        markNoteCreated(sessionId, totalBytes, durationMs, noteId)
        // The pending record and the local file are removed only after the note exists, so every
        // earlier failure keeps the file for retry.
        finishOne(sn, sessionId, localFile)
    }

    /** OSS 直传。失败 onFailed 并返回 false。 */
    suspend fun uploadToOss(
        sn: String,
        sessionId: String,
        token: AudioUploadToken,
        localFile: File,
        totalBytes: Long,
        durationMs: Long,
    ): Boolean {
        val endpoint = token.endpoint
        val bucketName = token.bucketName
        val ossKey = token.ossKey
        val accessKeyId = token.accessKeyId
        val accessKeySecret = token.accessKeySecret
        val securityToken = token.securityToken
        // Any blank credential field fails the upload before a transfer starts, counting as an
        // UPLOAD_FAILED attempt.
        if (endpoint.isNullOrBlank() ||
            bucketName.isNullOrBlank() ||
            ossKey.isNullOrBlank() ||
            accessKeyId.isNullOrBlank() ||
            accessKeySecret.isNullOrBlank() ||
            securityToken.isNullOrBlank()
        ) {
            ClipLogger.reportError("offline", "离线-凭证不完整", "sessionId=$sessionId")
            onFailed(sn, sessionId, OfflineSyncStage.UPLOAD_FAILED, "incomplete upload token", totalBytes, durationMs)
            return false
        }

        val uploadStart = System.currentTimeMillis()
        // This item has no startedAtMs, so upsertItem keeps the start time from the existing item.
        updateItem(
            OfflineSyncItem(
                sessionId = sessionId,
                stage = OfflineSyncStage.UPLOADING,
                position = 0L,
                fileSize = totalBytes,
                durationMs = durationMs,
            )
        )
        val uploadResult = StsDirectUploader.upload(
            filePath = localFile.absolutePath,
            endpoint = endpoint,
            bucketName = bucketName,
            ossKey = ossKey,
            accessKeyId = accessKeyId,
            accessKeySecret = accessKeySecret,
            securityToken = securityToken,
            onProgress = { current, total ->
                updateItem(
                    OfflineSyncItem(
                        sessionId = sessionId,
                        stage = OfflineSyncStage.UPLOADING,
                        position = current,
                        fileSize = total,
                        durationMs = durationMs,
                    )
                )
            },
        )
        if (!uploadResult.success) {
            ClipLogger.reportError("offline", "离线-OSS上传失败", "sessionId=$sessionId", "message=${uploadResult.errorMessage ?: ""}")
            onFailed(sn, sessionId, OfflineSyncStage.UPLOAD_FAILED, "oss upload failed: ${uploadResult.errorMessage}", totalBytes, durationMs)
            return false
        }
        ClipLogger.reportTime("离线OSS上传时长", sessionId, System.currentTimeMillis() - uploadStart)
        return true
    }

    /** 销账完成：清理 store 中的 pendingUploads 并删除本地缓存。 */
    fun finishOne(sn: String, sessionId: String, localFile: File) {
        // The store record goes first, so a later failure to delete the file does not bring the
        // session back into uploadStaged.
        OfflineSyncStore.removePendingUpload(sn, sessionId)
        discardLocal(localFile)
        ClipLogger.report("offline", "离线-销账完成", "sessionId=$sessionId")
    }

    fun markNoteCreated(sessionId: String, size: Long, durationMs: Long, noteId: Long?) {
        // Clearing the manual mark on success keeps a later failure of this session from showing a
        // toast for an old retry.
        manualRetrySessions.remove(sessionId)
        if (noteId == null) {
            removeItem(sessionId, reason = "created-without-noteid")
            return
        }
        updateItem(
            OfflineSyncItem(
                sessionId = sessionId,
                stage = OfflineSyncStage.NOTE_CREATED,
                position = size,
                fileSize = size,
                durationMs = durationMs,
                noteId = noteId,
            )
        )
    }

    /**
     * 统一更新失败状态并记 fail 计数。
     * 注意：这里不写 PendingUpload。
     */
    fun onFailed(sn: String, sessionId: String, stage: OfflineSyncStage, reason: String, totalBytes: Long, durationMs: Long, notifyUser: Boolean = true) {
        // markFailed returns the updated failure count, which also feeds isFailExhausted in later
        // rounds.
        val count = OfflineSyncStore.markFailed(sn, sessionId)
        Logger.w(TAG, "sync failed: sessionId=$sessionId stage=$stage reason=$reason failCount=$count")
        val tag = if (stage == OfflineSyncStage.SYNC_FAILED) "离线-同步失败销账" else "离线-上传失败销账"
        ClipLogger.reportError(
            "offline",
            tag,
            "sessionId=$sessionId",
            "reason=$reason",
            "failCount=$count",
        )
        // Progress resets to 0, and the item keeps the size and duration passed in for display.
        updateItem(
            OfflineSyncItem(
                sessionId = sessionId,
                stage = stage,
                position = 0L,
                fileSize = totalBytes,
                durationMs = durationMs,
            )
        )
        // 手动重试产生的失败冒一个 toast 给反馈；调用方已提示过时不再重复。
        if (manualRetrySessions.remove(sessionId) && notifyUser) {
            ToastUtils.showToast(
                Resource.getString(
                    if (stage == OfflineSyncStage.SYNC_FAILED) R.string.note_retry_sync_failed
                    else R.string.note_retry_upload_failed,
                ),
            )
        }
    }

    fun startedAtOf(sessionId: String): String? {
        val ms = startedAtMsOf(sessionId) ?: return null
        // runCatching turns a formatter exception into null, so the note is created without a
        // start time instead of failing.
        return runCatching { TimeUtils.formatTimestamp(ms, "yyyy-MM-dd HH:mm:ss") }.getOrNull()
    }

    /**
     * sessionId 是设备录音开始时的秒级时间戳，范围外的值视为无效并返回 null。
     */
    fun startedAtMsOf(sessionId: String): Long? {
        val seconds = sessionId.toLongOrNull() ?: return null
        // Example: "1700000000" is inside the range and gives 1700000000000 ms; a non-numeric or
        // out-of-range sessionId gives null.
        if (seconds !in 1_577_808_000L..4_102_444_800L) return null
        return seconds * 1000L
    }

    fun localFileOf(sn: String, sessionId: String): File {
        // The directory lives in app-private files storage and is created on demand.
        val dir = File(AppInfo.getAppContext().filesDir, "ai_note_offline").apply {
            if (!exists()) mkdirs()
        }
        // For example, sn "S1" and sessionId "1700000000" map to S1_1700000000.opus.
        return File(dir, "${sn}_$sessionId.opus")
    }

    /** 解绑时删除该设备所有暂存的本地文件。 */
    fun discardStaged(sn: String?) {
        // Only the files are deleted here. The pending records remain, and uploadStaged drops any
        // record whose file is missing.
        if (sn.isNullOrBlank()) return
        val pending = OfflineSyncStore.pendingUploads(sn)
        if (pending.isEmpty()) return
        Logger.d(TAG, "discard ${pending.size} staged files on unbind")
        for (upload in pending) {
            discardLocal(File(upload.filePath))
        }
    }

    fun discardLocal(file: File) {
        try {
            // The delete result is ignored, and any exception is logged instead of thrown, so
            // cleanup never aborts the caller.
            if (file.exists()) file.delete()
        } catch (t: Throwable) {
            Logger.w(TAG, "delete local file failed: ${t.message}")
        }
    }

    fun updateItem(item: OfflineSyncItem) {
        // The whole item is replaced, keeping only the existing startedAtMs when it is above 0.
        upsertItem(item.sessionId) { item }
    }

    fun restoreFailedItem(sessionId: String, stage: OfflineSyncStage, total: Long, durationMs: Long) {
        // Failed items show position 0 and are built inside the update so they merge with any
        // existing item's start time.
        upsertItem(sessionId) {
            OfflineSyncItem(
                sessionId = sessionId,
                stage = stage,
                position = 0L,
                fileSize = total,
                durationMs = durationMs,
            )
        }
    }

    fun updatePullProgress(sessionId: String, current: Long, total: Long, durationMs: Long) {
        // Called from the pull progress callback; each call rewrites position and total while
        // keeping the stage at PULLING.
        upsertItem(sessionId) {
            OfflineSyncItem(
                sessionId = sessionId,
                stage = OfflineSyncStage.PULLING,
                position = current,
                fileSize = total,
                durationMs = durationMs,
            )
        }
    }
}
