/*
 * Enforces student authentication for every route whose "url" extra has studentAuthRequired=true.
 * Such routes need an Activity context and are interrupted without one. An authenticated user
 * continues unchanged, while others are redirected to "/web/open" with the student auth page as
 * the "url" extra. All other routes continue.
 */
package com.tmall.campus.user.intercepter

import android.app.Activity
import android.net.Uri
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.route.LocalUrls
import com.tmall.campus.user.UserCenter
import kotlin.text.toBooleanStrictOrNull

@Interceptor(priority = 2, global = true)
class StudentAuthInterceptor : IRouterInterceptor {

    override fun handle(request: Request) {
        // Any non-Activity context becomes null here and interrupts a flagged route.
        val context: Activity? = request.context as? Activity
        val urlString = request.extra.getString("url")
        if (urlString != null) {
            val uri = Uri.parse(urlString)
            if (uri.getQueryParameter("studentAuthRequired")
                    ?.toBooleanStrictOrNull() == true
            ) {
                if (context != null) {
                    checkStudentAuth(request)
                } else {
                    request.interceptor.onInterrupt()
                }
                return
            }
        }
        request.interceptor.onContinue()
    }

    fun checkStudentAuth(request: Request) {
        //判断学生认证是否通过
        if (UserCenter.isStudentAuthSuccess()) {
            // 学生认证已通过
            request.interceptor.onContinue()
        } else {
            //认证不通过，去认证页面
            val authUrl = LocalUrls.getStudentAuthUrl()
            // After the redirect, the route still continues, but to the web page.
            request.setRedirect("/web/open")
            // Written under the same "url" key the flag was read from, with the auth page address.
            request.putExtra("url", authUrl)
            request.interceptor.onContinue()
        }
    }
}
