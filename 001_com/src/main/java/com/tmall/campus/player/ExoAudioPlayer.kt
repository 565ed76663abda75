/*
 * Wraps a single ExoPlayer for one audio stream at a time and turns its callbacks into the smaller
 * Listener interface. ensurePlayer builds the player on first use with a cached media source
 * factory that sends a cookie. prepare loads a URL, and play, pause, seekTo and setSpeed drive it.
 * Shared fields track the loaded URL, duration reporting, speed and an in-flight seek; release
 * resets them all, including the listener, so callers must set it again.
 */
package com.tmall.campus.player

import android.content.Context
import com.didi.drouter.api.DRouter
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.utils.UserCookieKV

object ExoAudioPlayer {
    private var player: ExoPlayer? = null
    private var currentUrl: String? = null
    private var listener: Listener? = null
    /**
     * Makes onDurationReady fire once per loaded URL; cleared whenever a new URL is prepared or
     * playback fails.
     */
    private var durationNotified = false
    /**
     * Kept apart from the player so a speed set before the player exists is applied when
     * ensurePlayer builds it.
     */
    private var speed = 1.0f
    /**
     * True from a seekTo until the state leaves buffering; while set, pauses reported by the
     * player are not passed on.
     */
    private var seekPending = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    val isLoaded: Boolean get() = player != null && currentUrl != null

    val playWhenReady: Boolean get() = player?.playWhenReady == true

    val isSuppressed: Boolean get() =
        player?.let { it.playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE } == true

    val isEnded: Boolean get() = player?.playbackState == Player.STATE_ENDED

    val currentPositionMs: Long get() = player?.currentPosition ?: 0L

    /**
     * An unknown duration (C.TIME_UNSET) or a negative value both report 0.
     */
    fun getDurationMs(): Long = player?.duration?.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0L) ?: 0L

    fun prepare(context: Context, url: String, startPositionMs: Long) {
        val activePlayer = ensurePlayer(context)
        // Preparing the URL already loaded does nothing, even with another start position; after
        // an error currentUrl is null, so the same URL loads again.
        if (currentUrl == url) {
            return
        }

        currentUrl = url
        durationNotified = false
        activePlayer.setMediaItem(MediaItem.fromUri(url), startPositionMs.coerceAtLeast(0L))
        activePlayer.prepare()
    }

    fun play() {
        val activePlayer = player ?: return
        // An ended stream does not restart on play alone, so playback rewinds to 0 first.
        if (activePlayer.playbackState == Player.STATE_ENDED) {
            seekTo(0L)
        }
        activePlayer.play()
    }

    fun pause() {
        player?.pause()
    }

    fun seekTo(positionMs: Long) {
        val activePlayer = player ?: return
        seekPending = true
        activePlayer.seekTo(positionMs.coerceAtLeast(0L))
    }

    fun setSpeed(value: Float) {
        speed = value
        player?.setPlaybackSpeed(value)
    }

    fun release() {
        player?.run {
            removeListener(playerListener)
            release()
        }
        player = null
        listener = null
        currentUrl = null
        durationNotified = false
        seekPending = false
        // Speed goes back to 1.0, so the next player starts at normal speed unless setSpeed is
        // called again.
        speed = 1.0f
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Any state but buffering ends the seek window: seek, then BUFFERING keeps it, then
            // READY clears it.
            if (playbackState != Player.STATE_BUFFERING) {
                seekPending = false
            }
            listener?.onBufferingChanged(playbackState == Player.STATE_BUFFERING)
            if (playbackState == Player.STATE_READY) {
                notifyDurationIfReady()
            }
            if (playbackState == Player.STATE_ENDED) {
                listener?.onCompleted()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Ignore the transient pause reported while a seek is buffering
            if (!isPlaying && seekPending) {
                return
            }
            listener?.onPlayingChanged(isPlaying)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Re-sends the buffering flag for the current state whenever play/pause is toggled.
            listener?.onBufferingChanged(player?.playbackState == Player.STATE_BUFFERING)
        }

        override fun onPlayerError(error: PlaybackException) {
            PlayerTracker.e("audio playback error: ${error.errorCodeName} ${error.message}")
            // Clearing the URL makes isLoaded false and lets a later prepare with the same URL
            // reload it.
            currentUrl = null
            durationNotified = false
            seekPending = false
            listener?.onError("${error.errorCodeName}: ${error.message}")
        }
    }

    fun ensurePlayer(context: Context): ExoPlayer {
        player?.let { return it }

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .setUsage(C.USAGE_MEDIA)
            .build()

        // The true flag lets the player handle audio focus, and headphone unplugging pauses
        // playback.
        val instance = ExoPlayer.Builder(context.applicationContext)
            .setMediaSourceFactory(createMediaSourceFactory(context))
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        instance.addListener(playerListener)
        instance.setPlaybackSpeed(speed)
        player = instance
        return instance
    }

    fun createMediaSourceFactory(context: Context): DefaultMediaSourceFactory {
        val httpFactory = DefaultHttpDataSource.Factory()
        // The cookie is read once, when the player is built, so a later sign-in affects requests
        // only after release and a new player.
        cookieHeader()?.let { httpFactory.setDefaultRequestProperties(it) }
        val upstreamFactory = DefaultDataSource.Factory(context, httpFactory)
        val cache = AudioCacheManager.getCache() ?: return DefaultMediaSourceFactory(upstreamFactory)

        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        return DefaultMediaSourceFactory(cacheDataSourceFactory)
    }

    fun cookieHeader(): Map<String, String>? {
        return try {
            // Returns null if no user-center service is registered, the cookie is empty, or any
            // step throws; the header is then omitted.
            val userCenter = DRouter.build(IUserCenter::class.java).getService()
                ?: return null
            val cookie = UserCookieKV.getCookie(userCenter.getUIDSync().orEmpty())
            if (cookie.isEmpty()) {
                return null
            }
            mapOf("Cookie" to "dd_sid=$cookie")
        } catch (t: Exception) {
            PlayerTracker.e("设置音频 Cookie 失败: ${t.message}")
            null
        }
    }

    fun notifyDurationIfReady() {
        if (durationNotified) return
        val durationMs = getDurationMs()
        // Skips zero or unknown durations, leaving the flag unset so a later READY can try again.
        if (durationMs <= 0L) return
        durationNotified = true
        listener?.onDurationReady(durationMs)
    }

    interface Listener {
        fun onBufferingChanged(buffering: Boolean)
        fun onDurationReady(durationMs: Long)
        fun onPlayingChanged(isPlaying: Boolean)
        fun onCompleted()
        fun onError(message: String)
    }
}
