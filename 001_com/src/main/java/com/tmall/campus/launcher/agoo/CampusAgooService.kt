/*
 * Turns each Agoo push message into a system notification and reports the user's reaction back to
 * Agoo. onMessage reads the id and body extras and builds click and delete PendingIntents aimed at
 * the nested NotificationClickReceiver. It then posts the notification through the platform
 * builder on API 26 and above, or through NotificationCompat below that. The receiver tells a
 * click from a dismissal by the intent action and forwards the message id to
 * TaobaoRegister.clickMessage or dismissMessage. The registration and error callbacks do nothing.
 */
package com.tmall.campus.launcher.agoo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.taobao.agoo.TaobaoBaseIntentService
import com.taobao.agoo.TaobaoRegister

import core.campus.base.tracking.log.TrackLogger
import core.campus.base.util.AppContextHolder

/**
 * Agoo 推送服务，收到推送消息后展示通知
 */
class CampusAgooService : TaobaoBaseIntentService() {

    override fun onMessage(context: Context?, intent: Intent?) {

        val messageId = intent?.getStringExtra("id")
        val message = intent?.getStringExtra("body")
        TrackLogger.log("messageId: $messageId", "message: $message")
        val clickIntent = Intent(context, NotificationClickReceiver::class.java)
        clickIntent.action = "notification_clicked"
        clickIntent.putExtra("message_id", messageId)
        // Click and dismiss share a request code derived from the message id but differ in action,
        // so their PendingIntents stay distinct, and each message gets its own pair carrying its id.
        val requestCode = messageId?.hashCode() ?: 0
        val clickPendingIntent =
            PendingIntent.getBroadcast(this@CampusAgooService, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val dismissIntent = Intent(context, NotificationClickReceiver::class.java)
        dismissIntent.action = "notification_dismiss"
        dismissIntent.putExtra("message_id", messageId)
        val dismissPendingIntent =
            PendingIntent.getBroadcast(this@CampusAgooService, requestCode, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The notification id is the current time in whole seconds; for example, 12345678 ms gives
        // 12345. A later message posted within the same second reuses that id and replaces the
        // earlier notification.
        val id = (System.currentTimeMillis() / 1000).toInt()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, a notification must name a channel. Creating a channel whose id
            // already exists does not add a second one, so this call can run for every message.
            val channel = NotificationChannel("0", "0", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)

            val notification = Notification.Builder(this, "0")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentText(message)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(dismissPendingIntent)
                .build()
            notificationManager.notify(id, notification)
        } else {
            val notification = NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentText(message)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(dismissPendingIntent)
                .build()
            notificationManager.notify(id, notification)
        }
    }

    override fun onRegistered(context: Context?, registerId: String?) {

    }

    override fun onUnregistered(context: Context?, registerId: String?) {

    }

    override fun onError(context: Context?, errorCode: String?) {

    }

    class NotificationClickReceiver : BroadcastReceiver() {
        /**
         * An intent carrying neither action is ignored. messageId is null when the extra was
         * missing.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val messageId = intent.getStringExtra("message_id")
            if (action == "notification_clicked") {
                // 调用点击回调
                TaobaoRegister.clickMessage(AppContextHolder.getAppContext(), messageId, null)
            } else if (action == "notification_dismiss") {
                // 调用消息删除回调
                TaobaoRegister.dismissMessage(AppContextHolder.getAppContext(), messageId, null)
            }
        }
    }
}
