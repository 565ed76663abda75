/*
 * Posts a tap-to-open notification and reports whether notifications are allowed, both using the
 * application context from AppInfo. createNotificationForNormal ensures a low-importance channel
 * exists before posting to it, wraps the caller's intent in an activity PendingIntent, then builds
 * and posts the notification on that channel id.
 */
package com.tmall.campus.utils.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tmall.campus.utils.AppInfo

/**
 * 通知工具类
 */
object NotificationUtils  {

    /**
     * 创建一般的跳转通知
     */
    fun createNotificationForNormal(
            @DrawableRes smallIcon: Int,
            largeIcon: Bitmap?, title: String, content: String, clickIntent: Intent,
    ) {
        val context = AppInfo.getAppContext()
        // The same id names the channel and is passed to the builder; if they differed, the
        // notification would target a channel that was never created.
        val mchId = "123"

        val notificationChannel = NotificationChannel(
                mchId,
                "",
                NotificationManager.IMPORTANCE_LOW
        )
        notificationChannel.description = "描述"
        notificationChannel.setShowBadge(false)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists makes no duplicate, so doing this on every
        // post is harmless.
        notificationManager.createNotificationChannel(notificationChannel)

        // Request code 0 means the same intent (by filterEquals) reuses the existing
        // PendingIntent, with its extras replaced by the latest ones.
        val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                clickIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(context, mchId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        // The notification id is fixed, so each post replaces the previous notification rather
        // than stacking; setAutoCancel dismisses it when tapped.
        notificationManager.notify(123, builder.build())
    }

    /**
     * 是否被系统允许通知
     */
    fun isNotificationEnable(): Boolean {
        val manager = NotificationManagerCompat.from(AppInfo.getAppContext())
        return manager.areNotificationsEnabled()
    }
}
