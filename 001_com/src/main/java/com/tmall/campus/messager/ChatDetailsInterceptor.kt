package com.tmall.campus.messager

import android.app.Activity
import com.alibaba.dingpaas.aim.AIMConvCreateSingleConvListener
import com.alibaba.dingpaas.aim.AIMConvGetConvListener
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.base.DPSError
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.safeResume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Router interceptor for chat routes: resolves or creates the conversation before the page opens,
 * and ends every path with exactly one onInterrupt or onContinue.
 */
@Interceptor(priority = 1)
open class ChatDetailsInterceptor : IRouterInterceptor {

    override fun handle(request: Request) {
        // When messaging is disabled the route is stopped with a tooltip, before any login or
        // session work.
        if(!Messager.isEnable) {
             ToastUtils.showToast(Resource.getString(R.string.messager_disable_tooltip))
             request.interceptor.onInterrupt()
             return
        }
        // Only an Activity can host the coroutine that does the session lookup, so any other
        // context interrupts the route.
        val activity = request.context as? Activity ?: run {
            request.interceptor.onInterrupt()
            return
        }
        activity.launch { handleRoute(request) }
    }

    /**
     * Suspends on the IM callbacks; every early return interrupts the route, except the bizType
     * notification cases, which continue without a session.
     */
    open suspend fun handleRoute(request: Request) {
        // login
        if (!LoginHandler.isLogin() && !LoginHandler.imFullLogin()) {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            request.interceptor.onInterrupt()
            return
        }
        var targetUserId = request.getString("uid")
        val bizType = request.getString("bizType")
        val extMap = request.getSerializable("extension") as? HashMap<String, String>
        var session = request.getSerializable("session") as? AIMConversation
        if (session == null) {
            if (targetUserId.isNullOrEmpty()) {
                // These bizTypes open without a target user, so an empty uid still lets them
                // continue.
                if (bizType == "xycomment" || bizType == "xyfollow" || bizType == "xypraise") {
                    request.interceptor.onContinue()
                } else {
                    MessagerTracker.trackMessage(false, "targetUserId is $targetUserId")
                    ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                    request.interceptor.onInterrupt()
                }
                return
            }
            // The uid is decrypted by default; callers that already hold a plain uid pass
            // needDecode = false.
            val needDecode = request.extra.getBoolean("needDecode", true)
            if (needDecode) {
                targetUserId = DecryptUtil.decryptUserId(targetUserId!!)
            }
            // Decryption can yield an empty id, which is checked separately so the tracker tells
            // the two failures apart.
            if (targetUserId.isNullOrEmpty()) {
                MessagerTracker.trackMessage(false, "targetUserId is $targetUserId after decode")
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                request.interceptor.onInterrupt()
                return
            }
            // get session
            session = getLocalSession(targetUserId)
            // A new conversation is created only when no local one exists, so repeated routing
            // reuses the same session.
            if (session == null) {
                session = createSession(targetUserId, bizType, extMap)
            }
            if (session == null) {
                MessagerTracker.trackMessage(false, "conversation is null after create $targetUserId")
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                request.interceptor.onInterrupt()
                return
            }
        }
        putExtras(request, session)
        // Service conversations are re-routed to the customer service page with the same extras;
        // the path check stops that page from redirecting to itself again.
        if (session.isService && request.uri.path != "/chat/customerServiceDetails") {
            Request.build(request.uri.buildUpon().path("/chat/customerServiceDetails").build().toString())
                .also { it.putExtras(request.extra) }
                .start(request.context)
            request.interceptor.onInterrupt()
            return
        }
        request.interceptor.onContinue()
    }

    open fun putExtras(request: Request, session: AIMConversation) {
        // Service sessions show shop info as the other party instead of the peer user's info.
        val otherInfo = if (session.isService) {
            SessionUtils.getShopInfo(session)
        } else {
            SessionUtils.getOtherInfo(session)
        }
        val selfInfo = SessionUtils.getSelfInfo(session)
        request.putExtra("draft", session.draft)
               .putExtra("other", otherInfo)
               .putExtra("self", selfInfo)
               .putExtra("session", session)
    }

    /**
     * Resolves with the first conversation returned, or null on empty list or failure; it never
     * throws.
     */
    suspend fun getLocalSession(targetUserId: String): AIMConversation? {
        return suspendCancellableCoroutine { continuation ->
            DingPaaS.getSingleSession(targetUserId, object : AIMConvGetConvListener {
                override fun onSuccess(list: ArrayList<AIMConversation>?) {
                    list?.takeIf { it.isNotEmpty() }?.also {
                        continuation.safeResume(it[0])
                    } ?: run {
                        continuation.safeResume(null)
                    }
                }

                override fun onFailure(error: DPSError?) {
                    continuation.safeResume(null)
                }
            })
        }
    }

    /**
     * Resolves null on failure after showing the server's reason, when it is non-empty, as a
     * toast.
     */
    suspend fun createSession(targetUserId: String, bizType: String? = null, extMap: HashMap<String, String>? = null): AIMConversation? {
        return suspendCancellableCoroutine { continuation ->
            DingPaaS.createSingleSession(targetUserId, bizType, extMap, object : AIMConvCreateSingleConvListener {
                override fun onSuccess(session: AIMConversation?) {
                    continuation.safeResume(session)
                }

                override fun onFailure(error: DPSError?) {
                    error?.reason?.takeIf { it.length > 0 }?.let { ToastUtils.showToast(it) }
                    continuation.safeResume(null)
                }
            })
        }
    }
}
