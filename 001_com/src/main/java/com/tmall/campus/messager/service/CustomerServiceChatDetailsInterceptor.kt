/*
 * Route interceptor that resolves the chat conversation with a shop before the chat page opens. It
 * first requires a login, then uses a conversation passed in the request if one is present.
 * Otherwise it turns the uid argument into a shop user id, looks up a local session and creates
 * one if none exists. Any failure shows a generic error toast and interrupts the route. On
 * success, putExtras attaches the conversation data and the route continues.
 */
package com.tmall.campus.messager.service

import com.alibaba.dingpaas.aim.AIMConversation
import com.didi.drouter.router.Request
import com.tmall.campus.messager.ChatDetailsInterceptor
import com.tmall.campus.messager.LoginHandler
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils

class CustomerServiceChatDetailsInterceptor : ChatDetailsInterceptor() {

    override suspend fun handleRoute(request: Request) {
        // The route is stopped only when neither isLogin nor imFullLogin returns true.
        if (!LoginHandler.isLogin()) {
            if (!LoginHandler.imFullLogin()) {
                ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
                request.interceptor.onInterrupt()
                return
            }
        }
        val uid = request.getString("uid")
        val bizType = request.getString("bizType")
        val extension = request.getSerializable("extension") as? HashMap<String, String>
        val session = request.getSerializable("session") as? AIMConversation
        // A ready conversation takes precedence, and uid, bizType and extension are then ignored.
        if (session != null) {
            putExtras(request, session)
            request.interceptor.onContinue()
            return
        }
        if (uid.isNullOrEmpty()) {
            ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
            request.interceptor.onInterrupt()
            return
        }
        // needDecode defaults to true, so the uid is decrypted unless the caller explicitly passes
        // false. A null or empty result is rejected below.
        val shopUserId = if (request.extra.getBoolean("needDecode", true)) {
            // 对 uid 进行解密
            DecryptUtil.decryptUserId(uid)
        } else {
            uid
        }
        if (shopUserId.isNullOrEmpty()) {
            ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
            request.interceptor.onInterrupt()
            return
        }
        // A local session is reused first. createSession, with bizType and extension, runs only on
        // a miss, and a null from both ends the route below.
        var shopSession = getLocalSession(shopUserId)
        if (shopSession == null) {
            shopSession = createSession(
                shopUserId,
                bizType,
                extension
            )
        }
        if (shopSession == null) {
            ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
            request.interceptor.onInterrupt()
            return
        }
        putExtras(request, shopSession)
        request.interceptor.onContinue()
    }

    /**
     * Passes the conversation's draft, shop info and self info, plus the conversation itself, as
     * request extras for the chat page.
     */
    override fun putExtras(request: Request, conversation: AIMConversation) {
        val shopInfo = SessionUtils.getShopInfo(conversation)
        val selfInfo = SessionUtils.getSelfInfo(conversation)
        request
            .putExtra("draft", conversation.draft)
            .putExtra("other", shopInfo)
            .putExtra("self", selfInfo)
            .putExtra("session", conversation)
    }
}
