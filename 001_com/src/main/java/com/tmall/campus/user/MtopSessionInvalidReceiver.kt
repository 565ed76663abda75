/*
 * Listens on the local broadcast bus for session-invalid events from two sources and reacts to
 * them. register subscribes this singleton to both actions. onReceive drops any intent that has no
 * api extra. Campus events go to a main-dispatcher coroutine that logs the user out, opens the
 * main page and shows a toast, while Taobao events are only logged.
 */
package com.tmall.campus.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tmall.campus.route.Router
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers

object MtopSessionInvalidReceiver : BroadcastReceiver() {

    const val LOGOUT_API = "mtop.taobao.havana.mlogin.logout"

    const val KEY_API = "api"

    const val ACTION_TAOBAO_SESSION_INVALID = "taobao.mtop.session.invalid"

    const val ACTION_CAMPUS_SESSION_INVALID = "campus.mtop.session.invalid"

    fun register(context: Context) {
        val localBroadCastManager = LocalBroadcastManager.getInstance(context)
        val filter = IntentFilter()
        filter.addAction(ACTION_TAOBAO_SESSION_INVALID)
        filter.addAction(ACTION_CAMPUS_SESSION_INVALID)
        localBroadCastManager.registerReceiver(this, filter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // An intent with no api extra is ignored for both actions, before the action is even
        // checked.
        val api = intent.getStringExtra(KEY_API) ?: return
        if (intent.action == ACTION_CAMPUS_SESSION_INVALID) {
            /**
             * 在此处将logout请求自身的session invalid事件排除。
             */
            if (api.startsWith(LOGOUT_API)) return
            // The handler runs on Dispatchers.Main because it navigates to a page and shows a
            // toast.
            context.launch(Dispatchers.Main) { onCampusSessionInvalid(context, api) }
        } else if (intent.action == ACTION_TAOBAO_SESSION_INVALID) {
            onTaobaoSessionInvalid(context, api)
        }
    }

    fun onTaobaoSessionInvalid(context: Context, api: String) {
        UserLogger.d("onTaobaoSessionInvalid")

        // do nothing for now.
        // 暂时不实现踢下线的功能
    }

    suspend fun onCampusSessionInvalid(context: Context, api: String) {
        UserLogger.d("onCampusSessionInvalid")
        // If UserCenter.isLogin() reports no login, the handler stops here, with no logout,
        // navigation or toast.
        if (!UserCenter.isLogin()) return
        UserCenter.logout()
        Router.navigation(context, "/main/page")
        ToastUtils.showToast(context.getString(R.string.user_session_invalid_tooltip))
        UserLogger.d("logout, cause: $api")
    }

}
