/*
 * Receives Agoo push messages and turns each one into either an in-app broadcast or a system
 * notification. onMessage parses the body as JSON. When exts.type is non-empty, the exts string is
 * deserialized into a MessageInfo and broadcast to ProtocolMessageReceiver; otherwise title, text
 * and url are shown in a notification. That notification carries a click PendingIntent to
 * NotificationDispatchActivity and a dismiss PendingIntent to the nested
 * NotificationClickReceiver, which reports the event to the tracker and to TaobaoRegister. An
 * exception anywhere in handling is printed and reported, and no notification is shown.
 */
package com.tmall.campus.push.agoo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.alibaba.fastjson.JSON
import com.taobao.agoo.TaobaoBaseIntentService
import com.taobao.agoo.TaobaoRegister
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.NotificationDispatchActivity
import com.tmall.campus.push.R
import com.tmall.campus.push.protocol.MessageInfo
import com.tmall.campus.push.protocol.ProtocolMessageReceiver
import com.tmall.campus.utils.AppInfo

import org.json.JSONObject

class CampusAgooService : TaobaoBaseIntentService() {

    companion object {
        const val TAG = "CampusAgooService"

        const val AGOO_SOURCE = "agoo"

        const val PARAM_TITLE = "title"
        const val PARAM_TEXT = "text"
        const val PARAM_URL = "url"
    }

    /**
     * Request code for messages without an id. Seeded from the clock on each service creation, so
     * request codes stay distinct after the service restarts.
     */
    var requestCode = 0

    override fun onCreate() {
        super.onCreate()
        // toInt keeps only the low 32 bits of the millisecond count, so the seed can be negative.
        requestCode = System.currentTimeMillis().toInt()
    }

    override fun onRegistered(context: Context?, registrationId: String?) {
    }

    override fun onUnregistered(context: Context?, registrationId: String?) {
    }

    override fun onMessage(context: Context?, intent: Intent?) {
        val id = intent?.getStringExtra("id")
        val body = intent?.getStringExtra("body")

        AgooTracker.reportMessage("messageId: $id", "message: $body")
        Logger.d(TAG, "messageId: $id, message: $body")

        try {
            // A body that is not a JSON object makes this throw, which sends control to the catch
            // below.
            val messageJson = JSONObject(body)

            // Protocol messages return here, before any notification is built.
            if (isProtocolMessage(messageJson)) {
                sendProtocolMessage(messageJson.getString("exts"))
                return
            }

            // Absent keys become null instead of throwing as getString alone would, so a message
            // without a url gets no MESSAGE_URL extra and no tag.
            val title = if (messageJson.has(PARAM_TITLE)) messageJson.getString(PARAM_TITLE) else null
            val text = if (messageJson.has(PARAM_TEXT)) messageJson.getString(PARAM_TEXT) else null
            val url = if (messageJson.has(PARAM_URL)) messageJson.getString(PARAM_URL) else null

            // A distinct request code per notification keeps each PendingIntent separate, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification. The
            // message id gives it; a message without one takes the next value of the counter.
            val currentRC = id?.hashCode() ?: requestCode++

            val appContext = AppInfo.appContext

            val clickIntent = Intent(context, NotificationDispatchActivity::class.java)
                .apply {
                    action = NotificationClickReceiver.CLICKED_ACTION
                    putExtra(NotificationClickReceiver.MESSAGE_ID, id)
                    putExtra(NotificationClickReceiver.MESSAGE_TITLE, title)
                    putExtra(NotificationClickReceiver.MESSAGE_SOURCE, AGOO_SOURCE)
                    if (url != null) {
                        putExtra(NotificationClickReceiver.MESSAGE_URL, url)
                    }
                }
            // If the same message id arrives again, its request code and intent match the earlier
            // ones, so FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras rather than
            // creating a new one.
            val clickPendingIntent = PendingIntent.getActivity(
                this, currentRC, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val dismissIntent = Intent(context, NotificationClickReceiver::class.java)
                .apply {
                    action = NotificationClickReceiver.DISMISS_ACTION
                    putExtra(NotificationClickReceiver.MESSAGE_ID, id)
                }
            // This shares currentRC with the click intent without colliding, because activity and
            // broadcast PendingIntents are kept apart. FLAG_ONE_SHOT lets the dismiss broadcast
            // fire only once.
            val dismissPendingIntent = PendingIntent.getBroadcast(
                this, currentRC, dismissIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // A repeated id gives the same notification id, so it replaces the earlier
            // notification under the same tag. Without an id the clock value is used, not
            // requestCode.
            val notificationId = if (id != null) id.hashCode() else System.currentTimeMillis().toInt()
            // The system identifies a notification by the tag and id together. For example, id "a"
            // with url "x" and id "a" with url "y" show as two separate notifications.
            val notificationTag = if (url != null) "url_" + url.hashCode() else null

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(
                appContext.packageName,
                AppInfo.appName,
                importance
            )
            // This runs for every message, with the package name as the channel id. Re-creating an
            // existing channel does not reset the importance the user chose, and the builder below
            // must use the same id.
            notificationManager.createNotificationChannel(channel)

            val notificationBuilder = Notification.Builder(this, appContext.packageName)

            val notification = notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(dismissPendingIntent)
                .setAutoCancel(true)
                .build()

            notificationManager.notify(notificationTag, notificationId, notification)
        } catch (e: Exception) {
            e.printStackTrace()

            // The error is reported only when the exception has a message; the stack trace is
            // printed either way.
            if (e.message != null) {
                AgooTracker.reportError(e.message!!)
            }
        }
    }

    override fun onError(context: Context?, errorId: String?) {
    }

    fun isProtocolMessage(message: JSONObject): Boolean {
        try {
            // Throws when exts is missing, is not an object, or has no type, and each of those
            // returns false. For example, {"exts":{"type":"t"}} returns true, while {"exts":"s"}
            // returns false.
            val type = message.getJSONObject("exts").getString("type")

            return !type.isNullOrEmpty()
        } catch (e: Exception) {
        }
        return false
    }

    fun sendProtocolMessage(messageBody: String) {
        val intent = Intent("com.tmall.campus.intent.action.RECEIVE").apply {
            // The explicit component confines delivery to ProtocolMessageReceiver in this package.
            // A fastjson parse failure here throws into onMessage's catch.
            component = ComponentName(packageName, ProtocolMessageReceiver::class.java.name)
            putExtra("message", JSON.parseObject(messageBody, MessageInfo::class.java))
        }
        AppInfo.appContext.sendBroadcast(intent)
    }

    class NotificationClickReceiver : BroadcastReceiver() {

        companion object {
            const val CLICKED_ACTION = "notification_clicked"
            const val DISMISS_ACTION = "notification_dismiss"

            const val MESSAGE_URL = "message_url"
            const val MESSAGE_ID = "message_id"
            const val MESSAGE_TITLE = "message_title"
            const val MESSAGE_SOURCE = "message_source"
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            val messageId = intent.getStringExtra(MESSAGE_ID)
            val messageUrl = intent.getStringExtra(MESSAGE_URL)
            val messageTitle = intent.getStringExtra(MESSAGE_TITLE)

            if (action == CLICKED_ACTION) {
                // A click is reported only when both the id and the url are present, but
                // TaobaoRegister.clickMessage is called even when the id is null.
                if (messageId != null && messageUrl != null) {
                    AgooTracker.reportClick("onReceive", messageId, messageUrl)
                }
                TaobaoRegister.clickMessage(AppInfo.appContext, messageId, null)

                val intent = Intent(context, NotificationDispatchActivity::class.java)
                // Starting an activity from a receiver's non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (messageUrl != null) {
                    intent.putExtra(MESSAGE_URL, messageUrl)
                }
                if (messageTitle != null) {
                    intent.putExtra(MESSAGE_TITLE, messageTitle)
                }
                intent.putExtra(MESSAGE_SOURCE, AGOO_SOURCE)
                context.startActivity(intent)
            } else if (action == DISMISS_ACTION) {
                // The dismiss event is tracked only with an id, while
                // TaobaoRegister.dismissMessage is called whether or not an id is present.
                if (messageId != null) {
                    AgooTracker.reportDismiss("onReceive", messageId)
                }
                TaobaoRegister.dismissMessage(AppInfo.appContext, messageId, null)
            }
        }
    }
}
