/*
 * Keeps one conversation's message rows in a bound adapter and pages them by creation time.
 * bindAdapter and bindSession come first. loadFirstPage then fetches from the newest end (cursor
 * -1) and stores in cursor the createdAt of the page's first message, which loadMore passes back
 * to fetch the next older page. The two listeners that registerMessageListeners hands to the
 * message service call back into addMessages and updateTargetMessage, which match incoming
 * messages against shown rows with isSame; onCleared removes both listeners again.
 */
package com.tmall.campus.messager.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMNewMessage
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.chat.api.ChatApiRepository
import com.tmall.campus.messager.chat.bean.DisplayInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pages one conversation's messages into an adapter: the first page comes from the newest end,
 * [loadMore] pages older ones in, and the message listeners add new and changed messages. Rows are
 * built by [transform]; [sortList], [loadMoreAdd], [onNewMessage] and [scrollToNewestMessage] decide
 * where they go (by default oldest first, newest at the end).
 */
abstract class BaseChatViewModel<T : DisplayInfo> : ViewModel() {

    /**
     * Whether older messages remain to be paged in. It is set on the main thread after each page,
     * and loadMore sets it to false when there is no cursor to page back from.
     */
    val hasMoreLiveData = MutableLiveData<Boolean>()

    /**
     * Must be bound through bindAdapter before any load. addMessages and updateTargetMessage check
     * isInitialized and drop their input while it is not.
     */
    lateinit var adapter: BaseQuickAdapter<T, *>

    private var conv: AIMConversation? = null

    /** Creation time of the oldest loaded message; -1 until the first page is loaded. */
    private var cursor: Long = -1L

    /**
     * Created on first use, so registerMessageListeners and onCleared hand the service the same
     * two listener objects.
     */
    private val messageListener by lazy { ChatMessageListener(this) }
    private val messageChangeListener by lazy { ChatMessageChangeListener(this) }

    abstract fun transform(origin: List<AIMMessage>, previous: AIMMessage?, hasMore: Boolean): List<T>

    open fun sortList(list: List<T>): MutableList<T> = list.toMutableList()

    open fun loadMoreAdd(resultList: MutableList<T>) {
        adapter.addAll(0, resultList)
    }

    open fun onNewMessage(list: List<T>) {
        adapter.addAll(list)
        scrollToNewestMessage()
    }

    open fun onFirstPageOrNew(list: List<T>) {
    }

    open fun scrollToNewestMessage() {
        val count = adapter.itemCount
        // The guard avoids scrolling to position -1 on an empty list; with 12 rows it scrolls to
        // position 11.
        if (count > 0) adapter.recyclerView.scrollToPosition(count - 1)
    }

    fun bindAdapter(adapter: BaseQuickAdapter<T, *>) {
        this.adapter = adapter
    }

    fun bindSession(conv: AIMConversation?) {
        // Only a change of cid resets the paging cursor, e.g. switching from conversation "a" to
        // "b" or to null; rebinding the same conversation keeps the cursor.
        if (this.conv?.cid != conv?.cid) cursor = -1L
        this.conv = conv
    }

    fun getConv(): AIMConversation? = conv

    fun getAppCid(): String? = conv?.cid

    fun registerMessageListeners() {
        // Without a message service nothing is registered and no live updates arrive.
        val service = DingPaaS.getMessageService() ?: return
        service.addMsgListener(messageListener)
        service.addMsgChangeListener(messageChangeListener)
    }

    fun updateUserSession(cid: String?) {
        if (cid.isNullOrEmpty()) return
        // Runs on IO, and a failure is only logged, so callers get no result either way.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ChatApiRepository.updateUserSession(cid)
            } catch (e: Exception) {
                Logger.e(TAG, "update user session failed: ${e.message}")
            }
        }
    }

    fun loadFirstPage() = viewModelScope.launch {
        val cid = conv?.cid ?: return@launch
        val result = MessageLoader.loadMessages(-1L, cid)
        val list = sortList(transform(result.messageList, null, result.hasMore))
        // An empty page leaves cursor at -1, which makes a later loadMore report that there are no
        // more messages.
        result.messageList.firstOrNull()?.let { cursor = it.createdAt }
        withContext(Dispatchers.Main) {
            adapter.submitList(list)
            hasMoreLiveData.value = result.hasMore
            onFirstPageOrNew(list)
            scrollToNewestMessage()
        }
    }

    fun loadMore() = viewModelScope.launch {
        val cid = conv?.cid ?: return@launch
        // -1 means no page with messages has been loaded for this conversation, so there is no
        // position to page back from.
        if (cursor == -1L) {
            hasMoreLiveData.value = false
            return@launch
        }
        val result = MessageLoader.loadMessages(cursor, cid)
        // cursor moves before the rows are built, so the next call continues from the first
        // message of this page.
        result.messageList.firstOrNull()?.let { cursor = it.createdAt }
        val list = sortList(transform(result.messageList, null, result.hasMore))
        withContext(Dispatchers.Main) {
            // An empty page adds no rows but still updates hasMore.
            if (list.isNotEmpty()) loadMoreAdd(list)
            hasMoreLiveData.value = result.hasMore
        }
    }

    /** Called by the message listener: messages of this conversation not shown yet are added. */
    fun addMessages(list: ArrayList<AIMNewMessage>) {
        val cid = conv?.cid ?: return
        if (!this::adapter.isInitialized) return
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // Keeps only messages of the bound conversation that no shown row already holds, so a
            // message delivered twice appears once; the rest are ordered oldest first.
            val fresh = list.mapNotNull { it.msg }.filter { msg ->
                msg.cid == cid && adapter.items.none { isSame(it.origin, msg) }
            }.sortedBy { it.createdAt }
            if (fresh.isEmpty()) return@launch
            // The newest shown message by createdAt is passed to transform as the message that
            // precedes the new batch.
            val previous = adapter.items.maxByOrNull { it.origin.createdAt }?.origin
            val rows = sortList(transform(fresh, previous, true))
            onNewMessage(rows)
            onFirstPageOrNew(rows)
        }
    }

    /** Called by the change listener: shown rows of these messages are rebuilt. */
    fun updateTargetMessage(list: ArrayList<AIMMessage>?) {
        val cid = conv?.cid ?: return
        if (list.isNullOrEmpty() || !this::adapter.isInitialized) return
        viewModelScope.launch(Dispatchers.Main.immediate) {
            list.filter { it.cid == cid }.forEach { msg ->
                val index = adapter.items.indexOfFirst { isSame(it.origin, msg) }
                if (index < 0) return@forEach
                val previous = adapter.items.getOrNull(index - 1)?.origin
                val row = transform(listOf(msg), previous, true).firstOrNull() ?: return@forEach
                // The rebuilt row keeps the old row's time label, so an update to a message does
                // not alter the time shown for it.
                row.timeStr = adapter.items[index].timeStr
                adapter[index] = row
            }
        }
    }

    /**
     * Two messages match when they are the same object, share a non-empty mid, or share a
     * non-empty localid. For example, a sent message with localid "x" and no mid matches a later
     * copy of it that also carries localid "x".
     */
    private fun isSame(m1: AIMMessage, m2: AIMMessage): Boolean {
        if (m1 === m2) return true
        if (!m1.mid.isNullOrEmpty() && m1.mid == m2.mid) return true
        return !m1.localid.isNullOrEmpty() && m1.localid == m2.localid
    }

    override fun onCleared() {
        super.onCleared()
        val service = DingPaaS.getMessageService() ?: return
        service.removeMsgListener(messageListener)
        service.removeMsgChangeListener(messageChangeListener)
    }

    companion object {
        const val TAG = "BaseChatViewModel"
    }
}
