/*
 * Records microphone audio as 16 kHz mono 16-bit PCM into a timestamped WAV file in a voice_record
 * folder beside the app's external cache path. A start call checks microphone permission
 * (requesting it by callback or by suspending), creates the file and an AudioRecord, then launches
 * an IO coroutine that writes a 44-byte header with zero sizes, appends each buffer it reads, and
 * reports a per-buffer volume on the main thread. A main-looper handler stops the recording after
 * MAX_RECORD_DURATION. Stop keeps the file, cancel deletes it. The volatile isRecording flag is
 * the signal shared by the caller's thread, the handler and the write loop. Once the loop exits
 * and some data was read, the real sizes are patched into the header.
 */
package com.tmall.campus.asr.record

import android.Manifest
import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import com.tmall.campus.asr.utils.ASRLogger
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * 语音录音管理器
 * 负责录音的开始、结束和文件管理
 * 
 * 功能特性：
 * - 自动权限处理
 * - 20秒超时自动停止
 * - 录音失败自动清理
 * 
 */
class VoiceRecorder {
    
    /**
     * At 16000 samples/s and 2 bytes per sample, one second is 32000 bytes, so a full 20 s
     * recording holds 640000 bytes of PCM after the header.
     */
    companion object {
        // 录音相关常量
        const val SAMPLE_RATE = 16000 // 采样率
        const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO // 单声道
        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT // 16位PCM
        const val MAX_RECORD_DURATION = 20000L // 最大录音时长20秒
    }
    // 录音监听器接口
    interface RecordingListener {
        fun onRecordingStart(filePath: String)
        /**
         * Cancel passes a null path and false. A stop passes success true only when the file
         * exists with a non-zero length. isAutoStop is true only when the timeout runnable stopped
         * the recording.
         */
        fun onRecordingStop(filePath: String?, success: Boolean, isAutoStop: Boolean = false)
        fun onRecordingError(error: String)
        /**
         * The value is the mean absolute sample of one read buffer, so it ranges from 0 to 32768.
         */
        fun onVolumeChanged(volume: Double)
        fun onPermissionDenied()
    }
    
    /**
     * Callbacks run on the thread that called start, stop or cancel. Auto-stop callbacks run on
     * the main thread, as do volume updates and write-loop errors delivered from the coroutine.
     */
    @JvmField
    var recordingListener: RecordingListener? = null
    
    // 录音文件相关
    @JvmField
    val RECORD_PATH = AppInfo.appContext?.externalCacheDir?.toString() + "/voice_record"
    /**
     * Bound to the main looper, so the auto-stop runnable always runs on the main thread whichever
     * thread started the recording.
     */
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only from a successful start until stop or cancel. The write loop re-reads this
     * field on every pass.
     */
    @JvmField
    var audioRecord: AudioRecord? = null
    /**
     * Volatile because it is written on the caller's or main thread and polled by the IO write
     * loop.
     */
    @JvmField
    @Volatile
    var isRecording = false
    @JvmField
    var recordingJob: Job? = null
    /**
     * Stop leaves this set, so the path of the last recording stays available. Cancel clears it.
     */
    @JvmField
    var currentRecordFile: File? = null
    /**
     * Wall-clock start in ms. For example, a stop 5500 ms after start logs a duration of 5500ms.
     */
    @JvmField
    var recordingStartTime = 0L
    @JvmField
    var autoStopRunnable: Runnable? = null
    
    /**
     * Used both as the AudioRecord buffer size and as the read-buffer length. When the lookup
     * fails it keeps the negative error code, which init only logs.
     */
    @JvmField
    var bufferSize = 0
    
    /**
     * Runs once per instance, so the buffer size is computed a single time for the fixed format
     * constants.
     */
    init {
        initRecordDirectory()
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            ASRLogger.e("无法获取音频缓冲区大小")
        }
    }

    fun setRecordingListener(listener: RecordingListener?) {
        recordingListener = listener
    }
    
    /**
     * The result of mkdirs is ignored. createRecordFile creates the parent again if it is missing.
     */
    fun initRecordDirectory() {
        try {
            val recordDir = File(RECORD_PATH)
            if (!recordDir.exists()) {
                recordDir.mkdirs()
            }
            ASRLogger.i("录音目录初始化完成: $RECORD_PATH")
        } catch (e: Exception) {
            ASRLogger.e("创建录音目录失败: ${e.message}")
        }
    }
    
    /**
     * The name has one-second resolution, so two recordings started within the same second get the
     * same file name. Returns null when FileUtils.create reports false or anything throws.
     */
    fun createRecordFile(): File? {
        return try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val file = File(RECORD_PATH, "voice_record_$timeStamp.wav")
            val parentDir = file.parentFile
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }
            val created = FileUtils.create(file)
            if (created) {
                ASRLogger.i("创建录音文件: ${file.absolutePath}")
            } else {
                ASRLogger.e("创建录音文件失败")
            }
            if (created) file else null
        } catch (e: Exception) {
            ASRLogger.e("创建录音文件异常: ${e.message}")
            null
        }
    }

    /**
     * Returns the path synchronously only when permission is already held. If a request is needed
     * it returns null, and the outcome arrives through onRecordingStart or onPermissionDenied.
     * While recording, it returns the current path without restarting.
     */
    fun startRecording(): String? {
        if (isRecording) {
            ASRLogger.d("录音已在进行中")
            return currentRecordFile?.absolutePath
        }
        val hasPermission = checkMicrophonePermission()
        if (!hasPermission) {
            ASRLogger.d("麦克风权限未授予，开始申请权限")
            // The path returned by startRecordingInternal inside this callback is discarded.
            // Callers learn of the start only through the listener.
            requestMicrophonePermission { granted ->
                if (granted) {
                    ASRLogger.i("麦克风权限申请成功，开始录音")
                    startRecordingInternal()
                } else {
                    ASRLogger.e("麦克风权限申请被拒绝")
                    recordingListener?.onPermissionDenied()
                }
            }
            return null
        }
        return startRecordingInternal()
    }
    
    /**
     * Unlike startRecording, this awaits the permission result, so it can still return the file
     * path after a request has been made.
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    suspend fun startRecordingWithPermission(): String? {
        if (isRecording) {
            ASRLogger.d("录音已在进行中")
            return currentRecordFile?.absolutePath
        }
        val hasPermission = checkMicrophonePermission()
        if (!hasPermission) {
            ASRLogger.d("麦克风权限未授予，开始申请权限")
            val granted = requestMicrophonePermissionSuspend()  // suspend 函数，无需回调
            if (granted) {
                ASRLogger.i("麦克风权限申请成功，开始录音")
                return startRecordingInternal()
            } else {
                ASRLogger.e("麦克风权限申请被拒绝")
                recordingListener?.onPermissionDenied()
                return null
            }
        }
        return startRecordingInternal()
    }
    
    @SuppressLint("MissingPermission")
    fun startRecordingInternal(): String? {
        try {
            currentRecordFile = createRecordFile()
            if (currentRecordFile == null) {
                ASRLogger.e("创建录音文件失败")
                recordingListener?.onRecordingError("创建录音文件失败")
                return null
            }
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                bufferSize
            )
            // A recorder that fails to initialize is released here. Exceptions thrown by the
            // constructor itself go to the catch below.
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                ASRLogger.e("AudioRecord初始化失败")
                recordingListener?.onRecordingError("AudioRecord初始化失败")
                releaseAudioRecord()
                return null
            }
            audioRecord?.startRecording()
            // Must be true before startRecordingCoroutine, because the write loop exits at once
            // when it sees false.
            isRecording = true
            recordingStartTime = System.currentTimeMillis()
            val filePath = currentRecordFile!!.absolutePath
            ASRLogger.i("开始录音: $filePath")
            recordingListener?.onRecordingStart(filePath)
            startRecordingCoroutine()
            setupAutoStop()
            return filePath
        } catch (e: Exception) {
            val errorMsg = "开始录音异常: ${e.message}"
            ASRLogger.e(errorMsg)
            recordingListener?.onRecordingError(errorMsg)
            releaseAudioRecord()
            return null
        }
    }
    
    /**
     * Posts one runnable per start. It re-checks isRecording when it fires, so a manual stop that
     * lands first makes it a no-op.
     */
    fun setupAutoStop() {
        autoStopRunnable = Runnable {
            if (isRecording) {
                ASRLogger.i("录音达到最大时长(${MAX_RECORD_DURATION}ms)，自动停止")
                stopRecordingInternal(isAutoStop = true)
            }
        }
        mainHandler.postDelayed(autoStopRunnable!!, MAX_RECORD_DURATION)
    }

    /**
     * Removes the pending timeout so it cannot stop a later recording.
     */
    fun cancelAutoStop() {
        autoStopRunnable?.let {
            mainHandler.removeCallbacks(it)
            autoStopRunnable = null
        }
    }
    
    fun startRecordingCoroutine() {
        // A fresh scope is created for each recording; recordingJob is the only handle used to
        // cancel it. This recording's recorder is released when the job ends, after its last read.
        val record = audioRecord
        // Exceptions other than cancellation are reported to the listener on the main thread.
        // invokeOnCompletion releases the captured recorder whether the job completed, failed or
        // was cancelled.
        recordingJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                writeAudioDataToFile()
            } catch (e: Exception) {
                ASRLogger.e("录音协程异常: ${e.message}")
                withContext(Dispatchers.Main) {
                    recordingListener?.onRecordingError("录音过程中发生错误: ${e.message}")
                }
            }
        }.apply { invokeOnCompletion { record?.release() } }
    }

    @Throws(IOException::class)
    suspend fun writeAudioDataToFile() {
        val buffer = ByteArray(bufferSize)
        var fileOutputStream: FileOutputStream? = null
        var totalBytesRead = 0
        try {
            // Opening a FileOutputStream truncates the file created by createRecordFile.
            fileOutputStream = FileOutputStream(currentRecordFile)
            writeWavHeader(fileOutputStream, 0)
            while (isRecording && !Thread.currentThread().isInterrupted) {
                // A null audioRecord (cleared by a stop or cancel) reads as 0 bytes, which writes
                // nothing. Only the two listed error codes break out of the loop.
                val bytesRead = audioRecord?.read(buffer, 0, bufferSize) ?: 0
                if (bytesRead > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    val volume = calculateVolume(buffer, bytesRead)
                    // Once the job is cancelled, withContext throws CancellationException.
                    // Breaking here, instead of propagating, lets the stream close and the header
                    // update still run.
                    try {
                        withContext(Dispatchers.Main) {
                            recordingListener?.onVolumeChanged(volume)
                        }
                    } catch (e: CancellationException) {
                        break
                    }
                } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    ASRLogger.e("AudioRecord读取错误: ERROR_INVALID_OPERATION")
                    break
                } else if (bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                    ASRLogger.e("AudioRecord读取错误: ERROR_BAD_VALUE")
                    break
                }
                // Yielding gives cancellation a point to take effect even when reads return
                // nothing.
                try { yield() } catch (e: CancellationException) { break }
            }
            // The stream is closed before updateWavHeader reopens the file, and it is nulled so
            // the finally block does not close it twice.
            fileOutputStream.flush()
            fileOutputStream.close()
            fileOutputStream = null
            // With no audio read, the file keeps only the 44-byte header with zero sizes.
            if (totalBytesRead > 0) {
                updateWavHeader(currentRecordFile!!, totalBytesRead)
                ASRLogger.i("录音数据写入完成，总字节数: $totalBytesRead")
            } else {
                ASRLogger.e("录音数据为空，总字节数: $totalBytesRead")
            }
        } catch (e: IOException) {
            ASRLogger.e("写入录音文件异常: ${e.message}")
            throw e
        } finally {
            fileOutputStream?.let {
                try { it.close() } catch (e: IOException) { ASRLogger.e("关闭文件流异常: ${e.message}") }
            }
        }
    }

    fun stopRecording(): String? {
        return stopRecordingInternal(false)
    }
    
    /**
     * Returns the path only when the success check passes. A file holding just the header already
     * has a non-zero length and counts as success.
     */
    fun stopRecordingInternal(isAutoStop: Boolean = false): String? {
        if (!isRecording) {
            ASRLogger.d("当前没有在录音")
            return null
        }
        try {
            // isRecording is cleared first so the write loop and any pending auto-stop runnable
            // see the stop before the recorder is stopped. The recording job releases it.
            isRecording = false
            cancelAutoStop()
            recordingJob?.cancel()
            recordingJob = null
            // Nulling the field keeps releaseAudioRecord and the next start away from this
            // recorder. The job keeps its own reference for release.
            audioRecord?.stop()
            audioRecord = null
            val filePath = currentRecordFile?.absolutePath
            val success = currentRecordFile?.let { it.exists() && it.length() > 0 } ?: false
            val duration = System.currentTimeMillis() - recordingStartTime
            ASRLogger.i("录音结束: $filePath, 成功: $success, 时长: ${duration}ms, 自动停止: $isAutoStop")
            recordingListener?.onRecordingStop(filePath, success, isAutoStop)
            return if (success) filePath else null
        } catch (e: Exception) {
            val errorMsg = "结束录音异常: ${e.message}"
            ASRLogger.e(errorMsg)
            recordingListener?.onRecordingError(errorMsg)
            releaseAudioRecord()
            return null
        }
    }
    
    /**
     * Tears down like a stop, then deletes the file and reports onRecordingStop(null, false,
     * false). The finally block clears currentRecordFile on every path past the guard.
     */
    fun cancelRecording() {
        if (!isRecording) {
            ASRLogger.d("当前没有在录音，无需取消")
            return
        }
        try {
            isRecording = false
            cancelAutoStop()
            recordingJob?.cancel()
            recordingJob = null
            audioRecord?.stop()
            audioRecord = null
            currentRecordFile?.let { file ->
                if (file.exists()) {
                    // Shares the instance lock with the exists-and-open step in updateWavHeader,
                    // so the file cannot be deleted between that check and the open.
                    val deleted = synchronized(this) { file.delete() }
                    ASRLogger.i("删除录音文件: ${file.absolutePath}, 成功: $deleted")
                }
            }
            val duration = System.currentTimeMillis() - recordingStartTime
            ASRLogger.i("录音已取消, 时长: ${duration}ms")
            recordingListener?.onRecordingStop(null, false, false)
        } catch (e: Exception) {
            val errorMsg = "取消录音异常: ${e.message}"
            ASRLogger.e(errorMsg)
            recordingListener?.onRecordingError(errorMsg)
            releaseAudioRecord()
        } finally {
            currentRecordFile = null
        }
    }

    fun isRecording(): Boolean {
        return isRecording
    }
    
    /**
     * Elapsed ms since start while recording, for example 4200 if queried 4.2 s in. Returns 0 when
     * idle.
     */
    fun getCurrentRecordDuration(): Long {
        return if (isRecording) {
            System.currentTimeMillis() - recordingStartTime
        } else {
            0L
        }
    }
    
    /**
     * Used on failure paths where no write job owns the recorder.
     */
    fun releaseAudioRecord() {
        try {
            audioRecord?.release()
            audioRecord = null
        } catch (e: Exception) {
            ASRLogger.e("释放AudioRecord异常: ${e.message}")
        }
    }
    
    @Throws(IOException::class)
    fun writeWavHeader(out: FileOutputStream, totalAudioLen: Int) {
        val totalDataLen = totalAudioLen + 36
        val channels = 1 // 单声道
        val byteRate = SAMPLE_RATE * channels * 2 // 16位 = 2字节
        val header = byteArrayOf(
            // RIFF header
            'R'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte(), 'F'.code.toByte(),
            (totalDataLen and 0xff).toByte(), (totalDataLen shr 8 and 0xff).toByte(),
            (totalDataLen shr 16 and 0xff).toByte(), (totalDataLen shr 24 and 0xff).toByte(),
            // WAVE header
            'W'.code.toByte(), 'A'.code.toByte(), 'V'.code.toByte(), 'E'.code.toByte(),
            // fmt chunk
            'f'.code.toByte(), 'm'.code.toByte(), 't'.code.toByte(), ' '.code.toByte(),
            16, 0, 0, 0, // Subchunk1Size
            1, 0, // AudioFormat (PCM)
            channels.toByte(), 0, // NumChannels
            (SAMPLE_RATE and 0xff).toByte(), (SAMPLE_RATE shr 8 and 0xff).toByte(),
            (SAMPLE_RATE shr 16 and 0xff).toByte(), (SAMPLE_RATE shr 24 and 0xff).toByte(),
            (byteRate and 0xff).toByte(), (byteRate shr 8 and 0xff).toByte(),
            (byteRate shr 16 and 0xff).toByte(), (byteRate shr 24 and 0xff).toByte(),
            (channels * 2).toByte(), 0, // BlockAlign
            16, 0, // BitsPerSample
            // data chunk
            'd'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte(), 'a'.code.toByte(),
            (totalAudioLen and 0xff).toByte(), (totalAudioLen shr 8 and 0xff).toByte(),
            (totalAudioLen shr 16 and 0xff).toByte(), (totalAudioLen shr 24 and 0xff).toByte()
        )
        out.write(header, 0, header.size)
    }
    
    /**
     * Offsets 4 and 40 hold the RIFF size and the data size. For 640000 audio bytes it writes
     * 640036 and 640000. If the file is gone, for example because cancel deleted it, it returns
     * without writing.
     */
    fun updateWavHeader(file: File, totalAudioLen: Int) {
        try {
            val randomAccessFile = synchronized(this) {
                if (file.exists()) RandomAccessFile(file, "rw") else null
            } ?: return
            randomAccessFile.seek(4)
            randomAccessFile.write(intToByteArray(totalAudioLen + 36))
            randomAccessFile.seek(40)
            randomAccessFile.write(intToByteArray(totalAudioLen))
            randomAccessFile.close()
        } catch (e: Exception) {
            ASRLogger.e("更新WAV文件头异常: ${e.message}")
        }
    }
    
    /**
     * Little-endian order matching the header. For example, 32000 (0x7D00) becomes 00 7D 00 00.
     */
    fun intToByteArray(value: Int): ByteArray {
        return byteArrayOf(
            (value and 0xff).toByte(),
            (value shr 8 and 0xff).toByte(),
            (value shr 16 and 0xff).toByte(),
            (value shr 24 and 0xff).toByte()
        )
    }

    fun checkMicrophonePermission(): Boolean {
        return RTPermissions.checkPermission(AppInfo.appContext, PermissionManager.recordAudioPermissions)
    }
    
    /**
     * The listener receives true when the record-audio permission was granted.
     */
    fun requestMicrophonePermission(listener: (Boolean) -> Unit) {
        RTPermissions.requestRecordAudio(listener)
    }
    
    suspend fun requestMicrophonePermissionSuspend(): Boolean {
        return RTPermissions.requestRecordAudio()
    }
    
    /**
     * Each sample is two little-endian bytes. The low byte is masked and the high byte keeps its
     * sign, so bytes 0x18, 0xFC give -1000, counted as 1000. A trailing odd byte is skipped, and a
     * buffer with no whole sample yields 0.0.
     */
    fun calculateVolume(buffer: ByteArray, bytesRead: Int): Double {
        var sum = 0.0
        var count = 0
        for (i in 0 until bytesRead step 2) {
            if (i + 1 < bytesRead) {
                val sample = (buffer[i + 1].toInt() shl 8) or (buffer[i].toInt() and 0xFF)
                sum += abs(sample.toShort().toDouble())
                count++
            }
        }
        return if (count > 0) sum / count else 0.0
    }
}
