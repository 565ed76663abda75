/*
 * Reads participant, shop, self and system profiles out of a conversation's extension map as JSON,
 * and wraps the conversation service's callback-based list and remove calls as suspending
 * functions. Each parse helper swallows any exception and returns null, so callers must handle a
 * missing profile. The suspending calls look up DingPaaS.sessionConvService on every call and
 * resume with null or false when it is absent.
 */
package com.tmall.campus.messager.session

import com.alibaba.dingpaas.aim.AIMConvGetConvListener
import com.alibaba.dingpaas.aim.AIMConvServiceCompleteListener
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.base.DPSError
import com.alibaba.dingpaas.base.DPSUserId
import com.alibaba.fastjson.JSON
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.messager.MessagerTracker
import com.tmall.campus.messager.system.SystemUserInfo
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.safeResume
import java.util.ArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object SessionUtils {

    /**
     * Extension-map keys for the system profile and the shop profile; participant profiles are
     * keyed by uid instead.
     */
    const val EXT_SYS = "sys"
    const val EXT_SHOP = "shop"

    /**
     * Takes the first participant whose uid differs from UserCenter.UIDSync and parses the
     * extension entry stored under that uid into ExtUserInfo. It then overwrites the result's uid
     * with that participant's uid.
     */
    fun getOtherInfo(conversation: AIMConversation): ExtUserInfo? {
        return try {
            val second: DPSUserId? =
                conversation.userids.find { it.uid != UserCenter.UIDSync }
            val uid = second?.uid
            JSON.parseObject(
                conversation.extension[uid],
                ExtUserInfo::class.java
            )?.also {
                it.uid = second?.uid
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Parses the entry under EXT_SHOP, but like getOtherInfo it sets the result's uid to the other
     * participant's uid, not to any shop id.
     */
    fun getShopInfo(conversation: AIMConversation): ExtUserInfo? {
        return try {
            val second: DPSUserId? =
                conversation.userids.find { it.uid != UserCenter.UIDSync }
            JSON.parseObject(
                conversation.extension[EXT_SHOP],
                ExtUserInfo::class.java
            )?.also {
                it.uid = second?.uid
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Works like getOtherInfo, but is keyed by UserCenter.UIDSync itself.
     */
    fun getSelfInfo(conversation: AIMConversation): ExtUserInfo? {
        return try {
            val uid = UserCenter.UIDSync
            JSON.parseObject(
                conversation.extension[uid],
                ExtUserInfo::class.java
            )?.also {
                it.uid = uid
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * No uid is set here: the SystemUserInfo comes back as parsed, or null on any exception.
     */
    fun getSystemInfo(conversation: AIMConversation): SystemUserInfo? {
        return try {
            JSON.parseObject(
                conversation.extension[EXT_SYS],
                SystemUserInfo::class.java
            )
        } catch (ex: Exception) {
            null
        }
    }


    /**
     * Loads a page of local sessions starting at [start].
     */
    suspend fun loadSessionList(start: Int, count: Int): ArrayList<AIMConversation>? {
        // When no service exists, this resumes with null and the early return stops execution
        // before the listener is ever registered.
        return suspendCancellableCoroutine { impl ->
            val conversationCenter = DingPaaS.sessionConvService
            if (conversationCenter == null) {
                MessagerTracker.trackMessage(false, "get conv service failed")
                impl.resume(null)
                return@suspendCancellableCoroutine
            }
            conversationCenter.listLocalConversationsWithOffset(
                start, count,
                object : AIMConvGetConvListener {
                    override fun onSuccess(list: ArrayList<AIMConversation>?) {
                        // Logs at most the first ten conversation ids. A list of 25 logs ids 0 to
                        // 9, a list of 3 logs all three, and a null list logs "null" as the size
                        // with no ids. Each id is followed by ", ".
                        val top = arrayListOf<String>()
                        list?.subList(0, list.size.coerceAtMost(10))
                            ?.forEach { top.add(it.cid) }
                        MessagerTracker.trackMessage(false, "get conv list size : ${list?.size}. List top ten is: ${top.joinToString("") { "$it, " }}")
                        impl.safeResume(list)
                    }

                    override fun onFailure(error: DPSError?) {
                        MessagerTracker.trackMessage(false, "get conv list failed: ${JSON.toJSONString(error)}")
                        impl.safeResume(null)
                    }

                }
            )
        }
    }

    suspend fun removeSession(cid: String): Boolean? {
        // Resumes with true only when the service reports success; a missing service and a
        // reported failure both give false.
        return suspendCancellableCoroutine { impl ->
            val conversationCenter = DingPaaS.sessionConvService
            if (conversationCenter == null) {
                MessagerTracker.trackMessage(false, "get conv service failed")
                impl.resume(false)
                return@suspendCancellableCoroutine
            }
            conversationCenter.removeLocalConversation(cid, object : AIMConvServiceCompleteListener {
                override fun onSuccess() {
                    impl.safeResume(true)
                }

                override fun onFailure(error: DPSError?) {
                    MessagerTracker.trackMessage(false, "hide failed: ${JSON.toJSONString(error)}")
                    impl.safeResume(false)
                }

            })
        }
    }

}
