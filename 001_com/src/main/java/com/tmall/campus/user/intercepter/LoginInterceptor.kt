/*
 * Decides for every route whether login is needed and, if so, passes the route on only with a
 * valid session. Three signals are checked in order: a "loginRequired" query parameter inside the
 * "url" extra, a boolean "loginRequired" extra, and the same parameter on the route uri. The first
 * true one starts autoLogin, which runs the session check and auto-login flow with the callback
 * and cancel handlers. If none is true, the route continues untouched.
 */
package com.tmall.campus.user.intercepter

import android.net.Uri
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.route.RouteTracker
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import kotlin.text.toBooleanStrictOrNull

@Interceptor(priority = 4, global = true)
class LoginInterceptor : IRouterInterceptor {

    companion object {
        const val TAG = "LoginInterceptor"
    }

    override fun handle(request: Request) {
        val urlString = request.extra.getString("url")
        if (urlString != null) {
            val uri = Uri.parse(urlString)
            // toBooleanStrictOrNull accepts only exactly "true" or "false", so "loginRequired=1"
            // or "TRUE" gives null here and falls through to the checks below.
            if (uri.getQueryParameter("loginRequired")?.toBooleanStrictOrNull() == true) {
                autoLogin(request)
                return
            }
        }

        // An absent key reads as false.
        val isLoginRequiredByExtra = request.extra.getBoolean("loginRequired")
        val isLoginRequiredByUri = request.uri.getQueryParameter("loginRequired")?.toBooleanStrictOrNull() == true
        if (isLoginRequiredByExtra || isLoginRequiredByUri) {
            autoLogin(request)
            return
        }
        // Reached only when no signal asked for login.
        request.interceptor.onContinue()
    }

    /**
     * Also registers a new callback and cancel handler on each call that finds no valid session.
     */
    fun autoLogin(request: Request) {
        //第一步：检查session
        if (Login.checkSessionValid()) {
            request.interceptor.onContinue()
            return
        }

        //第二步：进行同步自动登录
        val userCallback = object : UserCallback {
            override fun callback(success: Boolean) {
                if (success) {
                    //登录成功
                    request.interceptor.onContinue()
                } else {
                    //登录失败
                    request.interceptor.onInterrupt()
                    // The report uses this class's TAG, "LoginInterceptor".
                    request.uri.path?.let { RouteTracker.report(TAG, it) }
                }
            }
        }
        UserCenter.run {
            // The update handler is registered after autoLoginSync returns, and a login cancel
            // removes it and interrupts the route.
            autoLoginSync()
            registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                unregisterUserUpdateHandler(userCallback)
                request.interceptor.onInterrupt()
            }
            registerUserUpdateHandler(userCallback)
        }
    }
}
