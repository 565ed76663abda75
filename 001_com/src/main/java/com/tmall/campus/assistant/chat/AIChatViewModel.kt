/*
 * Drives a chat screen with an AI assistant: it builds user, image and assistant message objects,
 * streams each sent message to the chat service, and loads paged chat history into LiveData.
 * sendMessage first makes sure a session id exists, creating one from the message text if needed,
 * then turns each streamed frame into AIChatChunkInfo values emitted through a callbackFlow. The
 * flow ends with a chunk marked final on finish or failure. The session id, the page cursor and
 * the current APICall are shared state across calls. getChatDetail sets the cursor that loadMore
 * continues from, and a new send cancels the stream that was running before it.
 */
package com.tmall.campus.assistant.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.fastjson.JSON
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.APIStreamCallback
import com.tmall.campus.assistant.chat.bean.AICardViewComponent
import com.tmall.campus.assistant.chat.bean.AIChatChunkInfo
import com.tmall.campus.assistant.chat.bean.AIChatDetailResponse
import com.tmall.campus.assistant.chat.bean.AIChatMessage
import com.tmall.campus.assistant.chat.bean.AttachmentInfo
import com.tmall.campus.assistant.chat.bean.MessageStatus
import com.tmall.campus.assistant.chat.bean.Role
import com.tmall.campus.assistant.guide.GuideShortcut
import com.tmall.campus.assistant.session.AISessionRepository
import com.tmall.campus.assistant.session.bean.AICardDataComponent
import com.tmall.campus.assistant.session.bean.AIChatStreamResponse
import com.tmall.campus.assistant.session.event.SessionDeleteEvent
import com.tmall.campus.utils.UUIDGenerator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * 聊天模块的ViewModel
 */
class AIChatViewModel : ViewModel() {

    // 当前会话ID
    var initializeSessionId: String? = null

    // 初始附加信息（消息未携带 extraInfo 时使用）
    var initializeExtraInfo: String? = null

    // 消息列表(LiveData)
    var messageList = MutableLiveData<List<AIChatMessage>?>()

    // 是否正在输出消息流
    var isOutputting = MutableLiveData<Boolean>()

    // 是否正在加载
    var isLoading = MutableLiveData<Boolean>()

    // 是否有更多的消息
    var hasMoreLiveData = MutableLiveData<Boolean>()

    // 当前用于翻页的消息游标
    private var currPageCursor: String? = null

    // Mtop请求
    private var apiCall: APICall<Any>? = null

    /**
     * Once a non-empty id is bound here, sendMessage reuses it instead of creating a new session.
     */
    fun bindSessionId(sessionId: String?) {
        initializeSessionId = sessionId
    }

    /**
     * The LiveData fields are replaced with new objects rather than cleared, so observers of the
     * old objects get no further updates and must observe the new ones; the session id is kept.
     */
    fun reset() {
        apiCall?.cancel()
        messageList = MutableLiveData()
        isOutputting = MutableLiveData()
        isLoading = MutableLiveData()
        hasMoreLiveData = MutableLiveData()
        currPageCursor = null
        initializeExtraInfo = null
        apiCall = null
    }

    /**
     * Stops the running stream, if any; the collector's awaitClose would also cancel the same call
     * when collection ends.
     */
    fun cancel() {
        apiCall?.cancel()
        apiCall = null
    }

    /**
     * 创建用户消息
     * @param content 消息内容
     * @return 消息对象
     */
    fun createUserMessage(content: String): AIChatMessage {
        // No localMsgId is set here; sendMessage assigns one before the request is made.
        return AIChatMessage(
            conversationId = initializeSessionId,
            content = content,
            role = Role.USER.value,
            type = null
        )
    }

    /**
     * 创建文本消息
     * @param content 消息内容
     * @return 消息对象
     */
    fun createTextMessage(content: String?, extraInfo: String? = null): AIChatMessage {
        // A non-null extraInfo here takes precedence over initializeExtraInfo when the message is
        // sent.
        return AIChatMessage(
            conversationId = initializeSessionId,
            content = content,
            role = Role.USER.value,
            type = null,
            imageUrl = null,
            height = null,
            width = null,
            imageLocalPath = null,
            extraInfo = extraInfo
        )
    }

    /**
     * 创建图片消息
     */
    fun createImageMessage(
        content: String?,
        imageUrl: String?,
        localImagePath: String?,
        width: Int?,
        height: Int?
    ): AIChatMessage {
        // sendMessage joins width and height into a size string, for example 1080 and 720 become
        // "1080*720", which history loading splits again on "*".
        return AIChatMessage(
            conversationId = initializeSessionId,
            role = Role.USER.value,
            content = content,
            type = null,
            imageUrl = imageUrl,
            imageLocalPath = localImagePath,
            width = width,
            height = height
        )
    }

    /**
     * 创建助手消息
     * @param content 消息内容
     * @param targetQuestion 目标问题
     * @return AIChatMessage 助手消息
     */
    fun createAssistantMessage(content: String?, targetQuestion: AIChatMessage): AIChatMessage {
        // The assistant message copies the question's localMsgId, so both carry the same id.
        return AIChatMessage(
            conversationId = initializeSessionId,
            role = Role.ASSISTANT.value,
            content = content,
            type = null,
            localMsgId = targetQuestion.localMsgId
        ).apply {
            this.targetQuestion = targetQuestion
        }
    }

    /**
     * 发送消息
     * @param message 消息对象
     * @return 消息流
     */
    fun sendMessage(message: AIChatMessage): Flow<AIChatChunkInfo> =
        callbackFlow {

            // 检查sessionId是否已创建
            val currentSessionId = ensureSessionCreated(message.content)
            // This is reached when session creation returned no id, or when there was no session
            // and the message content was empty, in which case no request is made at all.
            if (currentSessionId.isNullOrEmpty()) {
                trySend(
                    AIChatChunkInfo(
                        isSuccess = false,
                        text = "Failed to create session",
                        isFinal = true
                    )
                )
                // The outputting flag is cleared here because the stream callbacks that would
                // normally clear it never run on this path.
                isOutputting.postValue(false)

                // A callbackFlow block must suspend in awaitClose before returning; the flow is
                // closed first so the collector completes.
                close()
                awaitClose { }
                return@callbackFlow
            }

            // 取消之前的请求，防止重复请求
            apiCall?.cancel()

            // 及时记录最新的 sessionId
            GuideShortcut.recordRecentSessionId(currentSessionId)
            // The id is stored so that later sends and history loading use the newly created
            // session instead of creating another one.
            initializeSessionId = currentSessionId

            // The id is assigned only when missing, so a message sent again keeps the id it had
            // before.
            if (message.localMsgId.isNullOrEmpty()) {
                message.localMsgId = UUIDGenerator.newOne()
            }

            // An image becomes a one-element JSON array of AttachmentInfo with type "image" and a
            // "width*height" size string; a message without an image URL sends no attachments.
            val attachments: String? = if (!message.imageUrl.isNullOrEmpty()) {
                val attachment = AttachmentInfo("image", message.imageUrl, "${message.width}*${message.height}")
                JSON.toJSONString(arrayListOf(attachment))
            } else {
                null
            }

            // The outputting flag is set only after the session step, so a failed session creation
            // never shows output as running.
            isOutputting.postValue(true)

            // The message's own extraInfo wins; initializeExtraInfo is used only when the message
            // carries none.
            apiCall = AIChatRepository.aiChatApiService.chat(
                sessionId = initializeSessionId,
                localMsgId = message.localMsgId,
                content = message.content,
                messageType = null,
                attachments = attachments,
                retry = message.isRetry,
                extraInfo = message.extraInfo ?: initializeExtraInfo
            )
            // The call for this flow is captured locally so that awaitClose cancels this stream
            // even if a later send has replaced apiCall.
            val streamCall = apiCall

            // 重置卡片收集器
            AICardCollector.reset()

            // Each callback emits with trySend, which does not suspend inside the network
            // callback.
            apiCall?.enqueueStream(object : APIStreamCallback<Any> {
                override fun onReceiveData(call: APICall<Any>?, response: MtopStreamResponse?) {
                    try {
                        // A frame with no bytes becomes an empty string and is skipped without
                        // emitting anything.
                        val content = response?.bytedata ?: ByteArray(0)
                        val responseStr = String(content)
                        if (responseStr.isNotEmpty()) {
                            // Each frame is a JSON envelope whose "data" field holds a second JSON
                            // string, which is parsed into AIChatStreamResponse below.
                            val data: String = JSON.parseObject(responseStr).getString("data")
                            if (data.isNotEmpty()) {

                                // 解析消息
                                val streamResponse = JSON.parseObject(data, AIChatStreamResponse::class.java)

                                // The last frame carries only the recommended questions; they are
                                // sent with isFinal false because onFinish emits the final chunk,
                                // and the return skips content processing for this frame.
                                if (AIChatStreamResponse.isLastFrame(streamResponse)) {

                                    // 通知最后一帧
                                    val lastRecommend = streamResponse.recommend?.questions?.filterNotNull()
                                    trySend(
                                        AIChatChunkInfo(
                                            isSuccess = true,
                                            text = "",
                                            isFinal = false,
                                            lastRecommend = lastRecommend
                                        )
                                    )

                                    return

                                } else {

                                    val contentString = streamResponse.content
                                    // Each frame's content is fed to the collector in turn; the
                                    // collector was reset before this reply started, and it
                                    // returns pieces that carry either a matched card tag or text.
                                    val results = AICardCollector.process(contentString)

                                    for (residueInfo in results) {

                                        // 判断是否包含卡片
                                        if (!residueInfo.matchCardType.isNullOrEmpty()) {
                                            // A card piece is paired with the frame's component
                                            // data, or with a placeholder named after the tag when
                                            // the frame has none.
                                            val component = findComponentInfo(streamResponse.components, residueInfo.matchCardType)
                                            val cardData = listOf(component)
                                            trySend(
                                                AIChatChunkInfo(
                                                    isSuccess = true,
                                                    text = "",
                                                    isFinal = false,
                                                    components = cardData.toMutableList()
                                                )
                                            )
                                        }

                                        // 判断是否包含文本
                                        if (!residueInfo.text?.trim().isNullOrEmpty()) {
                                            trySend(
                                                AIChatChunkInfo(
                                                    isSuccess = true,
                                                    text = residueInfo.text!!,
                                                    isFinal = false
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A frame that fails to parse closes the flow with a failed chunk that is
                        // not marked final.
                        trySend(AIChatChunkInfo(isSuccess = false, text = "", isFinal = false))
                        isOutputting.postValue(false)
                        AIChatTracker.reportError(TAG, "sendMessage: ${e.message}")
                        close()
                    }
                }

                override fun onFailure(
                    call: APICall<Any>?,
                    event: MtopStreamErrorEvent?
                ) {
                    // A transport failure ends the flow with a failed chunk marked final and
                    // clears the outputting flag.
                    trySend(AIChatChunkInfo(isSuccess = false, text = "", isFinal = true))
                    isOutputting.postValue(false)
                    AIChatTracker.reportError(
                        TAG,
                        "sendMessage: onFailure: code: ${event?.responseCode}, " +
                            "retMsg: ${event?.retMsg}, retCode: ${event?.retCode}"
                    )
                    close()
                    AIChatLogger.d("onFailure")
                }

                override fun onFinish(
                    call: APICall<Any>?,
                    event: MtopStreamFinishEvent?
                ) {
                    // A normal end emits an empty successful chunk marked final, after any
                    // recommendation chunk sent for the last frame.
                    trySend(AIChatChunkInfo(isSuccess = true, text = "", isFinal = true))
                    isOutputting.postValue(false)
                    close()
                    AIChatLogger.d("onFinish")
                }
            })

            // This runs when the flow is closed or its collector is cancelled, so stopping
            // collection also stops the network stream.
            awaitClose {
                streamCall?.cancel()
            }
        }

    /**
     * 查找组件信息
     */
    private fun findComponentInfo(
        components: List<AICardDataComponent>?,
        card: String?
    ): AICardDataComponent {
        if (components != null) {
            // A component matches when its itemType, wrapped as a self-closing tag, equals the
            // card string; for example itemType "weather" matches "<weather/>".
            val component = components.firstOrNull { "<${it?.itemType}/>" == card }
            if (component != null) return component
        }
        // With no match, a component is built whose name is the tag stripped of its brackets and
        // whose data is null.
        return AICardDataComponent(toCardName(card), null)
    }

    /**
     * For example "<weather/>" becomes "weather", and a null card becomes an empty string.
     */
    private fun toCardName(card: String?): String {
        // 移除 "<" 和 "/>"
        return card?.replace("<", "")?.replace("/>", "") ?: ""
    }

    /**
     * 确保sessionId创建
     * @param initialTopic 初始话题，sessionId != null 时不生效
     * @return 当前的id
     */
    private suspend fun ensureSessionCreated(initialTopic: String?, extend: String? = null): String? {
        // An existing session is reused; without one, an empty topic returns null without calling
        // the session service.
        if (!initializeSessionId.isNullOrEmpty()) return initializeSessionId
        if (initialTopic.isNullOrEmpty()) return null
        val response = AISessionRepository.createSession(initialTopic, extend)
        // A null response from session creation yields null, which sendMessage reports as a failed
        // chunk.
        return response?.sessionId
    }

    companion object {
        const val TAG = "AIChatViewModel"
        /**
         * Number of history messages requested per page by both getChatDetail and loadMore.
         */
        const val PAGE_SIZE = 20
    }

    /**
     * 获取聊天详情
     * @return 协程任务
     */
    fun getChatDetail(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                // Without a session id nothing is fetched, but the loading flag is still raised
                // and then cleared.
                initializeSessionId?.run {
                    val chatDetailResponseMtopResponse = AIChatRepository.getDetail(this, PAGE_SIZE, currPageCursor)
                    val chatDetailResponse = chatDetailResponseMtopResponse?.data
                    if (chatDetailResponse != null) {
                        // The cursor returned here is what loadMore sends next; a null or empty
                        // cursor stops further paging.
                        currPageCursor = chatDetailResponse.pageCursor
                        // Only this page is posted, so the list replaces any earlier value held by
                        // messageList.
                        messageList.postValue(transfer2MessageList(chatDetailResponse))
                        hasMoreLiveData.postValue(chatDetailResponse.hasMore == true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The 200 ms pause runs in finally, so the loading flag stays raised that long
                // even after an error.
                delay(200)
                isLoading.postValue(false)
            }
        }

    /**
     * 加载更多消息历史
     * @return 异步任务
     */
    fun loadMore(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            // Paging does nothing until getChatDetail has stored a non-empty cursor.
            if (currPageCursor.isNullOrEmpty()) return@launch
            try {
                val sessionId = initializeSessionId ?: return@launch
                val chatDetailResponseMtopResponse = AIChatRepository.getDetail(sessionId, PAGE_SIZE, currPageCursor)
                val chatDetailResponse = chatDetailResponseMtopResponse?.data
                if (chatDetailResponse != null) {
                    currPageCursor = chatDetailResponse.pageCursor
                    // Like getChatDetail, this posts only the new page; combining it with earlier
                    // pages is left to observers.
                    messageList.postValue(transfer2MessageList(chatDetailResponse))
                    hasMoreLiveData.postValue(chatDetailResponse.hasMore == true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    private fun transfer2MessageList(chatDetailResponse: AIChatDetailResponse): List<AIChatMessage> {
        // Messages with empty content and no view components are dropped; a message with empty
        // content but existing view components is kept. A null message list gives an empty list.
        return chatDetailResponse.messages?.filterNotNull()?.filter { !(it.content.isNullOrEmpty() && it.viewComponents?.isNotEmpty() != true) }
            ?.also {
                for (message in it) {
                    // History messages are complete, so each is marked DONE before its content is
                    // split.
                    message.status = MessageStatus.DONE
                    // The stored content is split into card pieces and text pieces, in their order
                    // within the content.
                    val bots = AICardCollector.getTextComponents(message.content)
                    val components = arrayListOf<AICardViewComponent>()
                    for (ai in bots) {
                        // 更新textComponent
                        if (ai.isCard()) {
                            // Card pieces are resolved against the message's own components in the
                            // same way as during streaming.
                            val cardJsonDataComponent = findComponentInfo(message.components, ai.matchCardType)
                            components.add(AICardViewComponent(cardInfo = cardJsonDataComponent))
                        } else if (ai.isText() && !ai.text.isNullOrEmpty()) {
                            components.add(
                                AICardViewComponent().apply {
                                    text = ai.text
                                }
                            )
                        }
                    }
                    // 合并文本
                    message.viewComponents = reduceViewComponents(components)

                    // 回显 image
                    if (message.imageUrl.isNullOrEmpty() && message.imageLocalPath.isNullOrEmpty()) {
                        // Image fields are restored from the first "image" attachment only when
                        // the message has neither an image URL nor a local path.
                        message.attachments?.firstOrNull { it.type == "image" }?.let {
                            message.imageUrl = it.url
                            // The size is expected as "width*height". A value that is not numeric
                            // leaves the width or height null.
                            val sizes = it.size?.split("*")
                            message.width = sizes?.getOrNull(0)?.toIntOrNull()
                            message.height = sizes?.getOrNull(1)?.toIntOrNull()
                        }
                    }
                }
            } ?: emptyList()
    }

    /**
     * Consecutive text components are merged into the first of the run, and each card starts a new
     * run; for example text "a", text "b", card, text "c" becomes text "ab", card, text "c". The
     * first text component of each run is changed in place.
     */
    private fun reduceViewComponents(textComponents: MutableList<AICardViewComponent>): MutableList<AICardViewComponent> {
        val result = mutableListOf<AICardViewComponent>()
        var lastText: AICardViewComponent? = null
        for (item in textComponents) {
            if (item.isCard) {
                result.add(item)
                lastText = null
                continue
            } else if (lastText == null) {
                result.add(item)
                lastText = item
                continue
            }
            lastText.text = lastText.text + item.text
        }
        return result
    }

    override fun onCleared() {
        super.onCleared()
        // The cancel runs only while the call has not already been cancelled; a cancelled call is
        // left as it is.
        if (apiCall?.isCanceled == false) {
            apiCall?.cancel()
            apiCall = null
        }
    }

    /**
     * 会话删除事件
     * @param event 事件
     * @return 是否删除了当前会话
     */
    fun onSessionDeleted(event: SessionDeleteEvent): Boolean {

        // The guide shortcut is cleared when all sessions are cleared or when the deleted session
        // is the one it recorded as most recent.
        if (event.isClear || GuideShortcut.recentSessionId == event.deleteId) {
            GuideShortcut.clear()
        }

        // The result is true when every session was cleared or when the deleted session is the one
        // this view model is bound to.
        return event.isClear || event.deleteId == initializeSessionId
    }
}
