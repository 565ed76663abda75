/*
 * Runs a photo-question chat. It builds user and assistant messages from the stored image key,
 * size and conversation id, streams the model's answer to a message as a Flow of chunks, and saves
 * messages through PhotoSolveRepository. The conversation id starts as null and is filled in only
 * after a save succeeds. sendMessage sets isThinking true on start and false on finish or error,
 * and keeps the live APICall so that closing the flow cancels it.
 */
package com.tmall.campus.messager.photosolve

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.APIStreamCallback
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.photosolve.bean.PhotoSolveChunkInfo
import com.tmall.campus.messager.photosolve.bean.PhotoSolveMessage
import com.tmall.campus.messager.photosolve.bean.PhotoSolveRepository
import com.tmall.campus.messager.photosolve.bean.PhotoSolveStreamResponse
import com.tmall.campus.messager.photosolve.bean.Role
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.UUIDGenerator
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class PhotoSolveViewModel : ViewModel() {
    /**
     * Image details the caller sets before genImageMessage; key is also copied as the image into
     * every question message.
     */
    var localPath = ""
    var key = ""
    var height = 0
    var width = 0

    /**
     * Conversation id from the last successful save; it is null until then and is sent with each
     * chat request and built message.
     */
    var id: Long? = null

    /**
     * Holds only the latest stream call, because each sendMessage overwrites it, and awaitClose
     * cancels whatever call it holds at that time.
     */
    var apiCall: APICall<Any>? = null
    var isThinking = MutableLiveData<Boolean>()
    val conversationKey = UUIDGenerator.newOne()
    val sampleList = MutableLiveData<List<String>?>()

    @Volatile
    var turnOn = false
    fun getSampleList_2() {
        viewModelScope.launch {
            // env 0 selects the online resource ids
            val res = PhotoSolveRepository.getReSample(
                if (AppInfo.getEnv() == 0) ONLINE_ID else PRE_ID,
                if (AppInfo.getEnv() == 0) ONLINE_FRAME_ID else PRE_FRAME_ID
            )
            if (res != null && res.isSuccessful()) {
                val resPo = res.data
                // Keeps the non-null custCategoryName values of the first resource frame's
                // arrayBase; if any level is missing, null is posted instead of a list.
                sampleList.postValue(resPo?.resourceFrameList?.getOrNull(0)?.planData?.arrayBase?.mapNotNull { it?.custCategoryName })
            }
        }
    }

    fun sendMessage(message: PhotoSolveMessage): Flow<PhotoSolveChunkInfo> {
        // Each stream event maps to one chunk: text gives (true, text, false), a parse error gives
        // (false, "", false), a failure gives (false, "", true) and a finish gives (true, "",
        // true).
        return callbackFlow {
            isThinking.postValue(true)
            turnOn = true
            apiCall = PhotoSolveRepository.photoSolveApiService.chat(
                message.content ?: PROMPT,
                message.image, id
            )
            apiCall?.enqueueStream(object : APIStreamCallback<Any> {
                override fun onReceiveData(call: APICall<Any>?, response: MtopStreamResponse?) {
                    try {
                        // The body is a JSON object whose data field is itself a JSON string,
                        // hence the two parses; any parse failure goes to the catch below.
                        val bodyString = String(response?.bytedata ?: byteArrayOf())
                        val data = JSON.parseObject(
                            JSON.parseObject(bodyString).getString("data"),
                            PhotoSolveStreamResponse::class.java
                        )
                        data.raw?.output?.choices?.getOrNull(0)?.message?.content?.getOrNull(
                            0
                        )?.text?.let { text ->
                            if (text.isNotBlank()) {
                                trySend(
                                    PhotoSolveChunkInfo(
                                        true,
                                        text,
                                        false
                                    )
                                )
                                Logger.i(TAG, "text: $text")
                            }
                        }
                    } catch (e: Exception) {
                        // A bad chunk ends the whole stream: it clears isThinking, reports the
                        // error, and closes the flow, which cancels the call through awaitClose.
                        trySend(PhotoSolveChunkInfo(false, "", false))
                        isThinking.postValue(false)
                        PhotoSolveTracker.reportError(
                            "PhotoSolveViewModel",
                            "sendMessage: ${e.message}"
                        )
                        close()
                    }
                }

                override fun onFailure(call: APICall<Any>?, event: MtopStreamErrorEvent?) {
                    // Network or server failure; the error code fields are only logged, and the
                    // collector sees the same empty chunk with the last flag set.
                    trySend(PhotoSolveChunkInfo(false, "", true))
                    isThinking.postValue(false)
                    PhotoSolveTracker.reportError(
                        "PhotoSolveViewModel",
                        "sendMessage: onFailure: code: ${event?.responseCode}, retMsg: ${event?.retMsg}, retCode: ${event?.retCode}"
                    )
                    close()
                }

                override fun onFinish(call: APICall<Any>?, event: MtopStreamFinishEvent?) {
                    // The normal end is an empty chunk whose first and last flags are both true.
                    trySend(PhotoSolveChunkInfo(true, "", true))
                    isThinking.postValue(false)
                    close()
                }
            })
            // Keeps the flow open until close() runs or the collector cancels, then cancels the
            // stream request.
            awaitClose {
                apiCall?.cancel()
            }
        }
    }

    fun makeImageRequest(message: PhotoSolveMessage): JSONObject {
        return JSONObject().apply {
            put("image", message.image)
            put("role", "user")
            put("content", message.content ?: PROMPT)
            // The model name comes from the ai_answer_model config key at call time.
            put("model", ConfigUtils.readStringConfig("ai_answer_model", ""))
            put("type", TYPE)
        }
    }

    /**
     * Only the image message carries width, height and the local file path for display.
     */
    fun genImageMessage(): PhotoSolveMessage {
        return PhotoSolveMessage(
            content = PROMPT,
            role = Role.USER.value,
            image = key,
            width = width,
            height = height,
            type = TYPE,
            conversationId = id,
            conversationKey = conversationKey
        ).apply {
            this.localImagePath = localPath
        }
    }

    /**
     * The question keeps the image key so the server can link it to the photo, but it has no size.
     */
    fun genQuestionMessage(content: String?): PhotoSolveMessage {
        return PhotoSolveMessage(
            content = content,
            role = Role.USER.value,
            image = key,
            width = null,
            height = null,
            type = TYPE,
            conversationId = id,
            conversationKey = conversationKey
        )
    }

    fun genAnswerMessage(content: String?, question: PhotoSolveMessage): PhotoSolveMessage {
        return PhotoSolveMessage(
            content = content,
            role = Role.ASSISTANT.value,
            image = null,
            width = null,
            height = null,
            type = TYPE,
            conversationId = id,
            conversationKey = conversationKey
        ).apply {
            // Links the answer to the question it replies to; the answer itself has no image.
            this.targetQuestion = question
        }
    }

    fun saveMessage(message: PhotoSolveMessage) {
        // The save runs in the background, so messages built before it returns still carry the old
        // id; a failed or null result leaves id unchanged.
        viewModelScope.launch {
            PhotoSolveRepository.save(message)?.let {
                if (it.isSuccessful()) {
                    val info = it.data
                    id = info?.conversationId
                }
            }
        }
    }

    companion object {
        const val TYPE = "photosolve"
        const val TAG = "PhotoSolveViewModel"
        const val PROMPT = "按照题号分段，帮我给出每道题的答案和解析，并总结学科、知识点"
        const val PRE_FRAME_ID = "353"
        const val ONLINE_FRAME_ID = "355"
        const val PRE_ID = "137"
        const val ONLINE_ID = "138"
        const val PRE_API = "https://pre-content.example/ai/photosolve"
        const val ONLINE_API = "https://content.example/ai/photosolve"
    }
}
