/*
 * Backs a conversation list screen. It pages conversations through SessionUtils, has a subclass
 * turn them into SessionInfo rows, and pushes those rows into sessionAdapter on the main thread.
 * It also patches rows in place or removes them when conversations change or go away, and builds
 * the one-line preview of a conversation's last message. One row type, CombineSessionInfo, folds
 * several conversations into a child list; its header fields mirror its first child. bindAdapter
 * must run before any loading, updating or removing. The listeners added by
 * registerSessionListeners are removed again in onCleared.
 */
package com.tmall.campus.messager.session

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgContentType
import com.alibaba.fastjson.JSON
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.bean.CustomType
import com.tmall.campus.messager.service.api.CombineSessionInfo
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.session.bean.SessionSort
import com.tmall.campus.messager.system.SystemExtInfo
import com.tmall.campus.route.share.CardShareMessage
import com.tmall.campus.route.share.FlowerMessage
import com.tmall.campus.route.share.PostShareMessage
import com.tmall.campus.route.share.ShareCardAction
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CenterImageSpan
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseSessionViewModel : ViewModel() {

    companion object {
        const val START_INDEX = 0
        /**
         * Used both as the page length asked of SessionUtils and as the threshold for deciding
         * whether another page may exist.
         */
        const val PAGE_SIZE = 2000
    }

    /**
     * Posted by loadMore after every page, from whatever thread the coroutine runs on, hence
     * postValue.
     */
    internal val hasMoreLiveData = MutableLiveData<Boolean>()

    /** Conversations fetched so far, filtered or folded ones included. */
    internal var loadedCount = 0
    /**
     * Reading this before bindAdapter throws UninitializedPropertyAccessException, so every
     * adapter-touching method depends on bindAdapter having run first.
     */
    lateinit var sessionAdapter: SessionAdapter

    /**
     * Kept as fields so that onCleared can remove the very instances registered, not new ones.
     */
    private val sessionChangeListener = SessionChangeListener(this)
    private val sessionListChangeListener = SessionListChangeListener(this)

    abstract fun addSessions(targetList: List<AIMConversation>?)

    /**
     * A null result makes loadMore and updateTargetSession stop without touching the adapter.
     */
    abstract fun transformToDisplayInfo(origin: List<AIMConversation>?): List<SessionInfo>?

    fun bindAdapter(adapter: SessionAdapter) {
        this.sessionAdapter = adapter
    }

    fun registerSessionListeners() {
        // With no service available, no listeners are added and the list receives no live changes.
        val sessionConvService = DingPaaS.getSessionConvService() ?: return
        sessionConvService.addConvChangeListener(sessionChangeListener)
        sessionConvService.addConvListListener(sessionListChangeListener)
    }

    /**
     * Only asks SessionUtils to delete the conversation; the adapter rows change later, if at all,
     * through other calls.
     */
    fun removeSessions(cid: String) = viewModelScope.launch {
        SessionUtils.removeSession(cid)
    }

    /**
     * The next page starts after the conversations already fetched, so rows already shown are not
     * fetched again.
     */
    fun loadMore() = viewModelScope.launch {
        // 计算偏移量
        val startIndex = loadedCount
        // A null result is counted as zero conversations.
        val sessionList = SessionUtils.loadSessionList(startIndex, PAGE_SIZE)
        val fetched = sessionList?.size ?: 0
        // The raw fetched count is added, not the number of rows shown, so the offset stays
        // aligned with the source. For example, two full pages bring the next start to 4000.
        loadedCount += fetched
        val displayList = transformToDisplayInfo(sessionList)

        // More pages are assumed only when a full page came back. For example, 2000 conversations
        // give true and 1999 give false. A null list counts as 0, which gives false.
        hasMoreLiveData.postValue(fetched >= PAGE_SIZE)
        // hasMoreLiveData has already been posted at this point, so a null display list still
        // updates the paging state.
        if (displayList == null) {
            return@launch
        }

        // Adapter contents are only changed on the main thread, here and in the other methods.
        withContext(Dispatchers.Main) {
            sessionAdapter.addAll(displayList)
        }
    }

    /**
     * For each changed conversation, both combined rows and plain rows are searched. Combined rows
     * are edited in place and re-set. Plain rows are replaced in a copied list that is then
     * submitted. A null display list leaves everything as it is.
     */
    internal fun updateTargetSession(targetList: List<AIMConversation>?) {
        val displayList = transformToDisplayInfo(targetList) ?: return
        // Carries the replacements made for earlier conversations in this call into later ones.
        // The posted submitList calls may not have reached sessionAdapter.items yet when the next
        // conversation is handled.
        var pendingItems = sessionAdapter.items
        displayList.forEach { displaySessionInfo ->
            val snapshotOfItems = sessionAdapter.items
            snapshotOfItems.forEachIndexed { index, sessionInfo ->
                if (sessionInfo is CombineSessionInfo) {
                    var hasUpdate = false
                    // Each child whose cid matches is replaced by the new row. Sorting is flagged
                    // only when topRank or modifyTime differs, because only those two fields are
                    // compared before the list is re-sorted.
                    sessionInfo.sessionInfoList.forEachIndexed { combineIndex, item ->
                        if (item.cid == displaySessionInfo.cid) {
                            sessionInfo.sessionInfoList[combineIndex] =
                                displaySessionInfo
                            if (item.origin.topRank != displaySessionInfo.origin.topRank
                                || item.origin.modifyTime != displaySessionInfo.origin.modifyTime
                            ) {
                                hasUpdate = true
                            }
                        }
                    }
                    if (hasUpdate) {
                        // Re-sorting can move another child to the front, which is why the header
                        // fields are copied again from position 0 below.
                        Collections.sort(
                            sessionInfo.sessionInfoList,
                            SessionSort()
                        )
                        // 更新顶部元素
                        val topSession = sessionInfo.sessionInfoList.getOrNull(0)
                        if (topSession != null) {
                            sessionInfo.cid = topSession.cid
                            sessionInfo.lastMsg = topSession.lastMsg
                            sessionInfo.timeStr = topSession.timeStr
                            sessionInfo.redCount = topSession.redCount
                            sessionInfo.draft = topSession.draft
                            sessionInfo.selfUserInfo = topSession.selfUserInfo
                            sessionInfo.otherUserInfo = topSession.otherUserInfo
                            sessionInfo.systemUserInfo = topSession.systemUserInfo
                            sessionInfo.origin = topSession.origin
                        }
                    }
                    // Posted for every combined row met in the scan, whether or not any child
                    // matched.
                    viewModelScope.launch(Dispatchers.Main) {
                        sessionAdapter.set(index, sessionInfo)
                    }
                }
                // Plain rows are matched by cid; combined rows are excluded even if their header
                // cid matches, since they were handled above.
                if (sessionInfo.cid == displaySessionInfo.cid && sessionInfo !is CombineSessionInfo) {
                    val updatedItems = pendingItems.toMutableList()
                    // The position is looked up again in pendingItems, because an earlier sort in
                    // this call may have moved the row away from index.
                    updatedItems[updatedItems.indexOfFirst { it.cid == sessionInfo.cid && it !is CombineSessionInfo }] = displaySessionInfo
                    // When neither ordering field changed, the row keeps its old position and only
                    // its contents are swapped.
                    if (sessionInfo.origin.topRank != displaySessionInfo.origin.topRank
                        || sessionInfo.origin.modifyTime != displaySessionInfo.origin.modifyTime
                    ) {
                        Collections.sort(
                            updatedItems,
                            SessionSort()
                        )
                    }
                    pendingItems = updatedItems
                    viewModelScope.launch(Dispatchers.Main) {
                        // Each matching plain row submits its own copy. A later submit in the same
                        // call therefore already contains the earlier replacements.
                        sessionAdapter.submitList(updatedItems)
                    }
                }
            }
        }
    }

    /**
     * Removes the given cids from the first combined row's children and then drops any plain rows
     * with those cids. A null list does nothing.
     */
    fun removeSessions(targetList: List<String>?) = viewModelScope.launch {
        if (targetList == null) {
            return@launch
        }
        // Taken before the combined row is changed, so the plain-row pass below works from the
        // list as it was when the call began.
        val snapshotOfItems = sessionAdapter.items
        // Only the first combined row is searched; any further CombineSessionInfo rows are not
        // looked at for children.
        val index = sessionAdapter.items.indexOfFirst { it is CombineSessionInfo }
        if (index != -1) {
            val sessionInfo = sessionAdapter.items[index] as CombineSessionInfo
            val removeTargetList = mutableListOf<SessionInfo>()
            sessionInfo.sessionInfoList.forEach {
                if (targetList.contains(it.cid)) {
                    removeTargetList.add(it)
                }
            }
            // Children are removed as a set, so each matching child is dropped once, even if a cid
            // appears twice in targetList.
            sessionInfo.sessionInfoList.removeAll(removeTargetList.toSet())
            // A combined row left with no children is removed from the adapter instead of being
            // shown empty.
            if (sessionInfo.sessionInfoList.isEmpty()) {
                withContext(Dispatchers.Main) {
                    sessionAdapter.remove(sessionInfo)
                }
            } else {
                // 更新顶部元素
                val topSession = sessionInfo.sessionInfoList.getOrNull(0)
                if (topSession != null) {
                    sessionInfo.cid = topSession.cid
                    sessionInfo.lastMsg = topSession.lastMsg
                    sessionInfo.timeStr = topSession.timeStr
                    sessionInfo.redCount = topSession.redCount
                    sessionInfo.draft = topSession.draft
                    sessionInfo.selfUserInfo = topSession.selfUserInfo
                    sessionInfo.otherUserInfo = topSession.otherUserInfo
                    sessionInfo.systemUserInfo = topSession.systemUserInfo
                    sessionInfo.origin = topSession.origin
                }
                withContext(Dispatchers.Main) {
                    sessionAdapter.set(index, sessionInfo)
                }
            }
        }
        // 单个移除
        val existConversationList = mutableListOf<SessionInfo>()
        // Combined rows are skipped because their header cid mirrors a child that the block above
        // has already handled.
        snapshotOfItems.forEachIndexed { _, sessionInfo ->
            if (targetList.contains(sessionInfo.cid) && sessionInfo !is CombineSessionInfo) {
                existConversationList.add(sessionInfo)
            }
        }
        withContext(Dispatchers.Main) {
            existConversationList.forEach {
                sessionAdapter.remove(it)
            }
        }
    }

    /**
     * Maps the last message's content type to preview text. Text is trimmed, and image, audio and
     * video give fixed strings. Custom content is parsed further. Any other type, or a
     * conversation without a last message or content, gives null.
     */
    fun getLastMsgText(conversation: AIMConversation): CharSequence? {
        val lastMsgContent = conversation.lastMsg?.content ?: return null
        var lastMsgText: CharSequence? = null

        when (lastMsgContent.contentType) {
            AIMMsgContentType.CONTENT_TYPE_TEXT -> {
                lastMsgText = lastMsgContent.textContent.text.trim()
            }
            AIMMsgContentType.CONTENT_TYPE_IMAGE -> {
                lastMsgText = Resource.getString(R.string.session_image_text)
            }
            AIMMsgContentType.CONTENT_TYPE_AUDIO -> {
                lastMsgText = Resource.getString(R.string.session_voice_text)
            }
            AIMMsgContentType.CONTENT_TYPE_VIDEO -> {
                lastMsgText = Resource.getString(R.string.session_video_text)
            }
            AIMMsgContentType.CONTENT_TYPE_CUSTOM -> {
                // Passes the whole message rather than its content, because the custom preview
                // also needs the sender and the read state.
                lastMsgText = getCustomMessageContent(conversation.lastMsg)
            }
            else -> {}
        }
        return lastMsgText
    }

    /**
     * Decodes the custom payload as UTF-8 JSON and picks the preview by custom type. A missing
     * payload gives null. Any exception while parsing or resolving strings is caught and also
     * gives null.
     */
    private fun getCustomMessageContent(
        lastMsgContent: AIMMessage
    ): CharSequence? {
        var content: CharSequence? = null
        try {
            val customContent = lastMsgContent.content.customContent ?: return null
            val type = customContent.type
            customContent.binaryData?.toString(Charsets.UTF_8)?.let {
                // 拓展消息
                if (type == CustomType.TYPE_CUSTOM_FLOWER_TIP) {
                    val flowerMessage = JSON.parseObject(
                        it,
                        FlowerMessage::class.java
                    )
                    // The sender is treated as the current user when the sender uid equals the
                    // current UID. A null UID throws, which the catch below turns into a null
                    // preview.
                    if (lastMsgContent.sender.uid == UserCenter.getUIDSync()!!) {
                        // 发送者是当前用户
                        content = AppInfo.getAppContext().getString(R.string.session_send_flower, flowerMessage.count)
                    } else {
                        // Received flowers get a formatted, optionally coloured and iconed text,
                        // while sent flowers get plain text.
                        val flowerText = AppInfo.getAppContext().getString(
                            R.string.session_receive_flower,
                            flowerMessage.count
                        )
                        val spanContent = SpannableString(flowerText)
                        // The whole received-flower text is tinted only while the message is
                        // unread; read messages keep the default colour.
                        if (!lastMsgContent.isRead) {
                            spanContent.setSpan(
                                ForegroundColorSpan(Color.parseColor("#FF2842")), 0, flowerText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        var grayDrawable: Drawable? = null
                        // Unread and read messages get different flower icons, so the icon also
                        // shows the read state.
                        grayDrawable = if (lastMsgContent.isRead) {
                            Resource.getDrawable(R.drawable.ic_message_flower_gray)
                        } else {
                            Resource.getDrawable(R.drawable.ic_message_flower)
                        }
                        if (grayDrawable != null) {
                            // The drawable is given an explicit 16dp square bounds because an
                            // image span draws at the drawable's bounds.
                            grayDrawable.setBounds(
                                0,
                                0,
                                Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_16)
                                    .toInt(),
                                Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_16)
                                    .toInt()
                            )
                            val imageSpan = CenterImageSpan(grayDrawable)
                            // The icon replaces the character at position 2 of the formatted text,
                            // so the session_receive_flower string must have at least three
                            // characters; a shorter text makes setSpan throw, and the catch turns
                            // that into a null preview.
                            spanContent.setSpan(
                                imageSpan,
                                2,
                                3,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        content = spanContent
                    }
                } else if (type == CustomType.TYPE_CUSTOM_SHARE_CARD) {
                    val cardShareMessage = JSON.parseObject(
                        it,
                        CardShareMessage::class.java
                    )
                    // Compares against the current UID; a null UID throws and ends in a null
                    // preview through the catch.
                    val isSender =
                        lastMsgContent.sender.uid == UserCenter.getUIDSync()!!
                    // A missing name is formatted as an empty string rather than the text "null".
                    val userName = cardShareMessage.name ?: ""
                    // Card actions other than give or request leave the preview as an empty
                    // string, not null.
                    var showMessage = ""
                    if (cardShareMessage.action == ShareCardAction.GIVE.action) {
                        showMessage = if (isSender) {
                            Resource.getString(R.string.card_give_self, userName)
                        } else {
                            Resource.getString(R.string.card_give_other, userName)
                        }
                    } else if (cardShareMessage.action == ShareCardAction.REQUEST.action) {
                        showMessage = if (isSender) {
                            Resource.getString(R.string.card_request_self, userName)
                        } else {
                            Resource.getString(R.string.card_request_other, userName)
                        }
                    }
                    // Assigned even when empty, so an unknown card action still returns a non-null
                    // preview.
                    content = showMessage
                } else if (type == CustomType.TYPE_CUSTOM_SHARE_POST) {
                    val postShareMessage = JSON.parseObject(
                        it,
                        PostShareMessage::class.java
                    )
                    val message = postShareMessage.content
                    content = Resource.getString(R.string.post_share_message) + message
                } else if (type == CustomType.TYPE_CUSTOM_SHARE_LINK) {
                    content = Resource.getString(R.string.link_share_message)
                } else {
                    // 交易消息兜底逻辑
                    val systemExtInfo = JSON.parseObject(
                        it,
                        SystemExtInfo::class.java
                    )
                    val msg = systemExtInfo.msg
                    val image = systemExtInfo.image
                    val bizOrderId = systemExtInfo.bizOrderId
                    val isvOrderId = systemExtInfo.isvOrderId
                    // Checked in order: message text, then image, then both order ids, then the
                    // unknown-message title. For example, a blank msg with an image set gives the
                    // image text, even if order ids are present.
                    content = if (!msg.isNullOrBlank()) {
                        msg
                    } else if (!image.isNullOrBlank()) {
                        Resource.getString(R.string.session_image_text)
                    } else if (!bizOrderId.isNullOrBlank() && !isvOrderId.isNullOrBlank()) {
                        Resource.getString(R.string.send_order_already)
                    } else {
                        Resource.getString(R.string.unknown_message_title)
                    }
                }
            }
        } catch (e: Exception) {
            // Covers JSON parse errors, the null-UID assertion and span range errors alike, all of
            // which show no preview.
            return null
        }

        return content
    }

    /**
     * Listeners are removed only when the service can still be obtained; otherwise clearing stops
     * after super.onCleared.
     */
    override fun onCleared() {
        super.onCleared()
        val sessionConvService = DingPaaS.getSessionConvService() ?: return
        sessionConvService.removeConvChangeListener(sessionChangeListener)
        sessionConvService.removeConvListListener(sessionListChangeListener)
    }
}
