/*
 * Turns a stream of Opus packets into live speech-recognition text. Each packet is decoded by
 * OpusStreamDecoder, whose PCM callback feeds pcmSource, which RealtimeASRHelper reads from. The
 * helper's partial and sentence-end results go out through listener. A volatile DialogState gates
 * every transition, so send, pause, resume and close may run on different threads. Every init,
 * start, stop and release on the helper is posted to one HandlerThread, so those calls run in
 * order. Counters record how much audio was fed before and after the session was abandoned, for
 * log reports.
 */
package tmall.campus.and.cliprecorder.upload

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.tmall.campus.asr.nui.PcmFeedAudioSource
import com.tmall.campus.asr.nui.RealtimeASRHelper
import com.tmall.campus.logger.Logger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.stream.OpusStreamDecoder

/**
 * 实时 ASR（[RealtimeASRHelper]）持续转写模式的上传器。
 *
 * 把收到的 opus 每包交给 [OpusStreamDecoder] 解码为 PCM，再**实时**喂给 ASR SDK。
 *
 * 流水线：
 *   [send]([opus]) → [OpusStreamDecoder] 解码 → PCM 回调
 *     → [PcmFeedAudioSource.feed] → ASR SDK 识别 → [RealtimeASRHelper.Listener] 回 [UploaderListener]
 *
 * NUI 相关操作（init/start/stop/release）都丢到自建 [HandlerThread] 串行执行。
 *
 * ## 跨线程访问
 * [send] / [pause] / [resume] / [close] 可能在不同线程里调用，用 `@Volatile` + 状态
 * 判断保证状态一致；所有 NUI 调用最终都在 NUI 线程串行执行。
 */
class AsrStreamUploader(private val meetingJoinUrl: String) : VoiceStreamUploader {

    @Volatile
    var listener: UploaderListener? = null

    private val pcmSource = PcmFeedAudioSource()
    /**
     * The callback writes decoded PCM straight into pcmSource, so this class never buffers audio
     * itself.
     */
    private val decoder = OpusStreamDecoder { pcm -> pcmSource.feed(pcm) }
    private val asrHelper = RealtimeASRHelper()

    /** NUI 专用 HandlerThread：所有 ASR lifecycle 调用在此线程串行执行。 */
    private val nuiThread = HandlerThread("clip-asr-nui")
    /**
     * Set only in open after the thread starts; while it is null, pause, resume and close post
     * nothing.
     */
    @Volatile
    private var nuiHandler: Handler? = null

    /**
     * IDLE until open; RUNNING and PAUSED alternate through pause and resume; CLOSED is terminal,
     * reached by close, abandon, or a failed init or start.
     */
    private enum class DialogState { IDLE, RUNNING, PAUSED, CLOSED }

    /** 当前会话状态。 */
    @Volatile
    private var dialogState: DialogState = DialogState.IDLE

    // ---- 排查用计数器（跨线程累加，日志用） ----
    /** 未放弃时累计送入的字节数（opus 包之和）。 */
    private val fedBytes = AtomicLong(0)
    /** 未放弃时累计送入的包数。 */
    private val fedChunks = AtomicInteger(0)
    /** 会话放弃后仍送入的累计字节数。 */
    private val droppedAfterAbandonBytes = AtomicLong(0)
    /** 最近一次送入数据的时间（未放弃时）。 */
    @Volatile private var lastFedAtMs: Long = 0
    /** 会话放弃（走 CLOSED）的时刻，0 表示未放弃。用于区分“放弃后仍在供音”以及滞留时长。 */
    @Volatile private var abandonedAtMs: Long = 0
    /** 放弃后仍在供音只上报一次，避免刷屏。 */
    @Volatile private var abandonedFeedReported = false

    /**
     * The empty-URL check (101) and decoder start (102) fail synchronously, before any thread
     * starts. Init and start failures (103) arrive later from the NUI thread.
     */
    override fun open() {
        if (meetingJoinUrl.isEmpty()) {
            Logger.e(TAG, "meetingJoinUrl empty, abort")
            ClipLogger.reportError("asr", "ASR转写-初始化失败", "code=101", "reason=meetingJoinUrl empty")
            listener?.onError(ERROR_CODE_EMPTY_URL, "meetingJoinUrl empty")
            return
        }
        // 解码器启动失败直接回 OPUS_FAIL。
        if (!decoder.start()) {
            ClipLogger.reportError("asr", "ASR转写-初始化失败", "code=102", "reason=opus decoder init failed")
            listener?.onError(ERROR_CODE_OPUS_FAIL, "opus decoder init failed")
            return
        }
        // 在 NUI 线程初始化 + 启动 ASR；失败回 ASR_FAIL
        asrHelper.setAudioSource(pcmSource)
        asrHelper.setListener(asrListener)
        // RUNNING is set before init finishes, so send and pause act on a live session meanwhile.
        dialogState = DialogState.RUNNING
        // The isAlive check keeps a repeated open from starting the same thread twice, which
        // Thread.start rejects with an exception.
        if (!nuiThread.isAlive) nuiThread.start()
        // HandlerThread.getLooper blocks until the started thread has prepared its looper.
        val handler = Handler(nuiThread.looper)
        nuiHandler = handler
        handler.post {
            val ok = asrHelper.init(RealtimeASRHelper.Config(meetingJoinUrl))
            if (!ok) {
                dialogState = DialogState.CLOSED
                ClipLogger.reportError("asr", "ASR转写-初始化失败", "code=103", "reason=asr init failed")
                listener?.onError(ERROR_CODE_ASR_FAIL, "asr init failed")
                return@post
            }
            if (!asrHelper.start()) {
                dialogState = DialogState.CLOSED
                ClipLogger.reportError("asr", "ASR转写-初始化失败", "code=103", "reason=asr start failed")
                listener?.onError(ERROR_CODE_ASR_FAIL, "asr start failed")
                return@post
            }
            ClipLogger.report("asr", "ASR转写-会话开启")
        }
    }

    /**
     * Every packet reaches the decoder, even after abandonment. Only the bookkeeping differs: once
     * abandonedAtMs is set, bytes go to droppedAfterAbandonBytes instead of fedBytes and
     * fedChunks.
     */
    override fun send(opus: ByteArray) {
        // 会话已放弃后仍有数据送入：统计字节数，首次上报一次。
        if (abandonedAtMs > 0) {
            droppedAfterAbandonBytes.addAndGet(opus.size.toLong())
            // Three 80-byte packets after abandonment log once, showing 80 dropped bytes, while
            // the counter ends at 240.
            if (!abandonedFeedReported) {
                abandonedFeedReported = true
                ClipLogger.reportError(
                    "asr",
                    "ASR转写-放弃后仍在供音",
                    "丢弃字节=${droppedAfterAbandonBytes.get()}",
                    "距放弃ms=${sinceMs(abandonedAtMs)}",
                    "dialogState=$dialogState"
                )
            }
        } else {
            // 统计本次喂入量。
            lastFedAtMs = SystemClock.elapsedRealtime()
            fedBytes.addAndGet(opus.size.toLong())
            fedChunks.incrementAndGet()
        }
        decoder.write(opus)
    }

    override fun pause() {
        if (dialogState != DialogState.RUNNING) {
            ClipLogger.reportWarn("asr", "ASR转写-暂停未生效", "dialogState=$dialogState")
            return
        }
        // Only RUNNING can pause. The PCM stream is ended first, then stop is posted behind any
        // pending NUI work.
        dialogState = DialogState.PAUSED
        ClipLogger.report("asr", "ASR转写-会话暂停")
        pcmSource.end()  // 结束 PCM 流
        nuiHandler?.post { asrHelper.stop() }
    }

    override fun resume() {
        if (dialogState != DialogState.PAUSED) {
            ClipLogger.reportWarn("asr", "ASR转写-恢复未生效", "dialogState=$dialogState")
            return
        }
        // State flips before posting, and the posted task rechecks it, so a close or abandon
        // arriving in between skips start.
        dialogState = DialogState.RUNNING
        ClipLogger.report("asr", "ASR转写-会话恢复")
        pcmSource.reset()  // 重置 PCM 流
        nuiHandler?.post {
            if (dialogState != DialogState.RUNNING) return@post
            if (!asrHelper.start()) {
                listener?.onError(ERROR_CODE_ASR_FAIL, "asr resume failed")
            }
        }
    }

    /**
     * Sets CLOSED from any state. It ends the PCM stream and releases the decoder on the caller's
     * thread. Helper teardown and the thread quit run as one posted task, and onClosed fires
     * before that task runs.
     */
    override fun close(reason: CloseReason) {
        dialogState = DialogState.CLOSED
        ClipLogger.report(
            "asr", "ASR转写-会话关闭", "reason=$reason",
            "累计供音字节=${fedBytes.get()}",
            "累计供音片数=${fedChunks.get()}",
            "放弃后丢弃字节=${droppedAfterAbandonBytes.get()}",
            "距上次供音ms=${sinceMs(lastFedAtMs)}"
        )
        pcmSource.end()
        decoder.release()
        nuiHandler?.post {
            // Detaching asrListener first stops callbacks raised during stop or release from
            // reaching it.
            asrHelper.setListener(null)
            asrHelper.stop()
            asrHelper.release()
            nuiThread.quitSafely()
        }
        listener?.onClosed(reason)
    }

    // ---- ASR 回调 -> UploaderListener ----
    private val asrListener = object : RealtimeASRHelper.Listener {
        override fun onPartialResult(text: String, rawResponse: String) {
            listener?.onAsrText(text, isFinal = false)
        }
        override fun onSentenceEnd(text: String, rawResponse: String) {
            listener?.onAsrText(text, isFinal = true)
        }
        // A completion or error while PAUSED, IDLE or CLOSED is ignored.
        override fun onCompleted() {
            // 仅在仍有活动会话时才放弃
            if (dialogState == DialogState.RUNNING) abandon("completed", "closed by server")
        }
        override fun onError(code: Int, message: String?) {
            if (dialogState == DialogState.RUNNING) {
                abandon("error=$code", message ?: "")
            }
        }
    }

    /**
     * 距给定时间点（elapsedRealtime 为基准）已过的毫秒数；时间点未设置返回 -1。
     */
    private fun sinceMs(markMs: Long): Long =
        if (markMs <= 0) -1 else SystemClock.elapsedRealtime() - markMs

    /**
     * ASR 异步异常：**不调用 [UploaderListener.onError]**，仅记录统计后放弃会话。
     *
     * 转为 CLOSED 状态、记下放弃时刻、上报日志。
     */
    private fun abandon(cause: String, detail: String) {
        val prev = dialogState
        dialogState = DialogState.CLOSED
        // A nonzero value switches send into drop-counting mode, and nothing in this class resets
        // it.
        abandonedAtMs = SystemClock.elapsedRealtime()
        Logger.w(TAG, "asr session abandoned, cause=$cause detail=$detail")
        ClipLogger.reportError(
            "asr", "ASR转写-会话异常放弃",
            "cause=$cause", "message=$detail",
            "距上次供音ms=${sinceMs(lastFedAtMs)}",
            "累计供音字节=${fedBytes.get()}",
            "累计供音片数=${fedChunks.get()}",
            "放弃前状态=$prev"
        )
        // 不释放 decoder / helper，由 close() 统一收尾。
    }

    companion object {
        private const val TAG = "AsrStreamUploader"
        /**
         * These values match the code= fields in the initialization error reports.
         */
        const val ERROR_CODE_EMPTY_URL = 101
        const val ERROR_CODE_OPUS_FAIL = 102
        const val ERROR_CODE_ASR_FAIL = 103
    }
}
