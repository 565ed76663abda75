/*
 * Builds the session list screen's rows from IM conversations: it loads a first page, converts
 * each conversation to a SessionInfo, folds service and header conversations into aggregate rows,
 * sorts the result and submits it to the adapter. headerSession and serviceSession persist for the
 * ViewModel's lifetime and are shared by the initial load and later additions. Only the first
 * matching conversation creates an aggregate row, and later matches are appended to that
 * aggregate's sessionInfoList. Loading runs in viewModelScope, and every adapter call is switched
 * to the main dispatcher.
 */
package com.tmall.campus.messager.session

import androidx.lifecycle.viewModelScope

import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.messager.service.api.CombineSessionInfo
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.session.bean.SessionSort
import com.tmall.campus.messager.session.bean.isHeader
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.utils.DateUtil

import java.util.Collections
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NormalSessionViewModel : BaseSessionViewModel() {
    var headerSession: CombineSessionInfo? = null
    var serviceSession: CombineSessionInfo? = null
    /**
     * A null input gives an empty list. Service conversations show shop info as the other party,
     * while all other conversations show the other user's info.
     */
    override fun transformToDisplayInfo(origin: List<AIMConversation>?): List<SessionInfo> {
        val result: MutableList<SessionInfo> = ArrayList()
        origin?.forEach { conversation ->
            result.add(
                SessionInfo(
                    conversation.cid,
                    getLastMsgText(conversation),
                    DateUtil.getTimeFormatText(Date(conversation.modifyTime), false),
                    conversation.redPoint,
                    conversation.draft,
                    SessionUtils.getSelfInfo(conversation),
                    if (conversation.isService()) SessionUtils.getShopInfo(
                        conversation
                    ) else SessionUtils.getOtherInfo(
                        conversation
                    ),
                    SessionUtils.getSystemInfo(conversation),
                    conversation
                )
            )
        }
        return result
    }

    /**
     * Null input returns null and an empty conversion returns it unchanged. Otherwise, given
     * [service A, normal B, service C] with no existing aggregate, the result is [aggregate built
     * from A holding A and C, B], so folded conversations produce no rows of their own.
     */
    private fun transformToDisplayInfoAndCombine(origin: List<AIMConversation>?): List<SessionInfo>? {
        val transform = origin?.let { transformToDisplayInfo(it) }
        if (transform.isNullOrEmpty()) {
            return transform
        }
        val result: MutableList<SessionInfo> = ArrayList()
        //首先处理折叠会话
        transform.forEach { info ->
            if (info.origin.isService()) {
                // The aggregate copies the first service conversation's fields, so the folded row
                // displays that conversation's data.
                if (serviceSession == null) {
                    serviceSession = CombineSessionInfo(
                        info.cid,
                        info.lastMsg,
                        info.timeStr,
                        info.redCount,
                        info.draft,
                        info.selfUserInfo,
                        info.otherUserInfo,
                        info.systemUserInfo,
                        info.origin
                    ).also {
                        it.sessionInfoList.add(info)
                        //添加一个会话聚合Item
                        result.add(it)
                    }
                } else {
                    serviceSession?.sessionInfoList?.add(info)
                }
            } else if (info.origin.isHeader()) {
                //处理顶部虚假会话
                if (headerSession == null) {
                    headerSession = CombineSessionInfo(
                        info.cid,
                        info.lastMsg,
                        info.timeStr,
                        info.redCount,
                        info.draft,
                        info.selfUserInfo,
                        info.otherUserInfo,
                        info.systemUserInfo,
                        info.origin
                    ).also {
                        it.sessionInfoList.add(info)
                        //添加一个会话聚合Item
                        result.add(it)
                    }
                } else {
                    headerSession?.sessionInfoList?.add(info)
                }
            } else {
                result.add(info)
            }
        }
        return result
    }

    /**
     * The load is requested with the arguments 0 and 2000.
     */
    fun loadSessionsAndCombine(): Job = viewModelScope.launch {
        val list: ArrayList<SessionInfo> = ArrayList()
        val loaded = SessionUtils.loadSessionList(0, 2000)
        loadedCount = loaded?.size ?: 0
        // A null conversion falls back to the empty list, so the adapter still receives an empty
        // list.
        val temp = transformToDisplayInfoAndCombine(loaded) ?: list
        list.addAll(temp)
        Collections.sort(list, SessionSort())
        //添加一个固定的假会话
        if (headerSession == null && list.getOrNull(0) !is CombineSessionInfo) {
            val fakeConversation = AIMConversation().apply {
                bizType = "xypraise"
            }
            headerSession = CombineSessionInfo(
                null,
                null,
                null,
                0,
                null,
                null,
                null,
                null,
                fakeConversation
            )
            list.add(0, headerSession!!)
        }
        // A full page of exactly 2000 or more items is taken to mean more may remain. The count
        // is of loaded conversations, before folding or the placeholder.
        hasMoreLiveData.postValue(loadedCount >= 2000)
        withContext(Dispatchers.Main) {
            // The state view is enabled before the list is submitted, so an empty list can show
            // it.
            sessionAdapter.isStateViewEnable = true
            sessionAdapter.submitList(addLocalSession(list))
        }
    }

    /**
     * Rows whose cid the adapter already holds are dropped. Service or header conversations that
     * join an existing aggregate add no row, and when nothing is left the coroutine returns
     * without touching the adapter.
     */
    override fun addSessions(targetList: List<AIMConversation>?) {
        viewModelScope.launch {
            val currentList = sessionAdapter.items
            transformToDisplayInfoAndCombine(targetList)?.filter { session ->
                currentList.none { it.cid == session.cid }
            }.let {
                if (it.isNullOrEmpty()) return@launch
                withContext(Dispatchers.Main) { sessionAdapter.addAll(it) }
            }
        }
    }

    /**
     * Returns the list it is given, unchanged.
     */
    private fun addLocalSession(list: ArrayList<SessionInfo>): List<SessionInfo> {
        return list
    }
}
