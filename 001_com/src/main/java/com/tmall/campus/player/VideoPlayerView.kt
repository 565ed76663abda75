/*
 * A StyledPlayerView with its built-in controller hidden, which plays one path at a time on an
 * ExoPlayer obtained from ExoPlayerPool. startPlay releases the player held for a different
 * earlier path, gets an item for the new path, then either resumes media the item already holds or
 * loads and prepares a new MediaItem. One Player.Listener turns ExoPlayer state changes into calls
 * on the registered OnPlayerListener list and fires a one-shot first-frame callback. Playback
 * control and pool release use currentUrl and exoPlayer, so they act only after startPlay has
 * bound a player.
 */
package com.tmall.campus.player

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.luck.picture.lib.interfaces.OnPlayerListener
import com.tmall.campus.utils.extensions.launch
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class VideoPlayerView: StyledPlayerView {

    /**
     * Player bound by startPlay; null before that and after release, which makes every control
     * method a no-op.
     */
    private var exoPlayer: ExoPlayer? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private var isInit: Boolean = false
    /**
     * One-shot callback stored only when new media is loaded; cleared once the first frame
     * renders.
     */
    private var onFirstFrameReady: (() -> Unit)? = null

    /**
     * Each constructor calls this, and the isInit flag makes repeat calls do nothing; its only
     * effect is turning off the playback controller.
     */
    fun init() {
        if (isInit) {
            return
        }
        isInit = true
        useController = false
    }

    fun startPlay(
        path: String?,
        isLooping: Boolean = false,
        isAutoPlay: Boolean = true,
        enableSound: Boolean = true,
        onFirstFrameReady: (() -> Unit)? = null
    ) {
        // A null or blank path leaves the current playback untouched.
        path ?: return
        if (path.isBlank()) {
            return
        }

        try {
            // Detach the current player from the view; one still shown here for another path is
            // paused and handed back to the pool
            exoPlayer?.removeListener(listener)
            // If the same path is requested again, its player is not handed back to the pool
            // before the lookup below.
            if (player != null && currentUrl != path) {
                exoPlayer?.pause()
                ExoPlayerPool.releasePlayerByUrl(currentUrl)
            }
            player = null

            currentUrl = path
            val exoPlayerItem = ExoPlayerPool.getPlayer(context, path)
            exoPlayer = exoPlayerItem.player
            exoPlayer?.addListener(listener)

            // These setters do nothing while exoPlayer is null, so they must follow the assignment
            // above.
            setAutoPlay(isAutoPlay)
            setLooping(isLooping)
            setSoundEnabled(enableSound)
            player = exoPlayer
            // The item already holds this path, so the media is not reloaded and the caller's
            // callback runs right away instead of waiting for onRenderedFirstFrame.
            if (exoPlayerItem.url == path) {
                if (exoPlayer == null || !exoPlayer!!.isPlaying) {
                    seekTo(getCurrentPosition())
                }
                exoPlayer?.play()
                onFirstFrameReady?.invoke()
            } else {
                // Kept so the listener's onRenderedFirstFrame can call it once the new media shows
                // a frame.
                this.onFirstFrameReady = onFirstFrameReady

                exoPlayerItem.url = path
                var uri: Uri?
                if (path.startsWith("/")) {
                    uri = Uri.fromFile(File(path))
                } else {
                    uri = Uri.parse(path)
                }
                // Stopping and clearing first leaves the pooled player with only the new item.
                exoPlayer?.stop()
                exoPlayer?.clearMediaItems()

                val mediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .build()

                exoPlayer?.setMediaItem(mediaItem)
                exoPlayer?.prepare()
                exoPlayer?.play()
            }

        } catch (e: Exception) {
            // Exceptions are not rethrown; listeners receive them as player errors.
            PlayerTracker.e("Failed to start video: ${e.message}")
            listeners.forEach { item ->
                item.onPlayerError()
            }
        }
    }

    /**
     * Unbinds the player from this view but, unlike release, keeps it and currentUrl.
     */
    fun detach() {
        exoPlayer?.removeListener(listener)
        player = null
    }

    fun release() {
        exoPlayer?.pause()
        exoPlayer?.removeListener(listener)
        // currentUrl is nulled below, so a later startPlay does not release this URL again.
        ExoPlayerPool.releasePlayerByUrl(currentUrl)
        exoPlayer = null
        player = null
        currentUrl = null
    }

    fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying ?: false
    }

    fun resume() {
        exoPlayer?.play()
    }

    fun pause() {
        exoPlayer?.pause()
    }

    fun setLooping(looping: Boolean) {
        // With a single media item, REPEAT_MODE_ALL restarts that item when it ends.
        exoPlayer?.repeatMode = if (looping) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    fun setAutoPlay(autoPlay: Boolean) {
        exoPlayer?.playWhenReady = autoPlay
    }

    /**
     * Path last passed to startPlay, and the key used to hand its player back to the pool.
     */
    var currentUrl: String? = null
        private set

    /**
     * Copy-on-write lets a listener add or remove listeners while a callback loop is iterating.
     */
    private val listeners = CopyOnWriteArrayList<OnPlayerListener>()

    fun addPlayListener(playerListener: OnPlayerListener) {
        if (!listeners.contains(playerListener)) {
            listeners.add(playerListener)
        }
    }

    /**
     * Passing null removes every listener.
     */
    fun removePlayListener(playerListener: OnPlayStateListener?) {
        if (playerListener != null) {
            listeners.remove(playerListener)
        } else {
            listeners.clear()
        }
    }

    fun getCurrentPosition(): Long {
        val position = exoPlayer?.currentPosition ?: 0L
        return maxOf(0L, position)
    }

    fun getDuration(): Long {
        val duration = exoPlayer?.duration ?: 0L
        // Clamped to at least 0, so an unknown or negative duration reads as 0.
        return maxOf(0L, duration)
    }

    fun seekTo(positionMs: Long) {
        val safePosition = maxOf(0L, positionMs)
        exoPlayer?.seekTo(safePosition)
    }

    fun setSoundEnabled(enabled: Boolean) {
        // Volume 1 plays at full level and 0 mutes, without pausing.
        exoPlayer?.volume = if (enabled) 1f else 0f
    }

    fun setCenterCropMode() {
        // Zoom fills the whole view and crops whichever dimension overflows.
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            var stateName: String = when (playbackState) {
                Player.STATE_IDLE -> "ExoPlayer.STATE_IDLE"
                Player.STATE_BUFFERING -> {
                    // Report loading only if playback has not resumed after a short delay
                    this@VideoPlayerView.context.launch(Dispatchers.Main) {
                        // For example, a stall that resumes playing within 200 ms produces no
                        // loading callback.
                        delay(200)
                        if (exoPlayer?.isPlaying == true) {
                            return@launch
                        }
                        listeners.forEach { item ->
                            item.onPlayerLoading()
                        }
                    }
                    "ExoPlayer.STATE_BUFFERING"
                }
                // Fires on every transition to ready, including after each rebuffer.
                Player.STATE_READY -> {
                    listeners.forEach { item ->
                        item.onPlayerReady()
                    }
                    "ExoPlayer.STATE_READY"
                }
                Player.STATE_ENDED -> {
                    listeners.forEach { item ->
                        item.onPlayerEnd()
                    }
                    "ExoPlayer.STATE_ENDED"
                }
                else -> "UNKNOWN_STATE"
            }
            PlayerTracker.d("changed state to $stateName")
        }

        override fun onPlayerError(error: PlaybackException) {
            listeners.forEach { item ->
                item.onPlayerError()
            }
            PlayerTracker.e("ExoPlayer error: ${error.cause}")
            error.printStackTrace()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            listeners.forEach { item ->
                (item as? OnPlayStateListener)?.isPlayChanged(isPlaying)
            }
            PlayerTracker.d("changed isPlaying to $isPlaying")
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
            // Clearing right after the call limits it to the first frame of each newly loaded
            // item.
            onFirstFrameReady?.invoke()
            onFirstFrameReady = null

            listeners.forEach { item ->
                (item as? OnPlayStateListener)?.onRenderedFirstFrame()
            }
            PlayerTracker.d("onRenderedFirstFrame")
        }
    }
}
