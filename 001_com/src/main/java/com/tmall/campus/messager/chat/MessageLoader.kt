/*
 * Loads one page of chat history older than a cursor. It reads the local store first and asks the
 * server only for the remainder when the local page falls short. Both private helpers wrap the
 * message service's callback listeners in suspendCoroutine: success becomes a MessageLoadResult,
 * and failure or a missing service becomes null. Server messages, fetched from before the first
 * local message, are placed ahead of the local ones.
 */
package com.tmall.campus.messager.chat

import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMMsgListLocalMsgsListener
import com.alibaba.dingpaas.aim.AIMMsgListPreviousMsgsListener
import com.alibaba.dingpaas.base.DPSError
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.chat.bean.MessageLoadResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object MessageLoader {
    const val PAGE_SIZE = 20
    const val TAG = "MessageLoader"

    suspend fun loadMessages(
        cursor: Long,
        cid: String,
        pageSize: Int = PAGE_SIZE,
        isLocal: Boolean = false
    ): MessageLoadResult {
        val messageIds = ArrayList<AIMMessage>()
        var hasMoreLocal = false
        var hasMoreRemote = false
        var nextCursor = cursor
        val localData = listPreviousLocalMsgList(cursor, cid, pageSize)
        // A null local result (failure or no service) counts as no more local data, and the server
        // query then starts from the original cursor.
        hasMoreLocal = localData?.hasMore == true
        val locals = localData?.messageList
        if (!locals.isNullOrEmpty()) {
            messageIds.addAll(locals)
            val first = locals[0]
            // 以第一条本地消息的时间作为继续向前查询的游标
            nextCursor = first.createdAt
            Logger.d(TAG, "local last：${first.content.textContent.text}, ${locals.size}")
        }
        // A full local page, or justLocal, skips the network. Unless justLocal, a full page also
        // reports more, so the next call can reach the server.
        if (messageIds.size >= pageSize || isLocal) {
            return MessageLoadResult(messageIds, hasMoreLocal || !isLocal)
        }
        // Example: with pageSize 20 and 8 local messages, the server is asked for 12 from the
        // first local message's time, so the combined page stays at 20.
        val nextLength = pageSize - messageIds.size
        val serverData = listPreviousMsgList(nextCursor, cid, nextLength)
        hasMoreRemote = serverData?.hasMore == true
        val fromServer = serverData?.messageList
        if (!fromServer.isNullOrEmpty()) {
            // Inserted at index 0 so the older server messages precede the local ones already
            // collected.
            messageIds.addAll(0, fromServer)
        }
        // Paging now follows the server alone; if that request failed, hasMoreRemote is false and
        // only the local messages come back.
        return MessageLoadResult(messageIds, hasMoreRemote)
    }

    /**
     * @param cursor -1代表从最新位置获取
     * @param cid 会话id
     * @param pageSize 获取的消息条数
     */
    private suspend fun listPreviousMsgList(
        cursor: Long,
        cid: String,
        pageSize: Int = PAGE_SIZE
    ): MessageLoadResult? {
        return suspendCoroutine { continuation ->
            DingPaaS.messageService?.listPreviousMsgs(
                cid,
                cursor,
                pageSize + 1,
                object : AIMMsgListPreviousMsgsListener {
                    override fun onSuccess(messageList: ArrayList<AIMMessage>?, hasMore: Boolean) {
                        // 自带了cursor的消息
                        if (!messageList.isNullOrEmpty() && cursor != -1L) {
                            messageList.removeLastOrNull()
                        }
                        val result = MessageLoadResult(messageList ?: ArrayList(), hasMore)
                        continuation.resume(result)
                    }

                    override fun onFailure(aimError: ArrayList<ArrayList<AIMMessage>>?, error: DPSError?) {
                        // Failure resumes with null instead of throwing, so loadMessages treats it
                        // as an empty page with no more data.
                        continuation.resume(null)
                    }
                }
            ) ?: continuation.resume(null)
        }
    }

    /**
     * 查询本地消息
     */
    private suspend fun listPreviousLocalMsgList(cursor: Long, cid: String, pageSize: Int = PAGE_SIZE): MessageLoadResult? {
        return suspendCoroutine { continuation ->
            DingPaaS.messageService?.listPreviousLocalMsgs(
                cid,
                cursor,
                pageSize + 1,
                object : AIMMsgListLocalMsgsListener {
                    override fun onSuccess(messageList: ArrayList<AIMMessage>?, hasMore: Boolean) {
                        // Same fetch-one-extra-then-drop-last rule as the server query.
                        if (!messageList.isNullOrEmpty() && cursor != -1L) {
                            messageList.removeLastOrNull()
                        }
                        val result = MessageLoadResult(messageList ?: ArrayList(), hasMore)
                        continuation.resume(result)
                    }

                    override fun onFailure(error: DPSError?) {
                        continuation.resume(null)
                    }

                }
            ) ?: continuation.resume(null)
        }
    }
}
