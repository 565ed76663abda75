/*
 * Adapts VideoPlayerView to PictureSelector's video engine interface. The selector calls these
 * hooks to create, start, pause, resume and tear down a view, and each hook forwards to the view.
 * Listeners registered with the engine are stored in a list and copied onto a view only when it is
 * attached to a window. A listener added later reaches a view only on that view's next attach.
 */
package com.tmall.campus.player

import android.content.Context
import android.view.LayoutInflater
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPlayerListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 视频播放引擎 - PictureSelector 视频播放集成
 * 管理 PictureSelector 生命周期，分发播放事件给注册的监听器
 */
class VideoPlayerEngine : com.luck.picture.lib.engine.VideoPlayerEngine<VideoPlayerView> {

    /**
     * Copy-on-write, so the forEach in onPlayerAttachedToWindow works on a snapshot and is not
     * disturbed by add or remove calls made at the same time.
     */
    private val listeners = CopyOnWriteArrayList<OnPlayerListener>()
    private var playerView: VideoPlayerView? = null

    override fun onCreateVideoPlayer(context: Context): VideoPlayerView {
        // Inflated without a parent, so the root element of the layout itself is returned and
        // checked.
        val view = LayoutInflater.from(context).inflate(R.layout.video_player_view, null)
        return if (view is VideoPlayerView) {
            view
        } else {
            // 布局根视图不是 VideoPlayerView 时直接创建
            VideoPlayerView(context)
        }
    }

    override fun onStarPlayer(player: VideoPlayerView, media: LocalMedia) {
        try {
            val selectorConfig = SelectorProviders.getInstance().selectorConfig
            // Plays the media's available path, with looping and auto-play taken from the global
            // selector config rather than from the media item.
            player.startPlay(
                media.availablePath,
                selectorConfig.isLoopAutoPlay,
                selectorConfig.isAutoVideoPlay
            )
            PlayerTracker.d("onStarPlayer")
        } catch (e: Exception) {
            // 处理播放错误，但不抛出异常
            PlayerTracker.e("Failed to start player: ${e.message}")
        }
    }

    override fun onResume(player: VideoPlayerView) {
        player.resume()
    }

    override fun onPause(player: VideoPlayerView) {
        player.pause()
    }

    override fun isPlaying(player: VideoPlayerView): Boolean {
        return player.isPlaying()
    }

    override fun addPlayListener(playerListener: OnPlayerListener) {
        if (!listeners.contains(playerListener)) {
            listeners.add(playerListener)
        }
    }

    /**
     * A null argument clears every listener. Removal only changes the engine's list, so listeners
     * already copied onto an attached view stay on that view.
     */
    override fun removePlayListener(playerListener: OnPlayerListener?) {
        if (playerListener != null) {
            listeners.remove(playerListener)
        } else {
            listeners.clear()
        }
    }

    override fun onPlayerAttachedToWindow(player: VideoPlayerView) {
        playerView = player
        listeners.forEach { listener ->
            player.addPlayListener(listener)
        }
        PlayerTracker.d("onPlayerAttachedToWindow")
    }

    override fun onPlayerDetachedFromWindow(player: VideoPlayerView) {
        // Playback is paused before the view detaches, so a view leaving the window does not keep
        // playing.
        player.pause()
        player.detach()
        PlayerTracker.d("onPlayerDetachedFromWindow")
    }

    override fun destroy(player: VideoPlayerView) {
        player.release()
    }
}
