/*
 * Loads customer-service conversations, turns them into SessionInfo rows and feeds them to the
 * inherited sessionAdapter. loadSessions fetches one page of up to 2000 conversations, records
 * loadedCount and posts whether more may exist, then replaces the adapter's list. addSessions
 * appends only incoming conversations not already shown. Adapter changes happen inside
 * withContext(Dispatchers.Main).
 */
package com.tmall.campus.messager.service

import androidx.lifecycle.viewModelScope
import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.messager.session.BaseSessionViewModel
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.utils.DateUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class CustomerServiceSessionViewModel : BaseSessionViewModel() {
    /**
     * Returns the launched Job so callers can wait for or cancel the load. A null result from
     * SessionUtils sets loadedCount to 0 and submits an empty list.
     */
    fun loadSessions(): Job {
        return viewModelScope.launch {
            val list = SessionUtils.loadSessionList(0, 2000)
            loadedCount = list?.size ?: 0
            val displayList = transformToDisplayInfo(list)
            // A full page means there may be more sessions to load
            hasMoreLiveData.postValue(loadedCount >= 2000)
            withContext(Dispatchers.Main) {
                sessionAdapter.isStateViewEnable = true
                sessionAdapter.submitList(displayList)
            }
        }
    }

    override fun addSessions(targetList: List<AIMConversation>?) {
        viewModelScope.launch {
            //将更新数据和现有数据去重
            val addList = transformToDisplayInfo(targetList)
            // Matching is by cid only, so a conversation already in the adapter is dropped even if
            // its content changed. Repeats inside targetList itself are kept.
            val deduplicateList = addList.filter { add ->
                sessionAdapter.items.none { it.cid == add.cid }
            }
            // Nothing new to show, so the adapter is left untouched.
            if (deduplicateList.isEmpty()) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                sessionAdapter.addAll(deduplicateList)
            }
        }
    }

    override fun transformToDisplayInfo(origin: List<AIMConversation>?): ArrayList<SessionInfo> {
        val list = arrayListOf<SessionInfo>()
        origin?.forEach {
            // Conversations where isService is false are skipped, so the result can be shorter
            // than origin. A null origin gives an empty list.
            if (it.isService) {
                val systemUserInfo = SessionUtils.getSystemInfo(it)
                val extUserInfo = SessionUtils.getShopInfo(it)
                val selfUserInfo = SessionUtils.getSelfInfo(it)
                list.add(
                    SessionInfo(
                        it.cid,
                        getLastMsgText(it),
                        DateUtil.getTimeFormatText(Date(it.modifyTime), false),
                        it.redPoint,
                        it.draft,
                        selfUserInfo,
                        extUserInfo,
                        systemUserInfo,
                        it
                    )
                )
            }
        }
        return list
    }
}
