/*
 * Handles taps on push notifications and routes the tapped message's URL. onCreate reads the
 * message extras, clears matching notifications and reports the click, and when a message_source
 * is present it routes the URL and finishes. onMessage instead parses a JSON body for its url and
 * title. Both paths go through handleUrlInDifCase, and on any exception they fall back to the
 * splash route, report the error and finish.
 */
package com.tmall.campus.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.taobao.agoo.BaseNotifyClickActivity
import com.taobao.agoo.TaobaoRegister
import com.tmall.campus.push.agoo.AgooTracker
import com.tmall.campus.route.Router
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import org.json.JSONObject

class NotificationDispatchActivity : BaseNotifyClickActivity() {

    /**
     * Set from the message_source extra in onCreate, and onMessage compares it with "agoo".
     */
    @JvmField
    var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        source = intent.getStringExtra("message_source")
        val url = intent.getStringExtra("message_url")
        intent.getStringExtra("message_title")
        val id = intent.getStringExtra("message_id")
        NotificationUtils.clearNotificationsByUrl(this, url)
        AgooTracker.reportClick("onCreate", source.toString())
        if (id != null && url != null) {
            AgooTracker.reportClick("onReceive", id, url)
        }
        TaobaoRegister.clickMessage(AppInfo.appContext, id, null)
        // Without a source, the URL is not routed here and this method does not finish the
        // activity.
        if (source.isNullOrEmpty()) return
        try {
            handleUrlInDifCase(url)
        } catch (e: Exception) {
            openSplashActivity()
            e.printStackTrace()
            AgooTracker.reportError(e.message.toString())
        } finally {
            finish()
        }
    }

    fun openSplashActivity() {
        Router.navigation(this, "/main/splash")
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        // A message whose source is "agoo" was already routed in onCreate, so it is skipped here
        // to avoid handling it twice.
        if (source == "agoo") return
        try {
            AgooTracker.reportClick("onMessage", intent?.getStringExtra("body").toString())
            if (intent == null) {
                openSplashActivity()
                return
            }
            intent.getStringExtra("body")?.let { body ->
                val messageData = JSONObject(body)
                AgooTracker.reportClick(body)
                // The url key is optional, and without it handleUrlInDifCase opens the splash
                // route.
                val url = if (messageData.has("url")) messageData.getString("url") else null
                handleUrlInDifCase(url)
                if (messageData.has("title")) {
                    val title = messageData.getString("title")
                    NotificationUtils.clearNotificationsByTitle(this, title)
                }
            } ?: openSplashActivity()
        } catch (e: Exception) {
            openSplashActivity()
            AgooTracker.reportError(e.message.toString())
            e.printStackTrace()
        } finally {
            finish()
        }
    }

    fun handleUrlInDifCase(url: String?) {
        AgooTracker.reportClick("handleUrlInDifCase", "url: $url, activity count: ${ActivityStack.getActivityCount()}")
        if (url.isNullOrEmpty()) {
            openSplashActivity()
        } else {
            // When the stack holds only one activity, the URL is stored in
            // PushManager.notificationUrl and the splash route is opened instead of handling the
            // URI directly.
            if (ActivityStack.getActivityCount() == 1) {
                PushManager.notificationUrl = url
                openSplashActivity()
            } else {
                val uri = Uri.parse(url)
                PushManager.handle(this, uri)
            }
        }
    }
}
