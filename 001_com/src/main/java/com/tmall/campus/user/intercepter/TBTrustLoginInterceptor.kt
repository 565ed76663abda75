/*
 * Gates routed navigation on login. For each request it needs an AppCompatActivity to host a
 * main-thread coroutine, then picks full login, an existing session or campus login based on the
 * request's "userSite" and tells the router to continue or interrupt.
 */
package com.tmall.campus.user.intercepter

import androidx.appcompat.app.AppCompatActivity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserLogger
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

@Interceptor(priority = 2)
class TBTrustLoginInterceptor : IRouterInterceptor {
    companion object {
        const val USER_SITE_TAOBAO = "TAO_BAO"
    }

    override fun handle(request: Request) {
        UserLogger.d("taobao login interceptor start")
        // A context that is not an AppCompatActivity stops the route at once, since the coroutine
        // and full login both need the activity.
        val activity = request.context as? AppCompatActivity
        if (activity == null) {
            request.interceptor.onInterrupt()
            return
        }
        activity.launch(Dispatchers.Main) {
            val userSite = request.getString("userSite")
            // A missing or Taobao user site goes through the full login flow
            if (userSite.isNullOrEmpty() || userSite == USER_SITE_TAOBAO) {
                // The verdict arrives later through the callback. The return below keeps control
                // from falling into the non-Taobao checks.
                UserCenter.fullLogin(activity, object : UserCallback {
                    override fun callback(result: Boolean) {
                        if (result) {
                            request.interceptor.onContinue()
                        } else {
                            request.interceptor.onInterrupt()
                        }
                    }
                })
                return@launch
            }
            // For other sites, an existing session continues without logging in again.
            if (UserCenter.isLogin()) {
                request.interceptor.onContinue()
                return@launch
            }
            // With no session, the campus login result decides, and false interrupts.
            if (UserCenter.campusLogin()) {
                request.interceptor.onContinue()
            } else {
                request.interceptor.onInterrupt()
            }
        }
    }
}
