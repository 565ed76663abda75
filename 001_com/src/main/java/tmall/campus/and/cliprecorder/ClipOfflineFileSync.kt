/*
 * Pulls an offline recording from the device and wraps its chunks into an Ogg Opus file. After the
 * argument and storage checks, a puller streams each chunk straight into the writer, and the
 * writer is closed whether the pull returns or throws. The pull result is checked first, then the
 * writer's failure flag and duration, to choose the outcome. Any outcome other than Success, and
 * any exception, deletes the output file through discard.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.StorageUtils
import java.io.File
import tmall.campus.and.cliprecorder.bean.ClipAudioFormat
import tmall.campus.and.cliprecorder.bean.ClipPullOutcome
import tmall.campus.and.cliprecorder.stream.OfflineFilePuller
import tmall.campus.and.cliprecorder.stream.OggOpusWriter

/**
 * 离线录音文件收取：拉取设备侧的离线录音数据，封装为 OggOpus 文件写入 outputFile。
 */
internal object ClipOfflineFileSync {

    /**
     * 拉取离线录音并写入 [outputFile]，返回 [ClipPullOutcome]。
     * 非成功结果或拉取过程中抛出异常时，残缺文件会被删除。
     */
    suspend fun pullToOggFile(
        sessionId: String,
        fileSize: Long,
        outputFile: File,
        format: ClipAudioFormat,
        fileType: Int,
        onProgress: (received: Long, total: Long) -> Unit = { _, _ -> },
    ): ClipPullOutcome {
        // An empty session id or a non-positive size fails before any logging or storage check.
        if (sessionId.isEmpty()) {
            return ClipPullOutcome.Failed("empty sessionId")
        }
        if (fileSize <= 0L) {
            return ClipPullOutcome.Failed("invalid fileSize=$fileSize")
        }

        ClipLogger.report("offline", "离线-拉取发起", "sessionId=$sessionId", "fileSize=$fileSize")

        // 空间预检：不足则放弃本次收取，返回 Failed
        if (!StorageUtils.canSave(fileSize)) {
            Logger.w("ClipOfflineFileSync", "no space for offline file: sessionId=$sessionId size=$fileSize")
            ClipLogger.reportError("offline", "离线-本地存储不足", "sessionId=$sessionId", "fileSize=$fileSize")
            return ClipPullOutcome.Failed("insufficient storage")
        }

        // The writer is created before the pull starts so that each chunk can be written as soon
        // as it arrives.
        val writer = OggOpusWriter(
            outputFile = outputFile,
            sampleRate = format.sampleRate,
            channels = format.channels,
            frameBytes = format.frameBytes,
            frameMs = format.frameMs,
        )
        // Only the success branch sets this flag, and the outer finally reads it to decide whether
        // the file is deleted.
        var keepFile = false
        try {
            val result = try {
                val puller = OfflineFilePuller()
                puller.pull(
                    sessionId = sessionId,
                    fileSize = fileSize,
                    fileType = fileType,
                    onData = { chunk -> writer.write(chunk) },
                    onProgress = onProgress,
                )
            } finally {
                // 无论拉取正常结束还是抛出（如协程取消），都先关闭 writer
                writer.close()
            }
            // Both values are read after the pull has finished and the writer is closed.
            val writeFailed = writer.isFailed
            val durationMs = writer.durationMs
            val outcome: ClipPullOutcome
            // Branch order matters: a NotExist, Preempted or Failed pull result wins over writer
            // state. For example, a Preempted pull with a write error still yields Preempted.
            when {
                result is OfflineFilePuller.PullResult.NotExist -> {
                    outcome = ClipPullOutcome.NotExist
                }
                result is OfflineFilePuller.PullResult.Preempted -> {
                    outcome = ClipPullOutcome.Preempted
                }
                result is OfflineFilePuller.PullResult.Failed -> {
                    outcome = ClipPullOutcome.Failed(result.reason)
                }
                writeFailed -> {
                    ClipLogger.reportError("offline", "离线-Ogg封装失败", "sessionId=$sessionId", "fileSize=$fileSize")
                    outcome = ClipPullOutcome.Failed("ogg write failed")
                }
                // A zero duration without a write failure, such as a pull that delivered no
                // chunks, is still treated as a failure.
                durationMs <= 0L -> {
                    // 没有写入任何音频帧
                    ClipLogger.reportError("offline", "离线-无音频帧", "sessionId=$sessionId")
                    outcome = ClipPullOutcome.Failed("no audio frame written")
                }
                else -> {
                    keepFile = true
                    Logger.d(
                        "ClipOfflineFileSync",
                        "offline file ready: sessionId=$sessionId bytes=${outputFile.length()} durationMs=$durationMs"
                    )
                    ClipLogger.report("offline", "离线-文件就绪", "sessionId=$sessionId", "bytes=${outputFile.length()}", "durationMs=$durationMs")
                    outcome = ClipPullOutcome.Success(file = outputFile, durationMs = durationMs)
                }
            }
            return outcome
        } finally {
            // 除成功路径外（含异常路径）均删除残缺文件，避免后续误用
            if (!keepFile) {
                discard(outputFile)
            }
        }
    }

    /**
     * Deletes the file if it exists. Any Throwable is logged and not rethrown, so a failed delete
     * never replaces the outcome or exception that is passing through the caller's finally.
     */
    fun discard(file: File) {
        try {
            if (file.exists()) {
                file.delete()
            }
        } catch (t: Throwable) {
            Logger.w("ClipOfflineFileSync", "discard partial file failed: ${t.message}")
        }
    }
}
