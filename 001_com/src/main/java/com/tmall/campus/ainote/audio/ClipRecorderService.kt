/*
 * Callers use the companion helpers, which put one action and its extras on an explicit intent and
 * start this service (as a foreground service on Android O and later). Each command then raises
 * the service to the foreground and forwards the action to the routed capability. STOP also
 * removes the notification and ends the service. The capability is looked up once and shared by
 * all later commands, so start, pause, resume and stop reach the same instance.
 */
package com.tmall.campus.ainote.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.didi.drouter.api.DRouter
import com.tmall.campus.ainote.R
import com.tmall.campus.route.ClipRecorderCapability
import com.tmall.campus.ui.util.Resource

/**
 * Foreground service that keeps the app alive while the clip records: it hands each command on to
 * the clip recorder capability (BLE audio pull and recognition), which reports back through the
 * listener that [ClipAudioTransManager] set.
 */
class ClipRecorderService : Service() {

    /**
     * Looked up on the first command and kept for the service's lifetime. When it is null every
     * action is skipped, yet the service still goes to the foreground and STOP still stops it.
     */
    private val capability: ClipRecorderCapability? by lazy {
        DRouter.build(ClipRecorderCapability::class.java).getService()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs before the action on every command, STOP included. A service started with
        // startForegroundService must call startForeground promptly or the system ends it.
        startForeground(NOTIFICATION_ID, buildNotification())
        val clip = capability
        when (intent?.action) {
            // The device address may pass through as null. A missing meeting URL is turned into a
            // non-null string by orEmpty.
            ACTION_START -> clip?.start(intent.getStringExtra(EXTRA_ADDRESS), intent.getStringExtra(EXTRA_URL).orEmpty())
            ACTION_START_FROM_DEVICE -> clip?.startFromDevice(intent.getStringExtra(EXTRA_SESSION), intent.getStringExtra(EXTRA_URL).orEmpty())
            ACTION_PAUSE -> clip?.pause()
            ACTION_RESUME -> clip?.resume()
            ACTION_STOP -> {
                clip?.stop()
                // Passing true removes the notification before the service stops itself.
                stopForeground(true)
                stopSelf()
            }
        }
        // If the process is killed, the system does not recreate the service, so a recording is
        // never restarted without an explicit command.
        return START_NOT_STICKY
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on. The lookup creates the channel once and reuses it
        // for later notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, Resource.getString(R.string.audio_trans_notification_recording), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(Resource.getString(R.string.audio_trans_notification_recording))
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "ai_note_clip_recording"
        /**
         * startForeground needs a non-zero id, and reusing it lets each command replace the same
         * notification.
         */
        private const val NOTIFICATION_ID = 0x4E02
        private const val ACTION_START = "ainote.clip.START"
        private const val ACTION_START_FROM_DEVICE = "ainote.clip.START_FROM_DEVICE"
        private const val ACTION_PAUSE = "ainote.clip.PAUSE"
        private const val ACTION_RESUME = "ainote.clip.RESUME"
        private const val ACTION_STOP = "ainote.clip.STOP"
        private const val EXTRA_ADDRESS = "device_address"
        private const val EXTRA_SESSION = "session_id"
        private const val EXTRA_URL = "meeting_url"

        fun start(context: Context, deviceAddress: String?, meetingJoinUrl: String) =
            send(context, intent(context, ACTION_START).putExtra(EXTRA_ADDRESS, deviceAddress).putExtra(EXTRA_URL, meetingJoinUrl))

        fun startFromDevice(context: Context, sessionId: String?, meetingJoinUrl: String) =
            send(context, intent(context, ACTION_START_FROM_DEVICE).putExtra(EXTRA_SESSION, sessionId).putExtra(EXTRA_URL, meetingJoinUrl))

        fun pause(context: Context) = send(context, intent(context, ACTION_PAUSE))

        fun resume(context: Context) = send(context, intent(context, ACTION_RESUME))

        fun stop(context: Context) = send(context, intent(context, ACTION_STOP))

        private fun intent(context: Context, action: String) = Intent(context, ClipRecorderService::class.java).setAction(action)

        private fun send(context: Context, intent: Intent) {
            // From Android O on, this call obliges the service to reach the startForeground line
            // above in time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
            else context.startService(intent)
        }
    }
}
