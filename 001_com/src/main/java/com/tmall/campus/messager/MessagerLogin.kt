package com.tmall.campus.messager

import com.alibaba.dingpaas.aim.AIMConvListListener
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.base.DPSError
import com.alibaba.dingpaas.base.DPSLogoutListener
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.im.IMLoginCallback
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.messager.session.SimpleConvChangeListener
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.messager.session.bean.isValid
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.safeResume
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * IM sign-in that follows the app's sign-in: signs the current user in to the IM engine on a login
 * success, signs out on logout, and keeps [Messager]'s unread counts up to date while signed in.
 */
object LoginHandler : (LoginAction, Boolean) -> Unit, IMLoginCallback {

    @Volatile
    private var imLoginUid: String? = null

    @Volatile
    private var loggingIn = false

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val pending = CopyOnWriteArrayList<(Boolean) -> Unit>()

    private val unreadWatcher = object : SimpleConvChangeListener() {
        override fun onConvUnreadCountChanged(list: ArrayList<AIMConversation>?) = refreshUnreadCount()
        override fun onConvLastMessageChanged(list: ArrayList<AIMConversation>?) = refreshUnreadCount()
    }

    private val listWatcher = object : AIMConvListListener {
        override fun onAddedConversations(list: ArrayList<AIMConversation>?) = refreshUnreadCount()
        override fun onRemovedConversations(cids: ArrayList<String>?) = refreshUnreadCount()
        override fun onRefreshedConversations(list: ArrayList<AIMConversation>?) = refreshUnreadCount()
    }

    /** True when the IM session belongs to the user signed in to the app. */
    fun isLogin(): Boolean {
        val uid = imLoginUid ?: return false
        return uid == UserCenter.getUIDSync() && DingPaaS.currentUserId?.uid == uid
    }

    /** Starts the IM sign-in for the signed-in app user; does nothing when no one is signed in. */
    fun imLogin() {
        login { }
    }

    /** Signs in to IM (when not yet) and reports whether the IM session is ready. */
    suspend fun imFullLogin(): Boolean {
        if (isLogin()) return true
        return suspendCancellableCoroutine { continuation ->
            login { success -> continuation.safeResume(success) }
        }
    }

    private fun login(done: (Boolean) -> Unit) {
        if (isLogin()) {
            done(true)
            return
        }
        val uid = UserCenter.getUIDSync()
        if (!Messager.isEnable || !DingPaaS.isEngineStarted || uid.isNullOrEmpty()) {
            done(false)
            return
        }
        pending.add(done)
        synchronized(this) {
            if (loggingIn) return
            loggingIn = true
        }
        DingPaaS.login(uid, this)
    }

    private fun finish(success: Boolean) {
        loggingIn = false
        val callbacks = pending.toList()
        pending.removeAll(callbacks.toSet())
        callbacks.forEach { it(success) }
    }

    /** Registers the watchers that need a signed-in IM session. */
    fun setup() {
        val service = DingPaaS.getSessionConvService() ?: return
        service.addConvChangeListener(unreadWatcher)
        service.addConvListListener(listWatcher)
        IMMessageReceiver.setup()
        refreshUnreadCount()
    }

    /** Sums the unread counts: customer-service conversations apart from all the others. */
    fun refreshUnreadCount() {
        if (!isLogin()) return
        scope.launch {
            val list = SessionUtils.loadSessionList(0, 2000).orEmpty().filter { it.isValid() }
            Messager.unReadMessageCount.postValue(list.filter { !it.isService() }.sumOf { it.redPoint })
            Messager.unReadCustomerServiceMessageCount.postValue(list.filter { it.isService() }.sumOf { it.redPoint })
        }
    }

    override fun authSuccess() {
        imLoginUid = DingPaaS.currentUserId?.uid
        MessagerTracker.trackMessage(true, "im login success")
        setup()
        finish(true)
    }

    override fun authFail(error: DPSError?) {
        imLoginUid = null
        MessagerTracker.trackMessage(false, "im login failed: ${error?.reason}")
        finish(false)
    }

    override fun kickout(reason: String) {
        imLoginUid = null
        MessagerTracker.trackMessage(false, "im kick out: $reason")
    }

    override fun invoke(action: LoginAction, isAutoLogin: Boolean) {
        when (action) {
            LoginAction.NOTIFY_LOGIN_SUCCESS -> imLogin()
            LoginAction.NOTIFY_LOGOUT -> {
                imLoginUid = null
                IMMessageReceiver.release()
                DingPaaS.getSessionConvService()?.removeConvChangeListener(unreadWatcher)
                DingPaaS.getSessionConvService()?.removeConvListListener(listWatcher)
                DingPaaS.logout(object : DPSLogoutListener {
                    override fun onSuccess() {}
                    override fun onFailure(error: DPSError?) {}
                })
                Messager.unReadMessageCount.postValue(0)
                Messager.unReadCustomerServiceMessageCount.postValue(0)
            }
            else -> {}
        }
    }
}
