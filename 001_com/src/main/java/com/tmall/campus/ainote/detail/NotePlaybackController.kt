/*
 * Keeps one app-wide audio playback session for a note's recording and publishes it as a state
 * flow. Detail screens bind a session, then toggle, seek or change speed; those calls drive
 * ExoAudioPlayer, and the player's listener callbacks write playing, buffering, duration,
 * completion and error back into the state. While audio plays, a coroutine polls the player
 * position, a playback card is shown through NotePlaybackService and a floating window is
 * attached. Completion, error and stopSession hide and detach them again. Commands from the card
 * arrive through the PlaybackCommandListener overrides and reuse the same methods.
 */
package com.tmall.campus.ainote.detail

import android.content.Context

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.logger.Logger
import com.tmall.campus.player.ExoAudioPlayer
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import com.tmall.common.community.MediaPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import tmall.campus.and.cliprecorder.ClipLogger

object NotePlaybackController : NotePlaybackService.PlaybackCommandListener {
    /**
     * Speed presets: speedIndex 1 selects 1.0f, and switchSpeed cycles 1.0, 1.25, 1.5, 2.0, 0.75,
     * then back to 1.0.
     */
    private val speedOptions = floatArrayOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

    private val _state = MutableStateFlow(NotePlaybackState())
    val state: StateFlow<NotePlaybackState> = _state.asStateFlow()

    /**
     * Main.immediate keeps state updates and player reads from the progress loop on the main
     * thread. SupervisorJob stops one failing child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var progressJob: Job? = null
    /**
     * Application context, so the singleton holds no screen. It stays null until bindSession, and
     * methods that need it return early until then.
     */
    private var appContext: Context? = null
    private var speedIndex = 1
    /**
     * Start offset remembered while no media is loaded. togglePlay consumes it, and startPlayback
     * resets it to 0 once the player is prepared.
     */
    private var pendingStartPositionMs: Long = 0L
    /**
     * Session data from the last bound detail screen. startNewSession only starts a note whose id
     * matches this value.
     */
    private var pendingSession: NotePlaybackSession? = null

    private val playbackListener = object : ExoAudioPlayer.Listener {
        override fun onPlayingChanged(isPlaying: Boolean) {
            // Read before the update so that a player that has ended reports playWhenReady false,
            // and the UI shows a play button after completion.
            val isEnded = ExoAudioPlayer.isEnded
            _state.update {
                it.copy(
                    isPlaying = isPlaying,
                    playWhenReady = !isEnded && ExoAudioPlayer.playWhenReady
                )
            }
            if (isPlaying) {
                startProgressUpdate()
                showPlaybackCard()
            } else {
                stopProgressUpdate()
                // On a pause the card stays and is refreshed as not playing. When playback has
                // ended, onCompleted hides the card instead.
                if (!isEnded) {
                    appContext?.let {
                        NotePlaybackService.update(
                            it,
                            false,
                            _state.value.durationMs
                        )
                    }
                }
            }
        }

        override fun onBufferingChanged(buffering: Boolean) {
            _state.update { it.copy(isBuffering = buffering) }
        }

        override fun onDurationReady(durationMs: Long) {
            _state.update { it.copy(durationMs = durationMs) }
        }

        override fun onCompleted() {
            stopProgressUpdate()
            // positionMs is set to the duration so progress shows as full; for example, a duration
            // of 90000 gives position 90000.
            _state.update {
                it.copy(
                    isPlaying = false,
                    playWhenReady = false,
                    isBuffering = false,
                    isEnded = true,
                    positionMs = it.durationMs
                )
            }
            appContext?.let { NotePlaybackService.hide(it) }
            NotePlaybackFloatingWindow.detach()
        }

        override fun onError(message: String) {
            stopProgressUpdate()
            _state.update {
                it.copy(
                    isPlaying = false,
                    playWhenReady = false,
                    isBuffering = false,
                    hasError = true
                )
            }
            appContext?.let { NotePlaybackService.hide(it) }
            NotePlaybackFloatingWindow.detach()
            ToastUtils.showToast(Resource.getString(R.string.note_audio_play_failed))
            ClipLogger.reportWarn(
                "record",
                "详情页-音频播放失败",
                "noteId=${_state.value.noteId}",
                "error=$message"
            )
        }
    }

    /**
     * With no active session, the state is rebuilt at 1.0x speed. For the already active note,
     * only metadata is refreshed, and a duration the player already reported wins over the
     * session's value. For a different active note, the state is left untouched so its playback
     * continues. In every case the controller re-registers as command listener and player listener
     * and reapplies the speed.
     */
    fun bindSession(context: Context, session: NotePlaybackSession) {
        appContext = context.applicationContext
        pendingSession = session
        val current = _state.value
        if (!current.isActiveSession) {
            speedIndex = 1
            _state.value = NotePlaybackState(
                audioUrl = session.audioUrl,
                durationMs = session.durationMs,
                playbackSpeed = currentSpeed(),
                title = session.title,
                courseName = session.courseName,
                noteId = session.noteId
            )
            Logger.d("NotePlaybackController", "bindSession noteId=${session.noteId}")
        } else if (current.noteId == session.noteId) {
            _state.update {
                it.copy(
                    title = session.title,
                    courseName = session.courseName,
                    audioUrl = session.audioUrl,
                    durationMs = if (it.durationMs > 0L) it.durationMs else session.durationMs
                )
            }
        }
        NotePlaybackService.commandListener = this
        ExoAudioPlayer.setListener(playbackListener)
        ExoAudioPlayer.setSpeed(currentSpeed())
    }

    /**
     * The same note toggles in place. Any other note starts a new session from 0, which only
     * succeeds if it matches pendingSession.
     */
    fun togglePlayFor(noteId: Long) {
        if (_state.value.noteId == noteId) {
            togglePlay()
        } else {
            startNewSession(noteId, 0L)
        }
    }

    fun seekToPositionAndPlayFor(noteId: Long, positionMs: Long) {
        if (_state.value.noteId == noteId) {
            seekToPositionAndPlay(positionMs)
        } else {
            startNewSession(noteId, positionMs)
        }
    }

    /**
     * Leaving the detail screen while audio should play keeps the floating window; otherwise the
     * window is removed.
     */
    fun onDetailFinishing(noteId: Long) {
        if (_state.value.noteId != noteId) return
        if (ExoAudioPlayer.playWhenReady) return
        NotePlaybackFloatingWindow.detach()
    }

    /**
     * Forgets the pending session for this note. The session is then stopped unless the player
     * still intends to play and has not ended, so background playback outlives the screen.
     */
    fun onDetailDestroyed(noteId: Long) {
        if (pendingSession?.noteId == noteId) {
            pendingSession = null
        }
        if (_state.value.noteId != noteId) return
        if (ExoAudioPlayer.playWhenReady && !ExoAudioPlayer.isEnded) return
        stopSession()
    }

    /**
     * Teardown runs in this order: stop polling, hide the card, drop the command listener, detach
     * the window, release the player, then reset the state. The default state changes noteId, so
     * later calls to the methods ending in For treat every note as different.
     */
    fun stopSession() {
        stopProgressUpdate()
        appContext?.let { NotePlaybackService.hide(it) }
        NotePlaybackService.commandListener = null
        NotePlaybackFloatingWindow.detach()
        ExoAudioPlayer.release()
        pendingStartPositionMs = 0L
        _state.value = NotePlaybackState()
        Logger.d("NotePlaybackController", "stopSession")
    }

    override fun onTogglePlay() {
        togglePlay()
    }

    override fun onSeekBy(offsetMs: Int) {
        seekBy(offsetMs)
    }

    /**
     * Unlike seekTo, this neither clamps the position nor remembers it when no media is loaded.
     */
    override fun onSeekTo(positionMs: Long) {
        if (!ExoAudioPlayer.isLoaded) return
        ExoAudioPlayer.seekTo(positionMs)
        _state.update { it.copy(positionMs = positionMs) }
    }

    /**
     * Seeks relative to the player's live position. For example, position 5000 with offset -10000
     * gives -5000, which is clamped to 0. Nothing happens without loaded media or a known
     * duration.
     */
    fun seekBy(offsetMs: Int) {
        if (!ExoAudioPlayer.isLoaded) return
        val duration = _state.value.durationMs
        if (duration <= 0L) return
        val target = clampPosition(ExoAudioPlayer.currentPositionMs + offsetMs)
        ExoAudioPlayer.seekTo(target)
        _state.update { it.copy(positionMs = target, isEnded = false) }
    }

    /**
     * Without loaded media, the clamped target is stored in pendingStartPositionMs so the next
     * togglePlay starts there.
     */
    fun seekTo(positionMs: Long) {
        val target = clampPosition(positionMs)
        if (ExoAudioPlayer.isLoaded) {
            ExoAudioPlayer.seekTo(target)
        } else {
            pendingStartPositionMs = target
        }
        _state.update { it.copy(positionMs = target, isEnded = false) }
    }

    fun seekToPositionAndPlay(positionMs: Long) {
        val context = appContext ?: return
        val url = _state.value.audioUrl ?: return
        if (url.isEmpty()) return
        if (!canStartPlayback()) return

        val target = clampPosition(positionMs)
        // Playback is (re)started unless the player is already actively playing.
        val shouldStartPlayback = !ExoAudioPlayer.playWhenReady || ExoAudioPlayer.isSuppressed

        // With media loaded, the player seeks in place, and playback is started only when it was
        // not already running.
        if (ExoAudioPlayer.isLoaded) {
            ExoAudioPlayer.seekTo(target)
            _state.update { it.copy(positionMs = target, isEnded = false) }
            if (shouldStartPlayback) {
                startPlayback(context, url, null)
            }
            return
        }

        // With no media loaded, the target either becomes the prepare offset or, if the player
        // already intends to play, is kept as the pending start.
        _state.update { it.copy(positionMs = target) }
        if (shouldStartPlayback) {
            startPlayback(context, url, target)
        } else {
            pendingStartPositionMs = target
        }
    }

    /**
     * Advances cyclically, for example from index 4 (2.0) through (4 + 1) % 5 = 0 to 0.75. Returns
     * the new speed so the caller can show it.
     */
    fun switchSpeed(): Float {
        speedIndex = (speedIndex + 1) % speedOptions.size
        val speed = currentSpeed()
        ExoAudioPlayer.setSpeed(speed)
        _state.update { it.copy(playbackSpeed = speed) }
        return speed
    }

    fun togglePlay() {
        val context = appContext ?: return
        val url = _state.value.audioUrl ?: return
        if (url.isEmpty()) return

        // Pause only when the player intends to play and is neither suppressed nor ended. Every
        // other case counts as a play request, so a toggle after the end starts playback again.
        val shouldPause = ExoAudioPlayer.playWhenReady &&
            !ExoAudioPlayer.isSuppressed &&
            !ExoAudioPlayer.isEnded
        if (shouldPause) {
            ExoAudioPlayer.pause()
            _state.update { it.copy(playWhenReady = false) }
            return
        }

        if (!canStartPlayback()) return
        // Loaded media gets no offset. Otherwise playback begins at the pending offset, which is 0
        // unless seekTo stored one.
        val startPositionMs = if (ExoAudioPlayer.isLoaded) null else pendingStartPositionMs
        startPlayback(context, url, startPositionMs)
    }

    private fun startPlayback(context: Context, url: String, startPositionMs: Long?) {
        // The shared MediaPlayer is silenced and unhooked first so that two players never sound at
        // once.
        MediaPlayer.instance.setPlaybackListener(null)
        MediaPlayer.instance.stop()

        ExoAudioPlayer.setListener(playbackListener)
        ExoAudioPlayer.prepare(context, url, startPositionMs ?: 0L)
        ExoAudioPlayer.setSpeed(currentSpeed())
        pendingStartPositionMs = 0L
        val ended = ExoAudioPlayer.isEnded
        _state.update {
            it.copy(
                playWhenReady = true,
                positionMs = if (ended) 0L else it.positionMs,
                isEnded = false,
                hasError = false
            )
        }
        ExoAudioPlayer.play()
        NotePlaybackFloatingWindow.attach(AppInfo.application)
    }

    /**
     * Falls back to 1f if the index is ever outside the presets.
     */
    private fun currentSpeed(): Float = speedOptions.getOrNull(speedIndex) ?: 1f

    /**
     * With a duration of 60000, -300 becomes 0 and 70000 becomes 60000. With an unknown duration
     * of 0, only the lower bound applies.
     */
    private fun clampPosition(positionMs: Long): Long {
        val duration = _state.value.durationMs
        val clamped = positionMs.coerceAtLeast(0L)
        return if (duration > 0L) clamped.coerceAtMost(duration) else clamped
    }

    /**
     * Refuses, with a toast, while a recording is running and not paused. A paused recording
     * allows playback.
     */
    private fun canStartPlayback(): Boolean {
        val trans = AudioTransRepository.state.value
        if (trans.isRecording && !trans.isPaused) {
            ToastUtils.showToast(
                Resource.getString(R.string.note_audio_play_disabled_while_recording)
            )
            return false
        }
        return true
    }

    private fun showPlaybackCard() {
        val context = appContext ?: return
        val current = _state.value
        NotePlaybackService.show(
            context,
            NotePlaybackService.PlaybackCardData(
                title = current.title,
                artist = current.courseName,
                noteId = current.noteId,
                durationMs = current.durationMs
            )
        )
    }

    /**
     * Any earlier loop is cancelled first, so only one poller copies the player position into the
     * state every 300 ms.
     */
    private fun startProgressUpdate() {
        stopProgressUpdate()
        progressJob = scope.launch {
            while (isActive) {
                _state.update { it.copy(positionMs = ExoAudioPlayer.currentPositionMs) }
                delay(300)
            }
        }
    }

    private fun stopProgressUpdate() {
        progressJob?.cancel()
        progressJob = null
    }

    private fun startNewSession(noteId: Long, startPositionMs: Long) {
        // Requires a bound session for this note and a context, and recording must not block
        // playback.
        val session = pendingSession?.takeIf { it.noteId == noteId } ?: return
        val context = appContext ?: return
        if (!canStartPlayback()) return

        // stopSession wipes the state and the command listener, so both are rebuilt afterward,
        // with the speed reset to 1.0x.
        stopSession()
        speedIndex = 1
        _state.value = NotePlaybackState(
            audioUrl = session.audioUrl,
            durationMs = session.durationMs,
            playbackSpeed = currentSpeed(),
            positionMs = startPositionMs,
            title = session.title,
            courseName = session.courseName,
            noteId = session.noteId
        )
        NotePlaybackService.commandListener = this
        startPlayback(context, session.audioUrl, startPositionMs)
        Logger.d("NotePlaybackController", "startNewSession noteId=$noteId")
    }
}
