/*
 * Lets a route through only when the user has a logged-in session: a valid session continues at
 * once, otherwise a synchronous auto-login starts and the route waits for the result. A UserCenter
 * user-update callback then continues on success, or interrupts and reports the path on failure,
 * while a login-cancel action handler interrupts instead.
 */
package com.tmall.campus.user.intercepter

import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.route.RouteTracker
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter

@Interceptor(priority = 4)
class LocalLoginInterceptor : IRouterInterceptor {

    companion object {
        /**
         * Tag passed to RouteTracker with the failed route path.
         */
        const val TAG = "SingleLoginInterceptor"
    }

    override fun handle(request: Request) {
        //第一步：检查session
        if (Login.checkSessionValid()) {
            // The return keeps a valid session from also starting auto-login and registering
            // handlers.
            request.interceptor.onContinue()
            return
        }

        //第二步：进行同步自动登录
        val userCallback = object : UserCallback {
            // The route stays pending until this is called, so the outcome is decided here or by
            // the cancel handler.
            override fun callback(success: Boolean) {
                if (success) {
                    //登录成功
                    request.interceptor.onContinue()
                } else {
                    //登录失败
                    request.interceptor.onInterrupt()
                    // A uri without a path interrupts without reporting anything.
                    request.uri.path?.let { RouteTracker.report(TAG, it) }
                }
            }
        }
        // The callback is registered after autoLoginSync returns. If a login cancel is broadcast,
        // the callback is removed and the request is interrupted.
        UserCenter.run {
            autoLoginSync()
            registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                unregisterUserUpdateHandler(userCallback)
                request.interceptor.onInterrupt()
            }
            registerUserUpdateHandler(userCallback)
        }
    }
}
