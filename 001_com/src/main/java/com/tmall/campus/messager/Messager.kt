/*
 * Gates the app's chat features behind a remote boolean switch and wraps the callback-based IM
 * engine and router in suspend functions. Each callback is bridged with
 * suspendCancellableCoroutine and safeResume. Every send follows one order: check the switch, make
 * sure the IM user is logged in, reuse the local single conversation or create one, then send
 * plain text or custom JSON. Each failure shows a toast and returns false. init must run first,
 * because it sets isEnable and starts the engine and login.
 */
package com.tmall.campus.messager

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.alibaba.dingpaas.aim.AIMConvCreateSingleConvListener
import com.alibaba.dingpaas.aim.AIMConvGetConvListener
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.base.DPSEngineStartListener
import com.alibaba.dingpaas.base.DPSError
import com.didi.drouter.api.DRouter
import com.didi.drouter.router.Result
import com.didi.drouter.router.RouterCallback
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.messager.chat.MessageSender
import com.tmall.campus.messager.chat.bean.CustomType
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.messager.session.bean.isUser
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.safeResume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

object Messager {

    /**
     * Config key that safeReadEnableConfig reads. A missing value defaults to false, so chat stays
     * off.
     */
    const val CONFIG_MESSAGER_ENABLE = "messager_switch_enable"

    /**
     * Written by safeReadEnableConfig and read by the send and open functions on any thread.
     * Volatile makes a new value visible to all threads.
     */
    @Volatile
    var isEnable = false

    /**
     * Created without a value, so observers get no callback until a count is posted.
     */
    val unReadMessageCount = MutableLiveData<Int>() // 未读信件站内信总数

    val unReadCustomerServiceMessageCount = MutableLiveData<Int>()  // 未读客服数量数量

    /**
     * The config must be read before the engine starts, so a disabled switch skips the engine
     * entirely. LoginHandler is registered only after the engine starts and the IM login runs. An
     * engine failure is ignored, and later sends then fall back to imFullLogin.
     */
    fun init() {
        safeReadEnableConfig()
        if (!isEnable) {
            return
        }
        DingPaaS.initEngine(object : DPSEngineStartListener {
            override fun onSuccess() {
                LoginHandler.imLogin()
                UserCenter.registerGlobalActionHandler(LoginHandler)
            }

            override fun onFailure(error: DPSError?) {
            }

        })
    }

    /**
     * A null context returns false without routing. Otherwise the result is whether the router
     * actually started the chat detail activity.
     */
    suspend fun createSession(context: Context?, targetUserId: String, postInfo: PostInfo? = null): Boolean {
        if (context == null) {
            return false
        }
        return suspendCancellableCoroutine { continuation ->
            DRouter.build("/chat/details")
                .putExtra("uid", targetUserId)
                .putExtra("needDecode", false)
                .putExtra("postInfo", postInfo)
                .start(context, object : RouterCallback {
                    override fun onResult(result: Result) {
                        continuation.safeResume(result.isActivityStarted)
                    }
                })
        }
    }

    suspend fun createSessionAndSend(
        targetUserId: String,
        fragmentManager: FragmentManager,
        message: String? = null
    ): Boolean {
        if (!isEnable) {
            ToastUtils.showToast(Resource.getString(R.string.messager_disable_tooltip))
            return false
        }
        // A full login is tried only when the user isn't already logged in. If it fails, the send
        // is aborted before any conversation lookup.
        if (!LoginHandler.isLogin()) {
            if (!LoginHandler.imFullLogin()) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                return false
            }
        }
        // The local lookup comes first so an existing conversation is reused. createSession runs
        // only when that lookup yields null, and the run block leaves the function when both yield
        // null.
        val session = getLocalSession(targetUserId) ?: createSession(targetUserId) ?: run {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return false
        }
        // Returns true only when the sender produced a message with no error info. A null or empty
        // message still looks up or creates the conversation but returns false.
        if (!message.isNullOrEmpty()) {
            val result = MessageSender.sendTextMessage(session, message, fragmentManager, true)
            return result.message != null && result.errorMessageInfo == null
        }
        return false
    }

    /**
     * Follows the same steps as createSessionAndSend, except the text goes out through the
     * sender's custom-type path with the given type.
     */
    suspend fun createSessionAndSendCustomTextMessage(
        type: Int,
        targetUserId: String,
        fragmentManager: FragmentManager,
        message: String? = null
    ): Boolean {
        if (!isEnable) {
            ToastUtils.showToast(Resource.getString(R.string.messager_disable_tooltip))
            return false
        }
        if (!LoginHandler.isLogin()) {
            if (!LoginHandler.imFullLogin()) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                return false
            }
        }
        val session = getLocalSession(targetUserId) ?: createSession(targetUserId) ?: run {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return false
        }
        if (!message.isNullOrEmpty()) {
            val result = MessageSender.sendCustomTextMessage(type, session, message, fragmentManager)
            return result.message != null && result.errorMessageInfo == null
        }
        return false
    }

    /**
     * For count 3 the payload is {"count":3,"senderNickname":<current nickname>}. Any exception,
     * from building the JSON or from sending, becomes false.
     */
    suspend fun sendFlowerMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        count: Int
    ): Boolean {
        return try {
            val customFlowerJsonStr = JSONObject(
                mapOf(
                    "count" to count,
                    "senderNickname" to UserCenter.nickName
                )
            ).toString()
            // 401: custom message type used for flowers
            createSessionAndSendCustomTextMessage(
                CustomType.TYPE_CUSTOM_FLOWER_TIP,
                targetUserId,
                fragmentManager,
                customFlowerJsonStr
            )
        } catch (e: Exception) {
            false
        }
    }

    suspend fun sendShareMessage(
        customType: Int,
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean {
        return createSessionAndSendCustomTextMessage(customType, targetUserId, fragmentManager, customJsonStr)
    }

    /**
     * Only the first conversation in the list is used. A null list, an empty list and a failure
     * all resume with null, which sends callers on to createSession.
     */
    suspend fun getLocalSession(targetUserId: String): AIMConversation? {
        return suspendCancellableCoroutine { continuation ->
            DingPaaS.getSingleSession(targetUserId, object : AIMConvGetConvListener {
                override fun onSuccess(convList: ArrayList<AIMConversation>?) {
                    if (!convList.isNullOrEmpty()) {
                        continuation.safeResume(convList[0])
                    } else {
                        continuation.safeResume(null)
                    }
                }

                override fun onFailure(base: DPSError?) {
                    continuation.safeResume(null)
                }

            })
        }
    }

    /**
     * The failure reason is toasted only when it is non-empty. Callers like createSessionAndSend
     * then show their own generic error toast as well.
     */
    suspend fun createSession(targetUserId: String): AIMConversation? {
        return suspendCancellableCoroutine { continuation ->
            DingPaaS.createSingleSession(targetUserId, null, HashMap(), object : AIMConvCreateSingleConvListener {
                override fun onSuccess(conv: AIMConversation?) {
                    continuation.safeResume(conv)
                }

                override fun onFailure(base: DPSError?) {
                    base?.reason?.takeIf { it.isNotEmpty() }?.let { reason ->
                        ToastUtils.showToast(reason)
                    }
                    continuation.safeResume(null)
                }

            })
        }
    }

    /**
     * loginRequired is passed to the chat list route. from defaults to "Page_Mine" and is
     * forwarded unchanged.
     */
    fun openMessager(context: Context, from: String = "Page_Mine") {
        if (!isEnable) {
            ToastUtils.showToast(Resource.getString(R.string.messager_disable_tooltip))
            return
        }
        DRouter.build("/chat/list")
            .putExtra("loginRequired", true)
            .putExtra("from", from)
            .start(context)
    }

    /**
     * On an exception isEnable keeps its previous value, which is false before the first
     * successful read.
     */
    fun safeReadEnableConfig() {
        try {
            isEnable = ConfigUtils.readBoolConfig(CONFIG_MESSAGER_ENABLE, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun getRecentUserConv(count: Int): List<AIMConversation> {
        // Passes 0 and 2000 to loadSessionList and treats a null result as empty. It keeps only
        // user conversations and returns at most count of them. A count of 0 yields an empty list,
        // and a negative count makes take throw.
        return SessionUtils.loadSessionList(0, 2000).orEmpty().filter { it.isUser() }.take(count)
    }

    /**
     * Each conversation maps to exactly one entry. If no user info is found, an all-null
     * ExtUserInfo stands in, so the result lines up index for index with getRecentUserConv.
     */
    suspend fun getRecentUsers(count: Int): List<ExtUserInfo> {
        return getRecentUserConv(count).map { conv ->
            SessionUtils.getOtherInfo(conv) ?: ExtUserInfo(null, null, null, null, null, null, null, null, null, null, null)
        }
    }

}
