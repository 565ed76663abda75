/*
 * Runs a foreground service that mirrors note audio playback in a media-style notification and a
 * MediaSessionCompat, without playing audio itself. Callers drive it through the companion's show,
 * update and hide, which send intents that onStartCommand routes to handleShow, handleUpdate or
 * handleStop. The service keeps the card's title, artist, note id, duration and play flag in its
 * own fields. While playing, a coroutine pushes the player's position into the session every half
 * second. Taps on notification buttons come back as service intents, and system media controls
 * arrive as session callbacks; both are forwarded to the static commandListener.
 */
package com.tmall.campus.ainote.detail

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat as MediaNotificationCompat

import com.tmall.campus.ainote.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.player.ExoAudioPlayer
import com.tmall.campus.ui.util.Resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * AI Note 后台播放前台服务：
 * 1) 外部调用 [show]/[update]/[hide] 驱动卡片状态（不负责实际播放）；
 * 2) App 内：前台通知卡片（MediaStyle）；
 * 3) 系统层：MediaSession + 锁屏/通知播放控制栏。
 */
class NotePlaybackService : Service() {

    // region data classes

    data class PlaybackCardData(
        val title: String,
        val artist: String,
        val noteId: Long,
        val durationMs: Long
    )

    // endregion

    val serviceScope = CoroutineScope(Dispatchers.Main.immediate + Job())
    /**
     * Card state is copied from the show intent and later patched by updates; notification and
     * session metadata are rebuilt from these fields. A noteId of -1 means the show intent carried
     * no id.
     */
    var title: String = ""
    var artist: String = ""
    var noteId: Long = -1L
    var durationMs: Long = 0L

    // region lifecycle

    override fun onCreate() {
        super.onCreate()
        ensureNotificationChannel()
    }

    /**
     * Action strings come from the companion helpers or the notification buttons. A null intent
     * also falls through to the warning branch.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_SHOW -> handleShow(intent)
            ACTION_TOGGLE -> commandListener?.onTogglePlay()
            ACTION_REWIND -> commandListener?.onSeekBy(-SEEK_OFFSET_MS)
            ACTION_FORWARD -> commandListener?.onSeekBy(SEEK_OFFSET_MS)
            ACTION_UPDATE -> handleUpdate(intent)
            ACTION_STOP -> handleStop()
            else -> {
                Logger.w(TAG, "unknown action: ${intent?.action}")
            }
        }
        // The service is not restarted after its process is killed; a caller must send show again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        stopProgressUpdate()
        releaseMediaSession()
        // Cancelling the scope stops any coroutine still running on it, so nothing touches the
        // released session after destruction.
        serviceScope.cancel()
        super.onDestroy()
    }

    // endregion

    // region action handlers

    fun handleShow(intent: Intent) {
        title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        artist = intent.getStringExtra(EXTRA_ARTIST).orEmpty()
        noteId = intent.getLongExtra(EXTRA_NOTE_ID, -1L)
        durationMs = intent.getLongExtra(EXTRA_DURATION, 0L)
        // A newly shown card always starts in the playing state; later updates can change this.
        isPlaying = true
        // The session must exist before the notification is built, so the notification can carry
        // its token and updatePlaybackState does not return early.
        initMediaSession()
        mediaSession?.setSessionActivity(buildContentPendingIntent())
        updateMediaMetadata()
        updatePlaybackState()
        // show starts the service with startForegroundService, so startForeground must be called
        // here; the notification is built only after metadata and state have been set.
        startForeground(NOTIFICATION_ID, buildNotification())
        startProgressUpdate()
    }

    fun handleUpdate(intent: Intent) {
        // A null session means show never ran or stop already released it. The service was then
        // started only to deliver this update, so it stops itself instead of running without a
        // card.
        if (mediaSession == null) {
            stopSelf()
            return
        }
        isPlaying = intent.getBooleanExtra(EXTRA_PLAYING, isPlaying)
        // Only positive durations replace the stored one. For example, with 90000 stored, an
        // update carrying 0 keeps 90000, and an update carrying 120000 sets 120000.
        durationMs = intent.getLongExtra(EXTRA_DURATION, durationMs)
            .takeIf { it > 0L }
            ?: durationMs
        updateMediaMetadata()
        updatePlaybackState()
        notifyNotification()
        // The progress loop only runs while playing; on pause, the final updatePlaybackState above
        // already holds the frozen position.
        if (isPlaying) startProgressUpdate() else stopProgressUpdate()
    }

    fun handleStop() {
        stopProgressUpdate()
        releaseMediaSession()
        // Passing true also removes the notification, so no stale card is left behind.
        stopForeground(true)
        stopSelf()
    }

    // endregion

    // region playback state updater

    var progressJob: Job? = null

    fun startProgressUpdate() {
        // Any previous job is cancelled first, so repeated shows or updates never leave two loops
        // running at once.
        stopProgressUpdate()
        progressJob = serviceScope.launch {
            // The loop runs on the main thread, because the scope uses Dispatchers.Main.immediate.
            // It ends when the job or the scope is cancelled.
            while (isActive) {
                updatePlaybackState()
                delay(PROGRESS_UPDATE_INTERVAL_MS)
            }
        }
    }

    fun stopProgressUpdate() {
        progressJob?.cancel()
        progressJob = null
    }

    // endregion

    // region MediaSession

    var mediaSession: MediaSessionCompat? = null

    fun initMediaSession() {
        // Repeated shows reuse the existing session, so the callback is attached only once per
        // session lifetime.
        if (mediaSession != null) return
        val session = MediaSessionCompat(this, TAG)
        session.setCallback(object : MediaSessionCompat.Callback() {
            // Play and pause both map to a toggle; the listener decides the resulting state from
            // its own player.
            override fun onPlay() {
                commandListener?.onTogglePlay()
            }

            override fun onPause() {
                commandListener?.onTogglePlay()
            }

            override fun onRewind() {
                commandListener?.onSeekBy(-SEEK_OFFSET_MS)
            }

            override fun onFastForward() {
                commandListener?.onSeekBy(SEEK_OFFSET_MS)
            }

            override fun onSeekTo(pos: Long) {
                commandListener?.onSeekTo(pos)
            }

            // Custom actions are the rewind and forward buttons added in updatePlaybackState; any
            // other action string is ignored.
            override fun onCustomAction(action: String?, extras: Bundle?) {
                when (action) {
                    CUSTOM_ACTION_REWIND -> commandListener?.onSeekBy(-SEEK_OFFSET_MS)
                    CUSTOM_ACTION_FORWARD -> commandListener?.onSeekBy(SEEK_OFFSET_MS)
                }
            }
        })
        // The session must be active for lock screen and system controls to show it.
        session.isActive = true
        mediaSession = session
    }

    /**
     * Does nothing until initMediaSession has run. The app icon serves as album art, and a null
     * bitmap is passed through when conversion fails.
     */
    fun updateMediaMetadata() {
        mediaSession?.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, getAppIconBitmap())
                .build()
        )
    }

    fun updatePlaybackState() {
        val session = mediaSession ?: return
        val stateCompat = if (isPlaying) {
            PlaybackStateCompat.STATE_PLAYING
        } else {
            PlaybackStateCompat.STATE_PAUSED
        }
        // The position is read from the shared player each time this runs, so it stays correct
        // even though this service never plays audio.
        val position = ExoAudioPlayer.currentPositionMs
        // Speed 1 lets the system move the progress bar forward between the half-second refreshes;
        // speed 0 keeps it still while paused.
        val speed = if (isPlaying) 1f else 0f

        val customRewind = PlaybackStateCompat.CustomAction.Builder(
            CUSTOM_ACTION_REWIND,
            Resource.getString(R.string.note_playback_action_rewind),
            R.drawable.ic_note_detail_rewind
        ).build()

        val customForward = PlaybackStateCompat.CustomAction.Builder(
            CUSTOM_ACTION_FORWARD,
            Resource.getString(R.string.note_playback_action_forward),
            R.drawable.ic_note_detail_forward
        ).build()

        // The whole state is rebuilt on every call, including the custom actions, so the labels
        // and icons always match current resources.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(stateCompat, position, speed)
                .setActions(PLAYBACK_ACTIONS)
                .addCustomAction(customRewind)
                .addCustomAction(customForward)
                .build()
        )
    }

    /**
     * Safe to call repeatedly; after the first call the session is null, and the later calls do
     * nothing.
     */
    fun releaseMediaSession() {
        mediaSession?.isActive = false
        mediaSession?.release()
        mediaSession = null
    }

    // endregion

    // region notification

    fun notifyNotification() {
        // Without a session the service is stopping or was never shown, so no notification is
        // posted.
        mediaSession ?: return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, buildNotification())
    }

    fun ensureNotificationChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once; later service starts find it and return here. It must
        // exist before startForeground posts to CHANNEL_ID.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            Resource.getString(R.string.note_playback_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            setShowBadge(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        manager.createNotificationChannel(channel)
    }

    fun buildNotification(): Notification {
        val contentPendingIntent = buildContentPendingIntent()
        // Indexes 0, 1 and 2 refer to the actions in the order they are added below: rewind,
        // toggle, forward.
        val mediaStyle = MediaNotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2)
        // Linking the token lets the system treat this notification as the session's media
        // controls.
        mediaSession?.sessionToken?.let { mediaStyle.setMediaSession(it) }
        return NotificationCompat
            .Builder(this, CHANNEL_ID)
            .setSmallIcon(com.tmall.campus.ui.R.drawable.ic_notification_small_note)
            .setLargeIcon(getAppIconBitmap())
            .setContentTitle(title)
            .setContentText(artist)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setContentIntent(contentPendingIntent)
            .addAction(buildRewindAction())
            .addAction(buildToggleAction())
            .addAction(buildForwardAction())
            .setStyle(mediaStyle)
            .build()
    }

    /**
     * Label and icon show the action a tap will perform, so while playing the button offers pause.
     */
    fun buildToggleAction(): NotificationCompat.Action {
        val title = if (isPlaying) {
            Resource.getString(R.string.note_playback_action_pause)
        } else {
            Resource.getString(R.string.note_playback_action_play)
        }
        val icon = if (isPlaying) R.drawable.ic_audio_trans_pause else R.drawable.ic_audio_trans_play
        return NotificationCompat.Action(
            icon,
            title,
            buildServicePendingIntent(ACTION_TOGGLE, REQUEST_CODE_TOGGLE)
        )
    }

    fun buildRewindAction(): NotificationCompat.Action {
        return NotificationCompat.Action(
            R.drawable.ic_note_detail_rewind,
            Resource.getString(R.string.note_playback_action_rewind),
            buildServicePendingIntent(ACTION_REWIND, REQUEST_CODE_REWIND)
        )
    }

    /**
     * Read when building the toggle action and the playback state; handleShow sets it to true and
     * handleUpdate overwrites it.
     */
    var isPlaying: Boolean = true

    fun buildForwardAction(): NotificationCompat.Action {
        return NotificationCompat.Action(
            R.drawable.ic_note_detail_forward,
            Resource.getString(R.string.note_playback_action_forward),
            buildServicePendingIntent(ACTION_FORWARD, REQUEST_CODE_FORWARD)
        )
    }

    fun buildContentPendingIntent(): PendingIntent {
        val intent = Intent(this, NoteDetailActivity::class.java).apply {
            // The detail screen receives the id as a string, so the default -1 becomes "-1" and 42
            // becomes "42".
            putExtra(EXTRA_DETAIL_NOTE_ID, noteId.toString())
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild replaces the extras of the
        // same PendingIntent with the current note id.
        return PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Each button uses its own action and request code, so the toggle, rewind and forward
     * PendingIntents stay separate and each reaches onStartCommand with its action.
     */
    fun buildServicePendingIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(this, NotePlaybackService::class.java).apply {
            this.action = action
        }
        return PendingIntent.getService(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // endregion

    fun getAppIconBitmap(): Bitmap? {
        // Any failure while loading or drawing the icon gives null, and callers pass that straight
        // into the notification and metadata.
        return try {
            val drawable = packageManager.getApplicationIcon(applicationInfo)
            if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                // 支持 adaptive-icon 等非 Bitmap 类型
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                // An adaptive icon is drawn at its intrinsic size. A drawable with no intrinsic
                // size makes createBitmap throw, and the catch below turns that into null.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Implemented by the player side. All user commands from notification buttons and system
     * controls reach playback only through this interface.
     */
    interface PlaybackCommandListener {
        fun onTogglePlay()
        fun onSeekBy(offsetMs: Int)
        fun onSeekTo(positionMs: Long)
    }

    companion object {
        private const val TAG = "NotePlaybackService"
        private const val NOTIFICATION_ID = 20048
        private const val CHANNEL_ID = "channel_ai_note_playback"

        private const val ACTION_SHOW = "com.tmall.campus.ainote.playback.action.SHOW"
        private const val ACTION_TOGGLE = "com.tmall.campus.ainote.playback.action.TOGGLE"
        private const val ACTION_REWIND = "com.tmall.campus.ainote.playback.action.REWIND"
        private const val ACTION_FORWARD = "com.tmall.campus.ainote.playback.action.FORWARD"
        private const val ACTION_UPDATE = "com.tmall.campus.ainote.playback.action.UPDATE"
        private const val ACTION_STOP = "com.tmall.campus.ainote.playback.action.STOP"

        private const val CUSTOM_ACTION_REWIND = "com.tmall.campus.ainote.playback.custom.REWIND"
        private const val CUSTOM_ACTION_FORWARD = "com.tmall.campus.ainote.playback.custom.FORWARD"

        private const val REQUEST_CODE_TOGGLE = 1
        private const val REQUEST_CODE_REWIND = 2
        private const val REQUEST_CODE_FORWARD = 3

        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ARTIST = "artist"
        private const val EXTRA_NOTE_ID = "note_id"
        private const val EXTRA_DURATION = "duration"
        private const val EXTRA_PLAYING = "playing"

        // 详情页读取的笔记 id 参数名
        private const val EXTRA_DETAIL_NOTE_ID = "noteId"

        /**
         * Rewind and forward seek by 15000 ms, which is 15 seconds; rewind sends -15000 to
         * onSeekBy.
         */
        private const val SEEK_OFFSET_MS = 15000

        private const val PROGRESS_UPDATE_INTERVAL_MS = 500L

        /**
         * Standard transport actions the system may show. SEEK_TO enables scrubbing that arrives
         * in onSeekTo.
         */
        private const val PLAYBACK_ACTIONS =
            PlaybackStateCompat.ACTION_REWIND or
                PlaybackStateCompat.ACTION_FAST_FORWARD or
                PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_SEEK_TO

        /**
         * A static, volatile field, so it can be set from any thread before the service exists.
         * While it is null, every command is dropped.
         */
        @Volatile
        var commandListener: PlaybackCommandListener? = null

        fun show(context: Context, data: PlaybackCardData) {
            val intent = Intent(context, NotePlaybackService::class.java).apply {
                action = ACTION_SHOW
                putExtra(EXTRA_TITLE, data.title)
                putExtra(EXTRA_ARTIST, data.artist)
                putExtra(EXTRA_NOTE_ID, data.noteId)
                putExtra(EXTRA_DURATION, data.durationMs)
            }
            // startForegroundService can throw on some platform versions and states; failures are
            // only logged, and no card appears.
            runCatching {
                ContextCompat.startForegroundService(context, intent)
            }.onFailure {
                Logger.w(TAG, "show failed: ${it.message}")
            }
        }

        /**
         * Sends a plain startService. If the service is not running, it starts, finds no session
         * and stops itself.
         */
        fun update(
            context: Context,
            isPlaying: Boolean,
            durationMs: Long
        ) {
            val intent = Intent(context, NotePlaybackService::class.java).apply {
                action = ACTION_UPDATE
                putExtra(EXTRA_PLAYING, isPlaying)
                putExtra(EXTRA_DURATION, durationMs)
            }
            runCatching {
                // Starting a service from the background can throw IllegalStateException; the
                // failure is logged and the card keeps its old state.
                context.startService(intent)
            }.onFailure {
                Logger.w(TAG, "update failed: ${it.message}")
            }
        }

        /**
         * Goes through the service's own stop path, so the progress loop, the session and the
         * notification are all released together.
         */
        fun hide(context: Context) {
            val intent = Intent(context, NotePlaybackService::class.java).apply {
                action = ACTION_STOP
            }
            runCatching {
                context.startService(intent)
            }.onFailure {
                Logger.w(TAG, "hide failed: ${it.message}")
            }
        }
    }
}
