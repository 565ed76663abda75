/*
 * Receives login broadcasts and reports success, failure or cancel to UserTracker. It then passes
 * the action on to every global handler, to LiveEventBus, and to a per-action handler if one is
 * registered. Global handlers are also told whether the broadcast's loginType extra marks it as an
 * auto login. Per-action handlers are kept in a WeakHashMap keyed by action, and the whole map is
 * cleared once a handler fires.
 */
package com.tmall.campus.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object LoginManager : BroadcastReceiver() {

    val callbacks = WeakHashMap<LoginAction, (() -> Unit)?>()
    val globalCallbacks = CopyOnWriteArrayList<((LoginAction, Boolean) -> Unit)?>()
    const val TYPE_AUTO_LOGIN = "autoLogin"
    const val LOGIN_TYPE = "loginType"

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: return
        UserLogger.d(action)
        val loginAction = LoginAction.valueOf(action)
        when (loginAction) {
            LoginAction.NOTIFY_LOGIN_SUCCESS ->
                UserTracker.reportLogin(UserTracker.EVENT_LOGIN_SUCCESS)
            LoginAction.NOTIFY_LOGIN_FAILED ->
                UserTracker.reportLogin(UserTracker.EVENT_LOGIN_FAILED, getExtras(intent.extras).toString())
            LoginAction.NOTIFY_LOGIN_CANCEL ->
                UserTracker.reportLogin(UserTracker.EVENT_LOGIN_CANCEL)
            else -> {
            }
        }
        val extra = intent.getStringExtra(LOGIN_TYPE)
        // Null entries in the list are skipped. For example, a loginType of "autoLogin" passes
        // true, and a missing extra passes false.
        globalCallbacks.forEach { it?.invoke(loginAction, extra == TYPE_AUTO_LOGIN) }
        LiveEventBus.send(loginAction, false)
        // One-shot handlers: all are dropped once a registered one has fired
        callbacks[loginAction]?.let {
            it.invoke()
            callbacks.clear()
        }
    }

    /**
     * Flattens every bundle extra into a JSON string for the failure report, skipping any entry
     * that fastjson rejects. A null bundle yields null, which the caller's toString turns into the
     * text "null".
     */
    fun getExtras(extras: Bundle?): String? {
        extras ?: return null
        val jsonObj = JSONObject()
        for (key in extras.keySet()) {
            val value = extras.get(key)
            try {
                jsonObj.put(key, value)
            } catch (e: JSONException) { }
        }
        return jsonObj.toString()
    }

    @Synchronized
    fun registerHandler(action: LoginAction, callback: (() -> Unit)?) {
        // Registering again for the same action replaces the earlier handler.
        callbacks[action] = callback
    }

    fun registerGlobalHandler(callback: ((LoginAction, Boolean) -> Unit)?) {
        globalCallbacks.add(callback)
    }

}
