/*
 * Resolves a session id from an incoming route request and passes it on as "sessionId" before
 * routing continues. handle needs an Activity context and runs the open suspend handleRoute from
 * it, so subclasses may override handleRoute.
 */
package com.tmall.campus.assistant.session.interceptor

import android.app.Activity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.assistant.session.apiservice.AISessionInfo
import com.tmall.campus.utils.extensions.launch

@Interceptor(priority = 1)
open class AISessionInterceptor: IRouterInterceptor {

    override fun handle(request: Request) {
        // A missing or non-Activity context stops the route at once, and handleRoute never runs.
        val context = (request.getContext() as? Activity?) ?: run {
            request.getInterceptor().onInterrupt()
            return
        }

        context.launch {
            handleRoute(request)
        }
    }

    open suspend fun handleRoute(request: Request) {
        val session: AISessionInfo? = request.getParcelable("aiSession")
        val sessionIdFromBundle = request.getString("aiSessionId")
        // The parcelable wins: if session exists, "aiSessionId" is ignored; if neither is present,
        // a null id is put.
        val id = session?.sessionId ?: sessionIdFromBundle // session优先
        // 补充参数
        request.putExtra("sessionId", id)

        // 继续执行
        request.getInterceptor().onContinue()
    }

}
