/*
 * Records mono 16-bit PCM audio at 16 kHz from the microphone into a timestamped WAV file under
 * the app's external cache directory, and reports progress through a RecordingListener. A start
 * call checks the microphone permission and requests it if needed, either by callback or by
 * suspending. It then creates the file and an AudioRecord, launches an IO coroutine that writes a
 * 44-byte placeholder header followed by raw samples, and posts a main-thread runnable that stops
 * recording once the maximum duration has passed. Stopping or cancelling clears isRecording,
 * removes the timer, blocks until the writer coroutine has finished, and then stops and releases
 * the recorder. Stop patches the header sizes from the file length and reports the path, while
 * cancel deletes the file. The isRecording flag, the current file, the recorder and the job are
 * shared by the caller's thread, the writer coroutine and the main-thread timer.
 */
package com.tmall.common.community

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield

/**
 * 语音录制器
 * 封装Android语音录制功能，支持录音、停止、取消等操作
 */
@SuppressLint("MissingPermission")
class VoiceRecorder {

    companion object {
        const val TAG = "VoiceRecorder"

        // 音频参数
        const val SAMPLE_RATE = 16000 // 16kHz采样率
        const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO // 单声道
        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT // 16位PCM
    }

    // 录音相关
    private val bufferSize: Int = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
    /**
     * A new instance is built for each recording in startRecordingInternal, and releaseAudioRecord
     * sets this back to null.
     */
    private var audioRecord: AudioRecord? = null

    /**
     * The only handle to the writer coroutine; stop and cancel use it to cancel and join that
     * coroutine before touching the recorder.
     */
    private var recordingJob: Job? = null
    /**
     * The writer loop polls this flag, so setting it to false is what ends normal capture; only
     * this class can change it.
     */
    var isRecording = false
        private set
    private var currentRecordFile: File? = null
    /**
     * Wall-clock milliseconds taken when capture starts; getCurrentRecordDuration measures from
     * this value.
     */
    private var recordingStartTime = 0L

    /**
     * Overwritten by startRecording's maxDuration; startRecordingWithPermission leaves it
     * unchanged, so it keeps the last value, 20000 ms at first.
     */
    private var MAX_RECORD_DURATION: Long = 20000L
    /**
     * Kept so that cancelAutoStop can remove exactly this callback from mainHandler.
     */
    private var autoStopRunnable: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Evaluated when the object is constructed; both initRecordDirectory and createRecordFile
     * build paths from it.
     */
    private val RECORD_PATH = "${AppInfo.appContext.externalCacheDir}/voice_record"
    private var recordingListener: RecordingListener? = null

    /**
     * 录音状态监听器
     */
    interface RecordingListener {
        fun onRecordingStart(filePath: String)
        fun onRecordingStop(filePath: String?, success: Boolean, isAutoStop: Boolean = false)
        fun onRecordingError(error: String)
        fun onPermissionDenied()
    }

    /**
     * Runs after the property initializers declared above it, so RECORD_PATH and bufferSize
     * already hold values; a failed buffer-size query is only logged, and construction continues.
     */
    init {
        initRecordDirectory()
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Log.d(TAG, "无法获取音频缓冲区大小")
        }
    }

    /**
     * 设置录音状态监听器
     */
    fun setRecordingListener(listener: RecordingListener?) {
        recordingListener = listener
    }

    /**
     * 获取当前录音时长
     */
    fun getCurrentRecordDuration(): Long {
        // For example, a start time of 1000 and a current time of 4500 give 3500 ms; the result is
        // 0 whenever nothing is recording.
        return if (isRecording) {
            System.currentTimeMillis() - recordingStartTime
        } else {
            0L
        }
    }

    /**
     * 初始化录音目录
     */
    private fun initRecordDirectory() {
        try {
            val recordDir = File(RECORD_PATH)
            // The result of mkdirs is ignored; createRecordFile creates the parent again if it is
            // still missing.
            if (!recordDir.exists()) {
                recordDir.mkdirs()
            }
            Log.d(TAG, "initRecordDirectory: 录音目录初始化完成: $RECORD_PATH")
        } catch (e: Exception) {
            Log.e(TAG, "initRecordDirectory: 创建录音目录失败: ${e.message}")
        }
    }

    /**
     * 创建录音文件
     */
    private fun createRecordFile(): File? {
        var recordFile: File? = null
        try {
            // The name has one-second resolution, so two recordings started within the same second
            // get the same file name.
            val fileName =
                "voice_record_${
                    SimpleDateFormat(
                        "yyyyMMdd_HHmmss",
                        Locale.getDefault()
                    ).format(Date())
                }.wav"
            val file = File(RECORD_PATH, fileName)
            val directory = file.parentFile
            if (directory != null && !directory.exists()) {
                directory.mkdirs()
            }
            if (FileUtils.create(file)) {
                Log.d(TAG, "createRecordFile: 创建录音文件: ${file.absolutePath}")
                recordFile = file
            }
        } catch (e: Exception) {
        }
        // Null when FileUtils.create returns false or when any exception is thrown; the exception
        // itself is dropped.
        return recordFile
    }

    /**
     * 开始录音，未授权时先请求权限
     */
    fun startRecording(maxDuration: Long = 20000L): String? {
        // Calling this again while recording returns the existing path and neither restarts
        // recording nor changes the duration.
        if (isRecording) return currentRecordFile?.absolutePath

        // Set before the permission check so that the permission-callback path also uses the new
        // limit.
        MAX_RECORD_DURATION = maxDuration
        if (!checkMicrophonePermission()) {
            // On this path the method returns null at once; the eventual path reaches the caller
            // only through onRecordingStart.
            requestMicrophonePermission { isGranted ->
                if (isGranted) {
                    startRecordingInternal()
                } else {
                    recordingListener?.onPermissionDenied()
                }
            }
            return null
        }

        return startRecordingInternal()
    }

    /**
     * 开始录音（带权限检查和请求）
     */
    suspend fun startRecordingWithPermission(): String? {
        // This variant takes no duration and reuses whatever MAX_RECORD_DURATION currently holds.
        if (isRecording) {
            return currentRecordFile?.absolutePath
        }

        // 检查权限
        if (!checkMicrophonePermission()) {
            // 请求权限
            val isGranted = requestMicrophonePermissionSuspend()
            if (isGranted) {
                return startRecordingInternal()
            } else {
                recordingListener?.onPermissionDenied()
                return null
            }
        } else {
            return startRecordingInternal()
        }
    }

    /**
     * 开始录音（内部实现）
     */
    private fun startRecordingInternal(): String? {
        try {
            // The file is created before the recorder, which is why every failure branch below
            // deletes it again.
            currentRecordFile = createRecordFile()
            if (currentRecordFile == null) {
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
            // The constructor does not throw on bad parameters; an unusable recorder shows up as a
            // state other than STATE_INITIALIZED.
            if (audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord?.startRecording()
                // Set before the writer coroutine is launched, so the loop condition holds on its
                // first check.
                isRecording = true

                recordingStartTime = System.currentTimeMillis()

                val filePath = currentRecordFile?.absolutePath ?: run {
                    recordingListener?.onRecordingError("录音文件路径为空")
                    releaseAudioRecord()
                    return null
                }

                Log.d(TAG, "startRecordingInternal: 开始录音: $filePath")
                // Called on the caller's thread before the writer coroutine and the timer start.
                recordingListener?.onRecordingStart(filePath)

                startRecordingCoroutine()
                setupAutoStop()

                return filePath
            } else {
                recordingListener?.onRecordingError("AudioRecord初始化失败")
                releaseAudioRecord()
                currentRecordFile?.delete()
                currentRecordFile = null
                return null
            }
        } catch (e: Exception) {
            val errorMsg = "开始录音异常: ${e.message}"
            recordingListener?.onRecordingError(errorMsg)
            releaseAudioRecord()
            currentRecordFile?.delete()
            currentRecordFile = null
            return null
        }
    }

    /**
     * 到达最大时长后自动停止录音
     */
    private fun setupAutoStop() {
        // Runs on the main looper; the isRecording check skips the stop when a manual stop or
        // cancel has already happened.
        autoStopRunnable =
            Runnable {
                if (isRecording) {
                    Log.d(
                        TAG,
                        "setupAutoStop: 录音达到最大时长(${MAX_RECORD_DURATION}ms)，自动停止"
                    )
                    stopRecordingInternal(isAutoStop = true)
                }
            }
        // With the default of 20000, the stop fires 20 s after recording starts, unless
        // cancelAutoStop removes it first.
        mainHandler.postDelayed(autoStopRunnable!!, MAX_RECORD_DURATION)
    }

    /**
     * 取消自动停止定时器
     */
    private fun cancelAutoStop() {
        autoStopRunnable?.let {
            mainHandler.removeCallbacks(it)
            autoStopRunnable = null
        }
    }

    /**
     * 启动录音协程
     */
    private fun startRecordingCoroutine() {
        // A fresh scope that no lifecycle owns; recordingJob is the only way to cancel it.
        recordingJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                writeAudioDataToFile()
            } catch (e: Exception) {
                // Errors are posted to the listener on the main thread without waiting for it, as a
                // stop or cancel joins this job there; a cancelled job reports nothing. IOExceptions
                // are rethrown from writeAudioDataToFile to reach this handler.
                if (isActive) {
                    mainHandler.post {
                        recordingListener?.onRecordingError("录音过程中发生错误: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 将PCM数据写入wav文件
     */
    private suspend fun writeAudioDataToFile() {
        // Sized from getMinBufferSize, so each read asks for up to that many bytes.
        val audioData = ByteArray(bufferSize)

        var fos: FileOutputStream? = null
        var totalAudioLen = 0
        try {
            fos = FileOutputStream(currentRecordFile)
            // The size fields are written as zero here and patched after capture, when the byte
            // count is known.
            writeWavHeader(fos, 0)

            // The loop ends when isRecording is cleared, the thread is interrupted, a read returns
            // one of the two error codes, or cancellation hits at yield.
            while (isRecording && !Thread.currentThread().isInterrupted) {
                // A null recorder reads as 0 bytes, so the loop keeps spinning without writing
                // until the flag is cleared.
                val bytesRead = audioRecord?.read(audioData, 0, bufferSize) ?: 0
                if (bytesRead > 0) {
                    fos.write(audioData, 0, bytesRead)
                    totalAudioLen += bytesRead
                } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION || bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                    // 发生错误,退出循环
                    break
                }

                // This is the cancellation point: when stop or cancel calls cancelAndJoin, a
                // CancellationException thrown here skips the header update below, and only the
                // finally block runs.
                yield()
            }

            // The stream is closed and set to null so that the finally block does not close it a
            // second time.
            fos.flush()
            fos.close()
            fos = null

            Log.d(
                TAG,
                "writeAudioDataToFile: 录音循环结束，准备更新WAV文件头，totalBytes=$totalAudioLen"
            )
            // 只有有有效数据时才更新文件头
            if (totalAudioLen > 0) {
                currentRecordFile?.let {
                    updateWavHeader(it, totalAudioLen)
                }
                Log.i(TAG, "录音数据写入完成，总字节数: $totalAudioLen")
            } else {
                Log.e(TAG, "录音数据为空，总字节数: $totalAudioLen")
            }
        } catch (e: IOException) {
            Log.e(TAG, "写入录音文件异常: ${e.message}")
            // Rethrown so that the handler in startRecordingCoroutine reports it to the listener.
            throw e
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                Log.e(TAG, "关闭文件流异常: ${e.message}")
            }
        }
    }

    /**
     * 停止录音
     * @return 录音文件路径，如果失败返回null
     */
    fun stopRecording(): String? {
        return stopRecordingInternal(false)
    }

    /**
     * 取消录音并删除录音文件
     */
    fun cancelRecording() {
        // Does nothing, and notifies no one, when not recording.
        if (!isRecording) return

        try {
            isRecording = false
            // runBlocking blocks the calling thread until the writer coroutine has exited, so stop
            // and release below never race with a read.
            recordingJob?.let { job -> runBlocking { job.cancelAndJoin() } }

            cancelAutoStop()
            
            recordingJob = null
            
            audioRecord?.stop()

            releaseAudioRecord()

            currentRecordFile?.let { file ->
                if (file.exists()) {
                    file.delete()
                }
            }
            // A cancel is reported as a stop with a null path and success false.
            recordingListener?.onRecordingStop(null, false, false)
        } catch (e: Exception) {
            val errorMsg = "取消录音异常: ${e.message}"
            recordingListener?.onRecordingError(errorMsg)

            releaseAudioRecord()
        } finally {
            // Cleared on both the normal and the exception path, so a later stop finds no file.
            currentRecordFile = null
        }
    }


    private fun stopRecordingInternal(isAutoStop: Boolean): String? {
        // Returns null without notifying the listener when called twice or after a cancel; the
        // auto-stop runnable depends on this.
        if (!isRecording) return null

        // Captured before the recorder is torn down; the listener receives it even when success is
        // false.
        val filePath = currentRecordFile?.absolutePath
        try {
            isRecording = false
            
            cancelAutoStop()
            
            // The job is cancelled and joined, so the writer coroutine has finished writing
            // before the recorder is released and the checks below run.
            recordingJob?.let { job -> runBlocking { job.cancelAndJoin() } }
            recordingJob = null
            
            audioRecord?.stop()

            releaseAudioRecord()

            // A file that holds only the 44-byte header still counts as success here, although the
            // header repair skips it.
            val success = currentRecordFile?.exists() == true && (currentRecordFile?.length() ?: 0L) > 0


            // 额外检查：如果文件大小正常但文件头可能有问题，再次尝试修复
            if (success) {
                // The sizes are recomputed from the file length because a writer cancelled at
                // yield never ran updateWavHeader.
                currentRecordFile?.let { file ->
                    fixWavHeaderIfNeeded(file)
                }
            }

            // 通知录音完成
            recordingListener?.onRecordingStop(filePath, success, isAutoStop)
            // The listener receives the path either way, but the caller receives null on failure.
            return if (success) filePath else null
        } catch (e: Exception) {
            val errorMsg = "结束录音异常: ${e.message}"
            recordingListener?.onRecordingError(errorMsg)

            // The file and the recording state are left as they were; only the recorder is freed.
            releaseAudioRecord()
            return null
        }
    }

    /**
     * Release errors are swallowed; the field is set to null only when release returns normally.
     */
    private fun releaseAudioRecord() {
        try {
            audioRecord?.release()
            audioRecord = null
        } catch (e: Exception) {
        }
    }

    /**
     * Every multi-byte field is little-endian, as WAV requires; for example, byteRate is 16000 * 1
     * * 2 = 32000 bytes per second.
     */
    private fun writeWavHeader(fos: FileOutputStream, totalAudioLen: Int) {
        val channels = 1
        val byteRate = SAMPLE_RATE * channels * 2
        val header = ByteArray(44)
        // RIFF chunk
        header[0] = 'R'.code.toByte()
        header[1] = 'I'.code.toByte()
        header[2] = 'F'.code.toByte()
        header[3] = 'F'.code.toByte()
        // ChunkSize
        val totalDataLen = totalAudioLen + 36
        header[4] = (totalDataLen and 0xff).toByte()
        header[5] = ((totalDataLen shr 8) and 0xff).toByte()
        header[6] = ((totalDataLen shr 16) and 0xff).toByte()
        header[7] = ((totalDataLen shr 24) and 0xff).toByte()
        // WAVE
        header[8] = 'W'.code.toByte()
        header[9] = 'A'.code.toByte()
        header[10] = 'V'.code.toByte()
        header[11] = 'E'.code.toByte()
        // fmt chunk
        header[12] = 'f'.code.toByte()
        header[13] = 'm'.code.toByte()
        header[14] = 't'.code.toByte()
        header[15] = ' '.code.toByte()
        // Subchunk1Size
        header[16] = 16
        header[17] = 0
        header[18] = 0
        header[19] = 0
        // AudioFormat PCM = 1
        header[20] = 1
        header[21] = 0
        // NumChannels
        header[22] = channels.toByte()
        header[23] = 0
        // SampleRate
        header[24] = (SAMPLE_RATE and 0xff).toByte()
        header[25] = ((SAMPLE_RATE shr 8) and 0xff).toByte()
        header[26] = ((SAMPLE_RATE shr 16) and 0xff).toByte()
        header[27] = ((SAMPLE_RATE shr 24) and 0xff).toByte()
        // ByteRate
        header[28] = (byteRate and 0xff).toByte()
        header[29] = ((byteRate shr 8) and 0xff).toByte()
        header[30] = ((byteRate shr 16) and 0xff).toByte()
        header[31] = ((byteRate shr 24) and 0xff).toByte()
        // BlockAlign
        header[32] = (channels * 2).toByte()
        header[33] = 0
        // BitsPerSample
        header[34] = 16
        header[35] = 0
        // Subchunk2ID
        header[36] = 'd'.code.toByte()
        header[37] = 'a'.code.toByte()
        header[38] = 't'.code.toByte()
        header[39] = 'a'.code.toByte()
        // Subchunk2Size
        header[40] = (totalAudioLen and 0xff).toByte()
        header[41] = ((totalAudioLen shr 8) and 0xff).toByte()
        header[42] = ((totalAudioLen shr 16) and 0xff).toByte()
        header[43] = ((totalAudioLen shr 24) and 0xff).toByte()
        fos.write(header, 0, 44)
    }

    private fun fixWavHeaderIfNeeded(file: File) {
        try {
            // Any size of 44 bytes or less means the file holds no sample data after the header.
            val totalFileLen = file.length().toInt()
            if (totalFileLen <= 44) {
                Log.e(TAG, "fixWavHeaderIfNeeded: 文件太小，无法修复: ${totalFileLen}bytes")
                return
            }

            // For example, a 32044-byte file gives 32000 audio bytes, and 32036 is written at
            // offset 4.
            val totalAudioLen = totalFileLen - 44
            Log.d(
                TAG,
                "fixWavHeaderIfNeeded: 开始修复WAV文件头, 文件大小=${totalFileLen}bytes, 音频数据大小=${totalAudioLen}bytes"
            )
            // 重新更新文件头
            var raf: RandomAccessFile? = null
            try {
                raf = RandomAccessFile(file, "rw")
                val totalDataLen = totalAudioLen + 36
                // Offsets 4 and 40 match the two size fields laid out in writeWavHeader.
                raf.seek(4)
                raf.write(totalDataLen and 0xff)
                raf.write((totalDataLen shr 8) and 0xff)
                raf.write((totalDataLen shr 16) and 0xff)
                raf.write((totalDataLen shr 24) and 0xff)
                raf.seek(40)
                raf.write(totalAudioLen and 0xff)
                raf.write((totalAudioLen shr 8) and 0xff)
                raf.write((totalAudioLen shr 16) and 0xff)
                raf.write((totalAudioLen shr 24) and 0xff)
                // Flushes the patched bytes to storage before the file is closed.
                raf.fd.sync()
                Log.d(TAG, "fixWavHeaderIfNeeded: WAV文件头修复成功")
            } finally {
                try {
                    raf?.close()
                } catch (e: Exception) {
                    Log.e(TAG, "fixWavHeaderIfNeeded: 关闭RandomAccessFile失败: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "fixWavHeaderIfNeeded: 修复WAV文件头异常: ${e.message}")
        }
    }

    /**
     * Called from the writer coroutine with its own byte count; errors are logged and not
     * rethrown, so the recording still finishes.
     */
    private fun updateWavHeader(file: File, totalAudioLen: Int) {
        var raf: RandomAccessFile? = null
        try {
            raf = RandomAccessFile(file, "rw")
            val totalDataLen = totalAudioLen + 36
            Log.d(
                TAG,
                "updateWavHeader: 开始更新WAV文件头, totalAudioLen=$totalAudioLen, totalDataLen=$totalDataLen"
            )
            // ChunkSize
            raf.seek(4)
            raf.write(totalDataLen and 0xff)
            raf.write((totalDataLen shr 8) and 0xff)
            raf.write((totalDataLen shr 16) and 0xff)
            raf.write((totalDataLen shr 24) and 0xff)
            // Subchunk2Size
            raf.seek(40)
            raf.write(totalAudioLen and 0xff)
            raf.write((totalAudioLen shr 8) and 0xff)
            raf.write((totalAudioLen shr 16) and 0xff)
            raf.write((totalAudioLen shr 24) and 0xff)
            raf.fd.sync()

            Log.d(
                TAG,
                "updateWavHeader: 更新WAV文件头成功, totalAudioLen=$totalAudioLen, totalDataLen=$totalDataLen"
            )
        } catch (e: Exception) {
            Log.e(TAG, "updateWavHeader: 更新WAV文件头异常: ${e.message}")
        } finally {
            try {
                raf?.close()
            } catch (e: Exception) {
                Log.e(TAG, "updateWavHeader: 关闭RandomAccessFile失败: ${e.message}")
            }
        }
    }

    /**
     * 检查麦克风权限
     */
    fun checkMicrophonePermission(): Boolean {
        // Checked on every start; startRecording and startRecordingWithPermission request
        // permission only when this returns false.
        return RTPermissions.checkPermission(
            AppInfo.appContext,
            PermissionManager.recordAudioPermissions
        )
    }

    /**
     * 请求麦克风权限
     */
    private fun requestMicrophonePermission(callback: (Boolean) -> Unit) {
        // The callback's Boolean decides between starting the recording and calling
        // onPermissionDenied.
        RTPermissions.requestRecordAudio(callback)
    }

    /**
     * 请求麦克风权限（suspend版本）
     */
    private suspend fun requestMicrophonePermissionSuspend(): Boolean {
        // Suspends until the permission result arrives, then returns whether it was granted.
        return RTPermissions.requestRecordAudio()
    }

}
