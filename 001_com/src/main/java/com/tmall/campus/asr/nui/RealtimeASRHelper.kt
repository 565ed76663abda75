/*
 * Wraps a native streaming speech recognizer. The SDK is initialized once, then dialogs are
 * started and stopped repeatedly, with audio fed either by a caller-supplied AudioSource or by an
 * internally built microphone recorder. start and stop post their SDK calls onto one background
 * handler thread, so those calls run in call order and off the caller's thread. The SDK pulls
 * audio and reports audio-state changes and recognition events through nuiCallback, which parses
 * the JSON and forwards the results to the Listener. The dialogRunning and stopping flags,
 * together with a lock and condition, make a start queued after a stop wait until the SDK reports
 * completion or an error, or until 3 seconds pass.
 */
package com.tmall.campus.asr.nui

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import com.alibaba.fastjson.JSON
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.tmall.campus.asr.utils.ASRLogger
import com.tmall.campus.utils.AppInfo
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 实时ASR录音引擎（基于阿里云 NUI SDK）
 *
 * 特点：
 * 1. 只 initialize 一次，重复 init 只更新配置
 * 2. 每次录音 start() / stop() 复用，不会反复初始化
 * 3. 录音数据可通过 [AudioSource] 提供，未设置时使用内部 AudioRecord 采集
 *
 * 使用方式：
 * ```
 * val engine = RealtimeASRHelper(context)
 * engine.setListener(listener)
 * engine.init(config)
 * engine.start()            // 开始录音
 * engine.stop()             // 停止录音
 * ```
 */
class RealtimeASRHelper(
	private val context: Context = AppInfo.getAppContext(),
) {

	// 录音数据来源
	interface AudioSource {
		/**
		 * Called from the SDK's audio-pull callback with the SDK's own buffer, and its return
		 * value is handed straight back to the SDK.
		 */
		fun read(buffer: ByteArray, len: Int): Int
		fun onOpen() {}
		fun onPause() {}
		fun onClose()
	}

	/**
	 * Only sampleRate and format are resent on every start; the other fields go into the init
	 * parameters, which are sent only on the first successful init.
	 */
	data class Config(
		// 服务连接地址（必填）
		val meetingJoinUrl: String,
		// 采样率，默认 16000
		val sampleRate: Int = 16000,
		// 音频格式，默认 pcm
		val format: String = "pcm",
		// 是否开启连接重连，默认 true
		val enableReconnection: Boolean = true,
		// 是否保存 wav 到 debug_path，默认 false
		val saveWav: Boolean = false,
	)

	/**
	 * onCompleted and onError run after the running and stopping flags are cleared, so start may
	 * be called again from inside them.
	 */
	interface Listener {
		fun onStarted(taskId: String) {}
		fun onPartialResult(text: String, rawResponse: String)
		fun onSentenceEnd(text: String, rawResponse: String)
		fun onCompleted()
		fun onError(code: Int, message: String?)
	}

	private val nuiInstance = NativeNui()
	private var config: Config? = null
	private var audioSource: AudioSource? = null
	private var listener: Listener? = null
	private var audioRecord: AudioRecord? = null

	/**
	 * Set only after initialize returns 0 and cleared by release; start refuses to run while it is
	 * false.
	 */
	@Volatile
	private var initialized = false

	/**
	 * Set on the handler thread once startDialog succeeds, and cleared by completion or error
	 * events, by release, or by a stop-confirmation timeout.
	 */
	@Volatile
	private var dialogRunning = false

	/**
	 * Raised by stop before it posts stopDialog, so a start that follows can tell a stop is still
	 * in flight.
	 */
	@Volatile
	private var stopping = false
	private val stopLock = ReentrantLock()
	private val stopConfirmed = stopLock.newCondition()

	/**
	 * A queued start blocks this thread while it waits on a pending stop, which delays everything
	 * posted after it. release quits it and puts a fresh one in its place, as a quit thread cannot
	 * start again.
	 */
	private var handlerThread = HandlerThread("RealtimeAsr")
	private lateinit var handler: Handler

	fun setListener(listener: Listener?) {
		this.listener = listener
	}

	fun setAudioSource(source: AudioSource?) {
		audioSource = source
	}

	// ========== SDK初始化 ==========

	fun init(config: Config): Boolean {
		// A repeated init only swaps the stored config, and the new values reach the SDK only
		// through genParams on the next start.
		if (initialized) {
			ASRLogger.d("RealtimeAsrEngine already initialized, skip")
			this.config = config
			return true
		}
		if (!handlerThread.isAlive) {
			handlerThread.start()
		}
		handler = Handler(handlerThread.looper)

		val cacheDir = context.externalCacheDir?.absolutePath?.let { "$it/realtime_asr" } ?: ""
		val initParams = genInitParams(config, cacheDir)
		val ret = nuiInstance.initialize(nuiCallback, initParams, Constants.LogLevel.LOG_LEVEL_DEBUG, true)
		if (ret != 0) {
			ASRLogger.e("RealtimeAsrEngine initialize failed, ret=$ret")
			return false
		}
		this.config = config
		initialized = true
		ASRLogger.d("RealtimeAsrEngine initialize success")
		return true
	}

	// ========== 开始录音（每次录音调一次） ==========

	fun start(): Boolean {
		if (!initialized) {
			ASRLogger.e("RealtimeAsrEngine not initialized")
			return false
		}
		val cfg = config
		if (cfg == null) {
			ASRLogger.e("RealtimeAsrEngine missing config")
			return false
		}
		// A start made while a stop is pending is not skipped; it falls through and queues a new
		// dialog behind the stop.
		if (dialogRunning && !stopping) {
			ASRLogger.d("RealtimeAsrEngine already running")
			return true
		}

		// 确认音频来源
		if (audioSource == null) {
			ensureAudioRecord(cfg)
			if (audioRecord == null || audioRecord!!.state != AudioRecord.STATE_INITIALIZED) {
				ASRLogger.e("AudioRecord init failed")
				releaseAudioRecord()
				return false
			}
		}

		// Returning true only means the request was queued, and a startDialog failure arrives
		// later through onError.
		handler.post {
			// On timeout the flags have already been forced idle, so the new dialog starts
			// regardless.
			if (!awaitStopConfirmed()) {
				ASRLogger.e("stop confirm timeout, start dialog anyway")
			}
			// The stopped dialog's audio close may have released the recorder checked above.
			if (audioSource == null) ensureAudioRecord(cfg)
			nuiInstance.setParams(genParams(cfg))
			val ret = nuiInstance.startDialog(Constants.VadMode.TYPE_P2T, "{}")
			ASRLogger.d("startDialog ret=$ret")
			if (ret != 0) {
				listener?.onError(ret, "startDialog failed")
			} else {
				dialogRunning = true
			}
		}
		return true
	}

	// ========== 停止录音（不销毁引擎，可下次再 start） ==========

	fun stop() {
		// The stop is posted whenever the SDK is initialized, so one made before a queued
		// startDialog has run comes after it; one that finds no dialog running only clears stopping.
		if (!initialized) return
		stopping = true
		handler.post {
			if (!dialogRunning) return@post markDialogFinished()
			val ret = nuiInstance.stopDialog()
			ASRLogger.d("stopDialog ret=$ret")
		}
	}

	// ========== 彻底释放 ==========

	fun release() {
		try {
			// This runs on the caller's thread, not the handler, and tears down the SDK directly.
			if (dialogRunning) {
				nuiInstance.stopDialog()
			}
			nuiInstance.release()
		} catch (e: Exception) {
			ASRLogger.e("release error: ${e.message}")
		}
		releaseAudioRecord()
		// Wakes any start blocked in awaitStopConfirmed.
		markDialogFinished()
		handlerThread.quitSafely()
		handlerThread = HandlerThread("RealtimeAsr")
		initialized = false
		ASRLogger.d("RealtimeAsrEngine released")
	}

	/**
	 * The stopping reset and the signal happen under stopLock, so a waiter cannot miss the wakeup
	 * between its check and its await.
	 */
	private fun markDialogFinished() {
		dialogRunning = false
		stopLock.withLock {
			stopping = false
			stopConfirmed.signalAll()
		}
	}

	/**
	 * 等待 SDK stopDialog -> EVENT_TRANSCRIBER_COMPLETE 的状态落定，最多等待 3000ms。
	 */
	private fun awaitStopConfirmed(): Boolean {
		stopLock.withLock {
			if (!stopping) return true

			// awaitNanos returns the time left, so early wakeups still stay within the 3000 ms
			// total before the loop gives up.
			var remainingNanos = TimeUnit.MILLISECONDS.toNanos(3000L)
			while (stopping && remainingNanos > 0L) {
				remainingNanos = stopConfirmed.awaitNanos(remainingNanos)
			}
			if (!stopping) return true

			stopping = false
			dialogRunning = false
		}
		return false
	}

	// ========== 内部：AudioRecord 管理 ==========

	@SuppressLint("MissingPermission")
	private fun ensureAudioRecord(cfg: Config) {
		if (audioRecord != null) return
		val frameBytes: Int = waveFrameBytes(cfg.sampleRate)
		// The buffer holds four frames: at 16000 Hz a frame is 640 bytes, so the buffer is 2560
		// bytes.
		audioRecord = AudioRecord(
			MediaRecorder.AudioSource.DEFAULT,
			cfg.sampleRate,
			AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			frameBytes * 4
		)
	}

	private fun releaseAudioRecord() {
		// stop may throw if recording never began, and the exception is ignored so the release
		// still happens.
		try {
			audioRecord?.stop()
		} catch (_: Exception) {
		}
		audioRecord?.release()
		audioRecord = null
	}

	private val nuiCallback = object : INativeNuiCallback {
		override fun onNuiEventCallback(
			event: Constants.NuiEvent?,
			resultCode: Int,
			arg2: Int,
			kwsResult: KwsResult?,
			asrResult: AsrResult?,
		) {
			ASRLogger.d("event=$event resultCode=$resultCode arg2=$arg2 kwsResult=$kwsResult asrResult=$asrResult")
			when (event) {
				Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED -> {
					// The task id comes from header.task_id in the full response JSON; a missing
					// field or unparsable JSON gives an empty string.
					val taskId = extractHeaderField(asrResult?.allResponse, "task_id") ?: ""
					listener?.onStarted(taskId)
				}

				Constants.NuiEvent.EVENT_SENTENCE_END -> {
					val raw = asrResult?.asrResult ?: ""
					listener?.onSentenceEnd(extractPayloadResult(raw), raw)
				}

				Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
					val raw = asrResult?.asrResult ?: ""
					listener?.onPartialResult(extractPayloadResult(raw), raw)
				}

				// Clearing the flags before notifying unblocks any start waiting on this stop.
				Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
					markDialogFinished()
					listener?.onCompleted()
				}

				Constants.NuiEvent.EVENT_ASR_ERROR,
				Constants.NuiEvent.EVENT_MIC_ERROR -> {
					markDialogFinished()
					listener?.onError(resultCode, asrResult?.asrResult)
				}

				else -> {}
			}
		}

		override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
			// The source is read on every request, so whichever source is set at that moment
			// supplies the data.
			val source = audioSource
			if (source != null) {
				return source.read(buffer, len)
			} else {
				// -1 is returned to the SDK when the internal recorder is missing or not
				// initialized.
				val record = audioRecord ?: return -1
				if (record.state != AudioRecord.STATE_INITIALIZED) return -1
				return record.read(buffer, 0, len)
			}
		}

		// The internal recorder starts on OPEN and stops on PAUSE. CLOSE releases it and nulls the
		// field, so the next start builds a new one.
		override fun onNuiAudioStateChanged(state: Constants.AudioState?) {
			ASRLogger.d("onNuiAudioStateChanged: ${state}")
			val source = audioSource
			if (source != null) {
				when (state) {
					Constants.AudioState.STATE_OPEN -> source.onOpen()
					Constants.AudioState.STATE_PAUSE -> source.onPause()
					Constants.AudioState.STATE_CLOSE -> source.onClose()
					else -> {}
				}
			} else {
				when (state) {
					Constants.AudioState.STATE_OPEN -> {
						try {
							audioRecord?.startRecording()
						} catch (e: Exception) {
							ASRLogger.e("audioRecord startRecording error: ${e.message}")
						}
					}

					Constants.AudioState.STATE_PAUSE -> {
						try {
							audioRecord?.stop()
						} catch (_: Exception) {
						}
					}

					Constants.AudioState.STATE_CLOSE -> {
						releaseAudioRecord()
					}

					else -> {}
				}
			}
		}

		override fun onNuiAudioRMSChanged(value: Float) {}
		override fun onNuiVprEventCallback(event: Constants.NuiVprEvent?) {}
		override fun onNuiLogTrackCallback(level: Constants.LogLevel?, log: String?) {}
	}

	// ========== 参数生成 ==========

	private fun genInitParams(cfg: Config, debugPath: String): String {
		// All values are strings, so booleans are sent as "true" or "false" text.
		val map = hashMapOf<String, Any>(
			"app_key" to "default",
			"token" to "default",
			"url" to cfg.meetingJoinUrl,
			"save_wav" to cfg.saveWav.toString(),
			"debug_path" to debugPath,
			"log_track_level" to Constants.LogLevel.toInt(Constants.LogLevel.LOG_LEVEL_NONE).toString(),
			"device_id" to AppInfo.getUtdid(),
			"service_mode" to "1",
			"stash_partial_result" to "false",
			"enable_reconnection" to cfg.enableReconnection.toString(),
		)
		return JSON.toJSONString(map)
	}

	/**
	 * With the default config this yields nls_config holding sample_rate 16000 and sr_format
	 * "pcm", next to service_type 4.
	 */
	private fun genParams(cfg: Config): String {
		val sr = hashMapOf<String, Any>(
			"sample_rate" to cfg.sampleRate,
			"sr_format" to cfg.format,
		)
		val params = hashMapOf<String, Any>(
			"nls_config" to sr,
			"service_type" to 4,
		)
		return JSON.toJSONString(params)
	}

	// ========== 响应解析 ==========

	private fun extractHeaderField(response: String?, key: String): String? {
		if (response.isNullOrEmpty()) return null
		return try {
			val root = JSON.parseObject(response)
			root.getJSONObject("header")?.getString(key)
		} catch (e: Exception) {
			ASRLogger.e("extractHeaderField error: ${e.message}")
			null
		}
	}

	/**
	 * For {"payload":{"result":"hello"}} this returns "hello"; empty input, a missing field or bad
	 * JSON gives "".
	 */
	private fun extractPayloadResult(response: String): String {
		if (response.isEmpty()) return ""
		return try {
			val root = JSON.parseObject(response)
			root.getJSONObject("payload")?.getString("result") ?: ""
		} catch (e: Exception) {
			ASRLogger.e("extractPayloadResult error: ${e.message}")
			""
		}
	}

	companion object {

		// 每帧字节数：采样率 × 40 / 1000
		fun waveFrameBytes(sampleRate: Int): Int {
			// Integer arithmetic truncates: 16000 gives 640 and 8000 gives 320.
			return sampleRate * 40 / 1000
		}
	}
}
