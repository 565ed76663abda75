/*
 * Wraps one android.media.MediaPlayer at a time for playing audio files, mirroring its state in
 * two flags. playAudio frees any earlier player, builds a new one and prepares it asynchronously,
 * and playback starts only in the prepared callback. pause, resume, seekTo and the position
 * queries check the flags before touching the player. Failures are logged, and the ones from
 * playAudio and the player callbacks also reach the optional listener. Callers should call release
 * when finished, since nothing else here frees the last player.
 */
package com.tmall.campus.asr.player

import com.tmall.campus.asr.utils.ASRLogger
import java.io.File
import java.io.IOException

/**
 * 音频播放器
 * 封装Android MediaPlayer，提供音频播放控制能力
 */
class MediaPlayer {
    
    private var mediaPlayer: android.media.MediaPlayer? = null
    /**
     * Set only by the prepared callback and by resume, and cleared by pause, completion, error,
     * stop and release; isPlaying() reports this flag rather than the platform player's state.
     */
    private var isPlaying: Boolean = false
    /**
     * Gates pause, resume, seekTo and the queries; completion clears it, so resume after a
     * finished track does nothing and playAudio must be called again.
     */
    private var isPrepared: Boolean = false
    private var playbackListener: PlaybackListener? = null
    
    /**
     * 播放监听器接口
     */
    interface PlaybackListener {
        fun onPlaybackStart()
        fun onPlaybackPause()
        fun onPlaybackResume()
        fun onPlaybackComplete()
        fun onPlaybackError(error: String)
    }

    fun setPlaybackListener(listener: PlaybackListener?) {
        this.playbackListener = listener
    }
    
    /**
     * 播放音频文件
     * @param filePath 音频文件路径
     * @return 是否开始播放
     */
    fun playAudio(filePath: String): Boolean {
        // True means preparation has started, not that sound is playing; later failures arrive
        // only through onPlaybackError.
        return try {
            // 检查文件是否存在
            val file = File(filePath)
            if (!file.exists()) {
                val error = "音频文件不存在: $filePath"
                ASRLogger.e(error)
                playbackListener?.onPlaybackError(error)
                return false
            }
            
            // 停止当前播放
            if (isPlaying) {
                stop()
            }
            
            // 释放旧的MediaPlayer
            release()
            
            // 创建新的MediaPlayer
            android.media.MediaPlayer().also { mediaPlayer = it }.apply {
                setDataSource(filePath)
                
                // Listeners are registered before prepareAsync so that the prepared, completion
                // and error events are not missed.
                setOnPreparedListener { mp ->
                    isPrepared = true
                    mp.start()
                    // Qualified because inside apply a bare isPlaying would resolve to the
                    // platform player's read-only property.
                    this@MediaPlayer.isPlaying = true
                    ASRLogger.d("开始播放音频: $filePath")
                    playbackListener?.onPlaybackStart()
                }
                
                setOnCompletionListener {
                    this@MediaPlayer.isPlaying = false
                    isPrepared = false
                    ASRLogger.d("音频播放完成: $filePath")
                    playbackListener?.onPlaybackComplete()
                }
                
                setOnErrorListener { _, what, extra ->
                    val error = "播放错误: what=$what, extra=$extra"
                    ASRLogger.e(error)
                    this@MediaPlayer.isPlaying = false
                    isPrepared = false
                    playbackListener?.onPlaybackError(error)
                    // Returning true marks the error as handled, so the platform does not also
                    // call the completion listener.
                    true
                }
                
                // 异步准备
                prepareAsync()
            }
            
            true
        } catch (e: IOException) {
            val error = "播放音频文件失败: ${e.message}"
            ASRLogger.e(error)
            playbackListener?.onPlaybackError(error)
            false
        } catch (e: Exception) {
            val error = "播放音频时发生未知错误: ${e.message}"
            ASRLogger.e(error)
            playbackListener?.onPlaybackError(error)
            false
        }
    }
    
    /**
     * 暂停播放
     */
    fun pause() {
        try {
            // Requiring both flags ignores calls made while the player is still preparing or
            // already paused.
            if (isPlaying && isPrepared) {
                mediaPlayer?.let { mp ->
                    if (mp.isPlaying) {
                        mp.pause()
                        isPlaying = false
                        ASRLogger.d("暂停播放")
                        playbackListener?.onPlaybackPause()
                    }
                }
            }
        } catch (e: Exception) {
            ASRLogger.e("暂停播放失败: ${e.message}")
        }
    }
    
    /**
     * 继续播放
     */
    fun resume() {
        try {
            // A resume that arrives before preparation finishes is dropped, not queued; playback
            // then starts on its own when the prepared callback fires.
            if (!isPlaying && isPrepared) {
                mediaPlayer?.let { mp ->
                    mp.start()
                    isPlaying = true
                    ASRLogger.d("恢复播放")
                    playbackListener?.onPlaybackResume()
                }
            }
        } catch (e: Exception) {
            ASRLogger.e("恢复播放失败: ${e.message}")
        }
    }
    
    /**
     * 停止播放
     */
    fun stop() {
        try {
            mediaPlayer?.let { mp ->
                if (isPlaying) {
                    mp.stop()
                } else if (!isPrepared) {
                    mp.reset()
                }
                isPlaying = false
                isPrepared = false
                ASRLogger.d("停止播放")
            }
        } catch (e: Exception) {
            ASRLogger.e("停止播放失败: ${e.message}")
        }
    }
    
    /**
     * 释放资源
     */
    fun release() {
        try {
            mediaPlayer?.let { mp ->
                if (isPlaying) {
                    mp.stop()
                }
                mp.release()
                ASRLogger.d("释放MediaPlayer资源")
            }
            // Runs outside let so the flags are cleared even when no player exists.
            mediaPlayer = null
            isPlaying = false
            isPrepared = false
        } catch (e: Exception) {
            ASRLogger.e("释放资源失败: ${e.message}")
        }
    }
    
    /**
     * 是否正在播放
     */
    fun isPlaying(): Boolean = isPlaying
    
    /**
     * 获取当前播放位置（毫秒）
     */
    fun getCurrentPosition(): Int {
        return try {
            // Returns 0 while preparing, after stop or completion, or with no player, which looks
            // the same as position zero.
            if (isPrepared) {
                mediaPlayer?.currentPosition ?: 0
            } else {
                0
            }
        } catch (e: Exception) {
            ASRLogger.e("获取播放位置失败: ${e.message}")
            0
        }
    }
    
    /**
     * 获取音频总时长（毫秒）
     */
    fun getDuration(): Int {
        return try {
            if (isPrepared) {
                // Right after playAudio returns true this still gives 0 until the prepared
                // callback sets isPrepared.
                mediaPlayer?.duration ?: 0
            } else {
                0
            }
        } catch (e: Exception) {
            ASRLogger.e("获取音频时长失败: ${e.message}")
            0
        }
    }
    
    /**
     * 跳转到指定位置
     * @param position 位置（毫秒）
     */
    fun seekTo(position: Int) {
        try {
            // Seeks requested before preparation are ignored; the position is passed to the player
            // unchecked.
            if (isPrepared) {
                mediaPlayer?.let { mp ->
                    mp.seekTo(position)
                    ASRLogger.d("跳转到位置: ${position}ms")
                }
            }
        } catch (e: Exception) {
            ASRLogger.e("跳转失败: ${e.message}")
        }
    }
}
