/*
 * A router interceptor that makes sure a chat-details request carries a conversation under the
 * "session" extra before the route continues. handleRoute first requires a login. It then uses a
 * session that is already present, or otherwise turns the uid extra into one, preferring a local
 * conversation over creating a new one. Each path ends in exactly one onContinue or onInterrupt
 * call, and failures show the common server-error toast.
 */
package com.tmall.campus.community.message

import com.alibaba.dingpaas.aim.AIMConversation
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.Request
import com.tmall.campus.messager.ChatDetailsInterceptor
import com.tmall.campus.messager.LoginHandler
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils

@Interceptor(priority = 1)
class MessageDetailsInterceptor : ChatDetailsInterceptor() {
    override fun putExtras(request: Request, conversation: AIMConversation) {
        request.putExtra("session", conversation)
    }

    override suspend fun handleRoute(request: Request) {
        // The route stops only when both this check and imFullLogin fail; either one passing lets
        // it go on.
        if (!LoginHandler.isLogin()) {
            if (!LoginHandler.imFullLogin()) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                request.interceptor.onInterrupt()
                return
            }
        }
        var uid = request.getString("uid")
        // A missing value, or one of another type, gives null here, so the uid path is tried
        // instead.
        val session = request.getSerializable("session") as? AIMConversation
        if (session != null) {
            putExtras(request, session)
            request.interceptor.onContinue()
            return
        }
        // With no uid, the route continues without a session attached.
        if (uid.isNullOrEmpty()) {
            request.interceptor.onContinue()
            return
        }
        // Decryption is on by default unless the caller sets needDecode to false, and a decrypt
        // that returns empty is caught by the check below.
        if (request.extra.getBoolean("needDecode", true)) {
            uid = DecryptUtil.decryptUserId(uid)
        }
        if (uid.isNullOrEmpty()) {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            request.interceptor.onInterrupt()
            return
        }
        // Reuse a local session if one exists, otherwise create a new one
        val conversation = getLocalSession(uid) ?: createSession(uid)
        if (conversation == null) {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            request.interceptor.onInterrupt()
            return
        }
        putExtras(request, conversation)
        request.interceptor.onContinue()
    }
}
