/*
 * Plays audio from local files or http URLs through one shared android.media.MediaPlayer, and
 * caches remote audio in the app cache directory under names derived from the URL's MD5. playAudio
 * chooses the path: a cached URL plays the cache file, an uncached URL is downloaded on an IO
 * coroutine and then played, a URL with caching off is streamed with a dd_sid cookie header, and a
 * local path is checked and played. The instance fields mediaPlayer, isPlaying, isPrepared and
 * playRequestId are shared by all calls. Every play, stop and release bumps playRequestId, so a
 * download that finishes after a newer request does not start playback. pause, resume, seekTo and
 * the position getters act only once the prepared callback has set isPrepared, and the companion
 * also offers a duration probe and a WAV header check.
 */
package com.tmall.common.community

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UserCookieKV
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 负责音频播放功能：
 * 1. 统一的音频播放接口
 * 2. 音频文件缓存管理
 * 3. 播放状态管理
 * 4. 音频时长获取
 */
class MediaPlayer {
    /**
     * At most one native player is held; each play call releases it and builds a new one.
     */
    private var mediaPlayer: android.media.MediaPlayer? = null
    /**
     * Set true only inside the prepared callback or by resume; pause, stop, release, completion
     * and error clear it.
     */
    private var isPlaying = false
    /**
     * Gates resume, seekTo, getCurrentPosition and getDuration so they never reach a player that
     * is still preparing or already stopped.
     */
    private var isPrepared = false
    private var playbackListener: PlaybackListener? = null
    /**
     * The download continuation compares its captured id with this counter on the main thread; any
     * later playAudio, stop, release or playLocalAudio changes it, so the stale download skips
     * playback.
     */
    @Volatile private var playRequestId = 0

    companion object {
        /**
         * Cleanup starts only when the total exceeds this, then trims down to 80% of it, which is
         * 83,886,080 bytes.
         */
        private const val MAX_CACHE_SIZE = 100 * 1024 * 1024L // 100MB缓存限制
        private const val AUDIO_CACHE_DIR = "audio_cache"

        /**
         * The property's JVM getter is already named getInstance, so the explicit function is
         * renamed to obtain for Java to avoid a signature clash; both return the same lazy
         * singleton.
         */
        val instance: MediaPlayer by lazy { MediaPlayer() }
        @JvmName("obtain") fun getInstance(): MediaPlayer = instance

        /**
         * 获取音频缓存目录
         */
        private fun getAudioCacheDir(): File {
            // The directory is created on demand each time a cache path is built; the mkdirs
            // result is not checked.
            val cacheDir = File(AppInfo.getAppContext().cacheDir, AUDIO_CACHE_DIR)
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            return cacheDir
        }

        /**
         * 生成音频缓存文件名（基于URL的MD5）
         */
        private fun getCacheFileName(url: String): String {
            val md5 = MD5Utils.md5(url)
            val extension = url.substringBefore("?").substringAfterLast("/").substringAfterLast(".", "mp3")
            return "$md5.$extension"
        }

        /**
         * 获取缓存文件路径
         */
        fun getCacheFilePath(url: String): File {
            return File(getAudioCacheDir(), getCacheFileName(url))
        }

        /**
         * 检查音频文件是否已缓存
         */
        fun isAudioCached(url: String): Boolean {
            val cacheFile = getCacheFilePath(url)
            // A zero-length file counts as not cached, so playAudio downloads the URL again.
            return cacheFile.exists() && cacheFile.length() > 0
        }

        /**
         * 缓存超出上限时清理最旧的文件
         */
        private fun cleanCacheIfNeeded() {
            try {
                val cacheDir = getAudioCacheDir()
                // A null listing, such as from an I/O error, skips cleanup.
                val files = cacheDir.listFiles() ?: return

                // 计算总缓存大小
                val totalSize = files.sumOf { it.length() }

                // The sum also covers leftover .tmp files in the same directory.
                if (totalSize > MAX_CACHE_SIZE) {
                    // 按最后修改时间排序，删除最旧的文件
                    val sortedFiles = files.sortedBy { it.lastModified() }

                    var currentSize = totalSize
                    for (file in sortedFiles) {
                        // Example: a 110 MB total deletes the oldest files first until at most 80
                        // MB remains; each file's size is subtracted even if its delete fails.
                        if (currentSize <= MAX_CACHE_SIZE * 0.8) { // 保持80%的缓存空间
                            break
                        }
                        val fileSize = file.length()
                        file.delete()
                        currentSize -= fileSize
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged, so the download that called this still proceeds.
                Log.e("MediaPlayer", "cleanCache: 清理缓存失败 ${e.message}")
            }
        }

        /**
         * 获取音频文件时长（秒）
         * @param filePath 音频文件路径
         * @return 时长（秒），获取失败返回-1
         */
        fun getAudioDuration(filePath: String): Int {
            // Declared outside the try so the finally block can release it on every path.
            var mediaPlayer: android.media.MediaPlayer? = null
            return try {
                val file = File(filePath)
                if (!file.exists()) {
                    Log.e("MediaPlayer", "getAudioDuration: 文件不存在: $filePath")
                    return -1
                }

                Log.d("MediaPlayer", "getAudioDuration: 开始获取音频时长, 文件: $filePath, 文件大小: ${file.length()} bytes")

                // 验证WAV文件格式
                val validationResult = validateWavFile(filePath)
                Log.d("MediaPlayer", "getAudioDuration: WAV文件验证结果: $validationResult")

                mediaPlayer = android.media.MediaPlayer()
                mediaPlayer.setDataSource(filePath)
                mediaPlayer.prepare()

                val durationMs = mediaPlayer.duration
                // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
                val durationSeconds = (durationMs / 1000.0).roundToInt()

                Log.d("MediaPlayer", "getAudioDuration: 获取到音频时长: ${durationMs}ms (${durationSeconds}秒)")
                durationSeconds

            } catch (e: IOException) {
                Log.e("MediaPlayer", "getAudioDuration: IOException: ${e.message}")
                -1
            } catch (e: Exception) {
                Log.e("MediaPlayer", "getAudioDuration: Exception: ${e.message}")
                -1
            } finally {
                try {
                    // Runs after both success and failure, so the temporary player never outlives
                    // this call.
                    mediaPlayer?.release()
                } catch (e: Exception) {
                    Log.e("MediaPlayer", "getAudioDuration: 释放MediaPlayer失败: ${e.message}")
                }
            }
        }

        /**
         * 验证WAV文件格式
         */
        fun validateWavFile(filePath: String): String {
            // Always returns a readable diagnostic string instead of throwing; getAudioDuration
            // only logs it.
            return try {
                val file = File(filePath)
                if (!file.exists()) {
                    return "文件不存在"
                }

                val header = FileInputStream(file).use { inputStream ->
                    val buffer = ByteArray(44) // WAV文件头是44字节
                    val bytesRead = inputStream.read(buffer)
                    // One read may return fewer than 44 bytes; for an empty file it returns -1,
                    // copyOf throws, and the catch turns that into the exception text.
                    if (bytesRead < 44) buffer.copyOf(bytesRead) else buffer
                }

                if (header.size < 44) {
                    return "文件太小，不是有效的WAV文件"
                }

                // 检查RIFF头
                val riffHeader = String(header, 0, 4, Charsets.UTF_8)
                if (riffHeader != "RIFF") {
                    return "缺少RIFF标识，实际: $riffHeader"
                }

                // 检查WAVE标识
                val waveHeader = String(header, 8, 4, Charsets.UTF_8)
                if (waveHeader != "WAVE") {
                    return "缺少WAVE标识，实际: $waveHeader"
                }

                // 检查fmt标识
                val fmtHeader = String(header, 12, 4, Charsets.UTF_8)
                if (fmtHeader != "fmt ") {
                    return "缺少fmt标识，实际: $fmtHeader"
                }

                // 检查data标识
                val dataHeader = String(header, 36, 4, Charsets.UTF_8)
                if (dataHeader != "data") {
                    return "缺少data标识，实际: $dataHeader"
                }

                // 读取文件大小
                val fileSize = ((header[7].toInt() and 0xFF) shl 24) or
                              ((header[6].toInt() and 0xFF) shl 16) or
                              ((header[5].toInt() and 0xFF) shl 8) or
                              (header[4].toInt() and 0xFF)

                // 读取data段大小
                val dataSize = ((header[43].toInt() and 0xFF) shl 24) or
                              ((header[42].toInt() and 0xFF) shl 16) or
                              ((header[41].toInt() and 0xFF) shl 8) or
                              (header[40].toInt() and 0xFF)

                "WAV文件头验证通过 - 文件大小: ${file.length().toInt()}bytes, 头部记录大小: ${fileSize + 8}bytes, 数据大小: ${dataSize}bytes"
            } catch (e: Exception) {
                "验证WAV文件头异常: ${e.message}"
            }
        }
    }

    /**
     * 播放监听器接口
     */
    interface PlaybackListener {
        /**
         * Calls from the native player's callbacks and from the pause and resume methods reach
         * whichever listener is current at that moment.
         */
        fun onPlaybackStart()
        fun onPlaybackResume()
        fun onPlaybackPause()
        fun onPlaybackComplete()
        fun onPlaybackError(error: String)
    }

    /**
     * 设置播放监听器
     */
    fun setPlaybackListener(listener: PlaybackListener?) {
        // When another listener replaces the current one mid-playback, the old one is told
        // playback completed so its UI can reset; the audio keeps playing and later events go to
        // the new listener.
        if (listener !== this.playbackListener && isPlaying) {
            playbackListener?.let { oldListener ->
                try {
                    oldListener.onPlaybackComplete()
                } catch (e: Exception) {
                    // 忽略onPlaybackComplete()调用异常
                }
            }
        }
        playbackListener = listener
    }

    /**
     * 播放音频文件
     * 统一处理远程URL缓存和本地文件播放
     * 
     * @param filePath 音频文件路径或URL
     * @param useCache 是否使用缓存机制（仅对远程URL有效）
     * @return 是否成功开始播放
     */
    fun playAudio(filePath: String, useCache: Boolean = true): Boolean {
        // Each play request supersedes a download still running for an earlier one.
        val requestId = ++playRequestId
        // Exceptions from setDataSource in the synchronous paths are reported through
        // onPlaybackError and turned into false.
        return try {
            when {
                // 远程URL + 启用缓存 + 已缓存
                filePath.startsWith("http") && useCache && isAudioCached(filePath) -> {
                    val cacheFilePath = getCacheFilePath(filePath).absolutePath
                    playLocalAudio(cacheFilePath)
                }
                // 远程URL + 启用缓存 + 未缓存 -> 下载后播放
                filePath.startsWith("http") && useCache -> {
                    // Returns true at once although the download is still running; later failures
                    // surface through the streaming fallback.
                    downloadAndPlay(filePath, requestId)
                    true
                }
                // 远程URL + 不使用缓存 -> 直接流式播放
                filePath.startsWith("http") -> {
                    playNetworkAudio(filePath)
                }
                // 本地文件 -> 直接播放
                else -> {
                    // Missing local files are reported before a player is created, so the current
                    // playback keeps running.
                    if (!File(filePath).exists()) {
                        val errorMsg = "音频文件不存在: $filePath"
                        playbackListener?.onPlaybackError(errorMsg)
                        return false
                    }
                    playLocalAudio(filePath)
                }
            }
        } catch (e: IOException) {
            val errorMsg = "播放音频文件失败: ${e.message}"
            playbackListener?.onPlaybackError(errorMsg)
            false
        } catch (e: Exception) {
            val errorMsg = "播放音频时发生未知错误: ${e.message}"
            playbackListener?.onPlaybackError(errorMsg)
            false
        }
    }

    /**
     * 下载音频文件并播放
     */
    private fun downloadAndPlay(url: String, requestId: Int) {
        // Each download gets its own unowned scope that nothing cancels; a superseded download
        // still fills the cache and only skips playback.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val cacheFilePath = getCacheFilePath(url)
                // The temp file sits in the cache directory so renameTo stays on one filesystem,
                // and its unique name keeps two downloads of the same URL from sharing a file.
                val tempFile = File.createTempFile(cacheFilePath.name, ".tmp", cacheFilePath.parentFile)
                
                // 清理超出限制的缓存
                cleanCacheIfNeeded()
                
                // 下载到临时文件
                val downloadSuccess = downloadAudioFile(url, tempFile)
                
                if (downloadSuccess && tempFile.exists() && tempFile.length() > 0) {
                    // 重命名为正式缓存文件
                    if (cacheFilePath.exists()) {
                        cacheFilePath.delete()
                    }
                    // The rename result is not checked; if it fails, the play below fails in
                    // setDataSource and the catch falls back to streaming.
                    tempFile.renameTo(cacheFilePath)
                    
                    // 在主线程播放
                    withContext(Dispatchers.Main) {
                        // Checked on the main thread just before playing, so a newer request made
                        // during the download wins.
                        if (requestId == playRequestId) {
                            playLocalAudio(cacheFilePath.absolutePath)
                        }
                    }
                } else {
                    // 清理失败的临时文件
                    tempFile.delete()
                    Log.w("MediaPlayer", "downloadAndPlay: 下载失败，回退到流式播放")
                    
                    // 下载失败，回退到流式播放
                    withContext(Dispatchers.Main) {
                        if (requestId == playRequestId) {
                            playNetworkAudio(url)
                        }
                    }
                }
            } catch (e: Exception) {
                // This also catches exceptions thrown by playLocalAudio inside the withContext
                // above, such as a bad cache file, and then streams the URL instead.
                Log.e("MediaPlayer", "downloadAndPlay: 异常 ${e.message}")
                // 发生异常，回退到流式播放
                withContext(Dispatchers.Main) {
                    if (requestId == playRequestId) {
                        playNetworkAudio(url)
                    }
                }
            }
        }
    }

    /**
     * 下载音频文件到指定位置
     */
    private fun downloadAudioFile(url: String, destFile: File): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            // With no user service the uid is empty, and the cookie is looked up for that empty
            // uid.
            val userCenterService = DRouter.build(IUserCenter::class.java).getService()
            val uid = userCenterService?.getUIDSync() ?: ""
            val cookieValue = UserCookieKV.getCookie(uid)
            
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Cookie", "dd_sid=${cookieValue}")
            // Both timeouts are in milliseconds: 15 s to connect and 30 s between reads.
            connection.connectTimeout = 15000
            connection.readTimeout = 30000

            connection.connect()
            
            // Only 200 counts as success; any other code returns false and downloadAndPlay streams
            // instead.
            if (connection.responseCode == 200) {
                connection.inputStream.use { input ->
                    FileOutputStream(destFile).use { output ->
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                        }
                        output.flush()
                    }
                }
                true
            } else {
                Log.e("MediaPlayer", "downloadAudioFile: HTTP错误 ${connection.responseCode}")
                false
            }
        } catch (e: Exception) {
            Log.e("MediaPlayer", "downloadAudioFile: 下载异常 ${e.message}")
            false
        } finally {
            // The connection is closed on success, on an HTTP error and on an exception.
            connection?.disconnect()
        }
    }

    /**
     * 播放本地音频文件
     */
    fun playLocalAudio(filePath: String): Boolean {
        if (isPlaying) {
            stop()
        }

        // release also bumps playRequestId, so calling this directly drops any pending download
        // playback too.
        release()

        mediaPlayer = android.media.MediaPlayer()

        // Playback starts on its own once asynchronous preparation ends, so isPlaying stays false
        // until then.
        mediaPlayer?.setOnPreparedListener {
            isPrepared = true
            checkAndNotifyVolumeStatus()
            it.start()
            isPlaying = true
            playbackListener?.onPlaybackStart()
        }

        mediaPlayer?.setOnCompletionListener {
            isPlaying = false
            isPrepared = false
            playbackListener?.onPlaybackComplete()
        }

        // Returning true marks the error handled, so Android does not also fire the completion
        // listener.
        mediaPlayer?.setOnErrorListener { _, what, extra ->
            val errorMsg = "播放错误: what=$what, extra=$extra"
            isPlaying = false
            isPrepared = false
            playbackListener?.onPlaybackError(errorMsg)
            true
        }

        // An IOException here reaches playAudio's catch when called from there, or
        // downloadAndPlay's catch when called from the download.
        mediaPlayer?.setDataSource(filePath)
        mediaPlayer?.prepareAsync()

        // True only means preparation was queued; real failures arrive through onPlaybackError.
        return true
    }

    /**
     * 播放网络音频
     */
    private fun playNetworkAudio(url: String): Boolean {
        // Same setup as playLocalAudio, except the data source is a URL with request headers.
        if (isPlaying) {
            stop()
        }

        release()

        mediaPlayer = android.media.MediaPlayer()
        mediaPlayer?.setOnPreparedListener {
            isPrepared = true
            checkAndNotifyVolumeStatus()
            it.start()
            isPlaying = true
            playbackListener?.onPlaybackStart()
        }

        mediaPlayer?.setOnCompletionListener {
            isPlaying = false
            isPrepared = false
            playbackListener?.onPlaybackComplete()
        }

        mediaPlayer?.setOnErrorListener { _, what, extra ->
            val errorMsg = "播放错误: what=$what, extra=$extra"
            isPlaying = false
            isPrepared = false
            playbackListener?.onPlaybackError(errorMsg)
            true
        }

        // 使用Cookie设置header进行网络音频播放
        val userCenterService = DRouter.build(IUserCenter::class.java).getService()
        val uid = userCenterService?.getUIDSync() ?: ""
        val cookieValue = UserCookieKV.getCookie(uid)
        // The cookie goes into the header map passed to setDataSource, the same dd_sid cookie the
        // download uses.
        val headers = hashMapOf<String, String>().apply {
            put("Cookie", "dd_sid=$cookieValue")
        }

        mediaPlayer?.setDataSource(AppInfo.getAppContext(), Uri.parse(url), headers)
        mediaPlayer?.prepareAsync()

        return true
    }

    /**
     * 暂停播放
     */
    fun pause() {
        try {
            // All three must hold, so a pause during preparation or after completion does nothing
            // and sends no event.
            if (isPlaying && isPrepared && mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
                isPlaying = false
                playbackListener?.onPlaybackPause()
            }
        } catch (e: Exception) {
            // 忽略pause()调用异常
        }
    }

    /**
     * 恢复播放
     */
    fun resume() {
        try {
            // Works only after pause: stop, completion and errors clear isPrepared, so resume then
            // does nothing.
            if (!isPlaying && isPrepared && mediaPlayer != null) {
                mediaPlayer?.start()
                isPlaying = true
                playbackListener?.onPlaybackResume()
            }
        } catch (e: Exception) {
            // 忽略resume()调用异常
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        // Bumping the id means a download still running will not start playback after this stop.
        playRequestId++
        try {
            if (mediaPlayer != null) {
                if (isPlaying) {
                    // Stopping a player that is still preparing is skipped, since isPlaying is
                    // false until the prepared callback runs.
                    mediaPlayer?.stop()
                }
                isPlaying = false
                isPrepared = false
            }
        } catch (e: Exception) {
            // 忽略stop()调用异常
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // Bumped before teardown, so a pending download continuation sees a changed id and skips
        // playback.
        playRequestId++
        try {
            if (mediaPlayer != null) {
                if (isPlaying) {
                    mediaPlayer?.stop()
                }
                mediaPlayer?.release()
            }
            // Clearing the reference makes pause, resume, seekTo and the getters no-ops until the
            // next play call.
            mediaPlayer = null
            isPlaying = false
            isPrepared = false
        } catch (e: Exception) {
            // 忽略release()调用异常
        }
    }

    /**
     * 是否正在播放
     */
    fun isPlaying(): Boolean = isPlaying

    /**
     * 获取当前播放位置
     */
    fun getCurrentPosition(): Int {
        return try {
            if (isPrepared && mediaPlayer != null) {
                // Position is in milliseconds; 0 stands for both "at start" and "not prepared".
                mediaPlayer?.currentPosition ?: 0
            } else {
                0
            }
        } catch (e: Exception) {
            // 忽略getCurrentPosition()调用异常
            0
        }
    }

    /**
     * 获取音频时长
     */
    fun getDuration(): Int {
        return try {
            if (isPrepared && mediaPlayer != null) {
                // Duration is in milliseconds; 0 also means no prepared player or a failed query.
                mediaPlayer?.duration ?: 0
            } else {
                0
            }
        } catch (e: Exception) {
            // 忽略getDuration()调用异常
            0
        }
    }

    /**
     * 跳转到指定位置
     */
    fun seekTo(position: Int) {
        try {
            if (isPrepared && mediaPlayer != null) {
                // The position is in milliseconds; calls made before preparation completes are
                // dropped, not queued.
                mediaPlayer?.seekTo(position)
            }
        } catch (e: Exception) {
            // 忽略seekTo()调用异常
        }
    }

    /**
     * 通用音量检测方法 - 任何播放前都会调用
     * 检查音量，如果音量为0或无法获取音频服务就显示Toast提示用户
     */
    private fun checkAndNotifyVolumeStatus() {
        try {
            val context = AppInfo.getAppContext()
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // Runs in the prepared callback just before start; a missing AudioManager or a zero
            // music-stream volume shows a toast, and playback still starts.
            if (audioManager == null || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                ToastUtils.showToast(Resource.getString(R.string.audio_too_low))
            }
        } catch (e: Exception) {
            // 忽略音量检测异常，不阻止播放
        }
    }
}
