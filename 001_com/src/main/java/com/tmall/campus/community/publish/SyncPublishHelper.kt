/*
 * Publishes community posts of three kinds (custom, system, AI) through the community API and
 * returns a PublishResult, uploading any attached media first for custom and AI posts. publishPost
 * records the request as the most recent one on the main dispatcher and then routes it by type,
 * while the network and upload work runs on the IO dispatcher. Start, success and failure are also
 * broadcast as PublishResultEvent over LiveEventBus, but only for the request whose idempotentId
 * matches the recorded one, so an older concurrent publish finishes without events. retryPublish
 * replays the recorded request, which a matching success clears; recentReviewRequest keeps the
 * last successful request with its server post id until clearReviewPost.
 */
package com.tmall.campus.community.publish

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.R
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.community.post.bean.AIPostLocalRequest
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.community.post.bean.PostRequest
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResult
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.bean.SystemPostRequest
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A singleton, so recentRequest and recentReviewRequest are shared by every caller and every
 * concurrent publish in the process.
 */
object SyncPublishHelper {

    const val TAG = "SyncPublishHelper"

    /**
     * The API proxy is built on first use and then reused for all publish calls.
     */
    private val communityApiService by lazy {
        APICenter.get().create(CommunityApiService::class.java)
    }

    /**
     * Latest request handed to publishPost. A matching success clears it, but failures leave it
     * set so retryPublish can resend it. It is read and written from both Main and IO threads,
     * hence volatile.
     */
    @Volatile
    private var recentRequest: PostRequest? = null

    /**
     * Set on every successful publish, even one that is no longer the latest request, and holds
     * the server post id written by afterPublishSuccess.
     */
    @Volatile
    var recentReviewRequest: PostRequest? = null

    /**
     * The assignment happens before routing, so the idempotentId gates in publishStart and the
     * after-publish helpers treat this request as current. If the request class does not match the
     * type, the type-specific function returns null and no event is sent. SECOND_HAND_TRADE also
     * yields null, although recentRequest has already been replaced.
     */
    suspend fun publishPost(
        type: PublishType,
        postRequest: PostRequest
    ): PublishResult? = withContext(Dispatchers.Main) {
        recentRequest = postRequest
        return@withContext when (type) {
            PublishType.CUSTOM_POST -> publishCustomPost(postRequest)
            PublishType.SYSTEM_POST -> publishSystemPost(postRequest)
            PublishType.AI_POST -> publishAIPost(postRequest)
            PublishType.SECOND_HAND_TRADE -> null
        }
    }

    suspend fun retryPublish(): PublishResult? {
        // Returns null when nothing is pending, for example right after a matching success cleared
        // the field.
        recentRequest ?: return null
        // The publish type is not stored, so it is inferred again from the runtime class of the
        // request. Any other class gives a null type and therefore a null result.
        val type = when (recentRequest) {
            is CustomPostLocalRequest -> PublishType.CUSTOM_POST
            is SystemPostRequest -> PublishType.SYSTEM_POST
            is AIPostLocalRequest -> PublishType.AI_POST
            else -> null
        }
        // The volatile field is read again here because another publish may have replaced or
        // cleared it. Resending the same object keeps its idempotentId, so the event gates still
        // match it.
        return type?.let { publishPost(it, recentRequest ?: return@let null) }
    }

    /**
     * Only forgets the last successful request; recentRequest is left untouched.
     */
    fun clearReviewPost() {
        recentReviewRequest = null
    }

    private suspend fun publishCustomPost(postRequest: PostRequest): PublishResult? {
        // A type and class mismatch returns null before any log entry or event.
        if (postRequest !is CustomPostLocalRequest) return null
        PublishLogger.reportStart(
            "sync",
            "custom_post",
            JSON.toJSONString(postRequest)
        )
        publishStart(publishType = PublishType.CUSTOM_POST, postRequest = postRequest)
        // Null or empty mediaFiles go straight to the server call; otherwise the media upload has
        // to succeed first.
        if (postRequest.mediaFiles.isNullOrEmpty()) {
            return publishCustomRequestToServer(postRequest)
        }
        return handleFilesAndPublish(postRequest, PublishType.CUSTOM_POST)
    }

    /**
     * paidContent, mediaList and audioFile are sent as JSON strings, and the other fields are
     * copied from customPostRequest. A null call or a null body falls through to the failure
     * branch.
     */
    private suspend fun publishCustomRequestToServer(postLocalRequest: CustomPostLocalRequest): PublishResult? =
        withContext(Dispatchers.IO) {
            val customPostRequest = postLocalRequest.customPostRequest
            return@withContext try {
                val publishResult = communityApiService.publishCustomPost(
                    bizType = customPostRequest.bizType,
                    category = customPostRequest.category,
                    subCategory = customPostRequest.subCategory,
                    threeLevelClassification = customPostRequest.threeLevelClassification,
                    title = customPostRequest.title,
                    content = customPostRequest.content,
                    ossKeys = customPostRequest.ossKeys,
                    campusAreaId = customPostRequest.campusAreaId,
                    topicTags = customPostRequest.topicTags,
                    sameCampusVisible = customPostRequest.sameCampusVisible,
                    idempotentId = customPostRequest.idempotentId,
                    vote = customPostRequest.vote,
                    linkTags = customPostRequest.linkTags,
                    aiPhotoStyleId = customPostRequest.aiPhotoStyleId,
                    extra = customPostRequest.extra,
                    paidContent = JSON.toJSONString(postLocalRequest.paidContent),
                    mediaListStr = JSON.toJSONString(postLocalRequest.mediaList),
                    audioMediaInfoStr = JSON.toJSONString(postLocalRequest.audioFile),
                    isVoicePost = customPostRequest.isVoicePost
                )?.execute()?.body()

                // toBooleanStrictOrNull accepts only "true" and "false" exactly, so "true"
                // succeeds, while "TRUE", "1" or a missing field all count as failure.
                if (publishResult?.success?.toBooleanStrictOrNull() == true) {
                    afterPublishSuccess(
                        PublishType.CUSTOM_POST,
                        postLocalRequest,
                        publishResult
                    )
                    publishResult
                } else {
                    // Unlike the system and AI paths, the custom path copies the error tip from
                    // the event into the returned PublishResult, so callers can show it even when
                    // the event is suppressed.
                    val publishResultEvent = handleOtherException(PublishType.CUSTOM_POST)
                    afterPublishFailed(postLocalRequest, publishResultEvent)
                    PublishResult(
                        success = "false",
                        errorTip = publishResultEvent.errorTip
                    )
                }
            } catch (e: ResponseException) {
                val publishResultEvent = handleResponseException(PublishType.CUSTOM_POST, e)
                afterPublishFailed(postLocalRequest, publishResultEvent)
                PublishResult(
                    success = "false",
                    errorTip = publishResultEvent.errorTip
                )
            } catch (e: Exception) {
                val publishResultEvent = handleOtherException(PublishType.CUSTOM_POST)
                afterPublishFailed(postLocalRequest, publishResultEvent)
                PublishResult(
                    success = "false",
                    errorTip = publishResultEvent.errorTip
                )
            }
        }

    /**
     * System posts have no media step and no start log. A request of another class returns null
     * before publishStart, and the START event is sent from the IO thread.
     */
    private suspend fun publishSystemPost(postRequest: PostRequest): PublishResult? = withContext(Dispatchers.IO) {
        val systemPostRequest = postRequest as? SystemPostRequest ?: return@withContext null
        publishStart(publishType = PublishType.SYSTEM_POST, postRequest = systemPostRequest)
        return@withContext try {
            val publishResult = communityApiService.publishSystemPost(
                bizType = systemPostRequest.bizType,
                templateId = systemPostRequest.templateId,
                campusAreaId = systemPostRequest.campusAreaId,
                sameCampusVisible = systemPostRequest.sameSchoolVisible,
                idempotentId = systemPostRequest.idempotentId,
                extra = systemPostRequest.extra
            )?.execute()?.body()
            if (publishResult?.success?.toBooleanStrictOrNull() == true) {
                afterPublishSuccess(
                    type = PublishType.SYSTEM_POST,
                    postRequest = systemPostRequest,
                    postResult = publishResult
                )
                publishResult
            } else {
                afterPublishFailed(
                    postRequest = systemPostRequest,
                    publishResultEvent = handleOtherException(type = PublishType.SYSTEM_POST)
                )
                // The returned result has a null errorTip. The tip reaches the UI only through the
                // event, and only when this request is still the latest.
                makeFailedResult()
            }
        } catch (e: ResponseException) {
            afterPublishFailed(
                postRequest = postRequest,
                publishResultEvent = handleResponseException(
                    publishType = PublishType.SYSTEM_POST, e = e
                )
            )
            makeFailedResult()
        } catch (e: Exception) {
            afterPublishFailed(
                postRequest = postRequest,
                publishResultEvent = handleOtherException(type = PublishType.SYSTEM_POST)
            )
            makeFailedResult()
        }
    }

    /**
     * Follows the custom-post flow: a start log, then a START event, then either a direct server
     * call or an upload followed by the call.
     */
    private suspend fun publishAIPost(postRequest: PostRequest): PublishResult? {
        if (postRequest !is AIPostLocalRequest) return null
        PublishLogger.reportStart(
            "sync",
            "ai_post",
            JSON.toJSONString(postRequest)
        )
        publishStart(publishType = PublishType.AI_POST, postRequest = postRequest)
        if (postRequest.mediaFiles.isNullOrEmpty()) {
            return publishAIRequestToServer(postRequest)
        }
        return handleFilesAndPublish(postRequest, PublishType.AI_POST)
    }

    /**
     * Unlike the custom call, this sends no paidContent or audio data; mediaList is serialized to
     * JSON.
     */
    private suspend fun publishAIRequestToServer(postLocalRequest: AIPostLocalRequest): PublishResult? = withContext(Dispatchers.IO) {
        val aiPostRequest = postLocalRequest.aiPostRequest
        return@withContext try {
            val publishResult = communityApiService.publishAIPost(
                bizType = aiPostRequest.bizType,
                category = aiPostRequest.category,
                subCategory = aiPostRequest.subCategory,
                aiKeywords = aiPostRequest.aiKeywords,
                aiCategory = aiPostRequest.aiCategory,
                title = aiPostRequest.title,
                content = aiPostRequest.content,
                ossKeys = aiPostRequest.ossKeys,
                campusAreaId = aiPostRequest.campusAreaId,
                topicTags = aiPostRequest.topicTags,
                sameCampusVisible = aiPostRequest.sameCampusVisible,
                idempotentId = aiPostRequest.idempotentId,
                extra = aiPostRequest.extra,
                mediaListStr = JSON.toJSONString(postLocalRequest.mediaList)
            )?.execute()?.body()

            if (publishResult?.success?.toBooleanStrictOrNull() == true) {
                afterPublishSuccess(PublishType.AI_POST, postLocalRequest, publishResult)
                publishResult
            } else {
                afterPublishFailed(postLocalRequest, handleOtherException(PublishType.AI_POST))
                makeFailedResult()
            }
        } catch (e: ResponseException) {
            afterPublishFailed(postLocalRequest, handleResponseException(PublishType.AI_POST, e))
            makeFailedResult()
        } catch (e: Exception) {
            afterPublishFailed(postLocalRequest, handleOtherException(PublishType.AI_POST))
            makeFailedResult()
        }
    }

    /**
     * Both callers have already checked the request class against publishType, so the casts below
     * hold. Any type other than CUSTOM_POST takes the AI branch.
     */
    private suspend fun handleFilesAndPublish(
        postLocalRequest: PostRequest,
        publishType: PublishType
    ): PublishResult? = withContext(Dispatchers.IO) {
        var publishResult: PublishResult? = null
        if (publishType == PublishType.CUSTOM_POST && postLocalRequest !is CustomPostLocalRequest) {
            publishResult = null
        }
        if (publishType == PublishType.AI_POST && postLocalRequest !is AIPostLocalRequest) {
            publishResult = null
        }

        publishResult = if (publishType == PublishType.CUSTOM_POST) {
            val customPostLocalRequest = postLocalRequest as CustomPostLocalRequest
            try {
                // uploadMediaFile reports success as a Boolean. False sends a failure event with
                // the unknown-error tip and returns early.
                val success =
                    PublishHelper.uploadMediaFile(postLocalRequest = customPostLocalRequest)
                Log.d(TAG, "handleFilesAndPublish: mediaFileUpload: $success")
                if (!success) {
                    afterPublishFailed(
                        postRequest = postLocalRequest,
                        publishResultEvent = PublishResultEvent(
                            type = PublishType.CUSTOM_POST,
                            process = PublishProcess.PUBLISH_FAILED,
                            errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_unknown_error)
                        )
                    )
                    // return@withContext leaves the whole block at once, skipping the assignment
                    // to publishResult.
                    return@withContext makeFailedResult()
                }
                // This server call catches its own exceptions and sends its own events, so the
                // catch below mostly handles exceptions thrown by the upload.
                publishCustomRequestToServer(postLocalRequest)
            } catch (e: Exception) {
                afterPublishFailed(
                    postRequest = postLocalRequest,
                    publishResultEvent = PublishResultEvent(
                        type = PublishType.CUSTOM_POST,
                        process = PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_unknown_error)
                    )
                )
                // A thrown upload and a false upload result produce the same unknown-error event
                // and a result with a null tip.
                makeFailedResult()
            }
        } else {
            val aiPostLocalRequest = postLocalRequest as AIPostLocalRequest
            try {
                val success =
                    PublishHelper.uploadMediaFile(postLocalRequest = aiPostLocalRequest)
                if (!success) {
                    afterPublishFailed(
                        postRequest = postLocalRequest,
                        publishResultEvent = PublishResultEvent(
                            type = PublishType.AI_POST,
                            process = PublishProcess.PUBLISH_FAILED,
                            errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_unknown_error)
                        )
                    )
                    return@withContext makeFailedResult()
                }
                // This call is reached only after the upload succeeds; any mediaList it sends
                // comes from the same request object the upload was given.
                publishAIRequestToServer(postLocalRequest as AIPostLocalRequest)
            } catch (e: Exception) {
                afterPublishFailed(
                    postRequest = postLocalRequest,
                    publishResultEvent = PublishResultEvent(
                        type = PublishType.AI_POST,
                        process = PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_unknown_error)
                    )
                )
                makeFailedResult()
            }
        }
        return@withContext publishResult
    }

    private fun publishStart(publishType: PublishType, postRequest: PostRequest) {
        // 只响应最近一次发布请求，避免并发发帖时事件错乱
        if (recentRequest?.idempotentId != postRequest.idempotentId) return
        // START carries no tip or published item; listeners only learn that publishing began for
        // this type.
        LiveEventBus.send(PublishResultEvent(type = publishType, process = PublishProcess.PUBLISH_START), false)
    }

    private fun afterPublishSuccess(
        type: PublishType,
        postRequest: PostRequest,
        postResult: PublishResult
    ) {
        // Stored before the idempotentId gate below, so even an older, superseded request becomes
        // the review request, and its id is overwritten with the server's postId.
        recentReviewRequest = postRequest
        recentReviewRequest?.id = postResult.postId

        PostUtils.apply {
            // The published-post counter goes up only until the info dialog has been shown; for
            // example, a stored count of 2 becomes 3, and once the dialog has appeared the value
            // stays where it is.
            val count = getPublishedPostCount()
            if (!hasAlreadyShowInfoDialog()) {
                KVPreferences.put("published_post_count", count + 1)
            }
        }

        // 只响应最近一次发布请求，避免并发发帖时事件错乱
        if (postRequest.idempotentId != recentRequest?.idempotentId) return
        // Clearing it makes a later retryPublish return null, and later events carrying the same
        // idempotentId no longer pass the gate.
        SyncPublishHelper.recentRequest = null
        LiveEventBus.send(
            PublishResultEvent(
                type = type,
                process = PublishProcess.PUBLISH_SUCCESS,
                publishedItem = postResult.post
            ),
            false
        )
    }

    /**
     * recentRequest is deliberately kept, so a failed publish can be retried with the same request
     * and idempotentId.
     */
    private fun afterPublishFailed(postRequest: PostRequest, publishResultEvent: PublishResultEvent) {
        // 只响应最近一次发布请求，避免并发发帖时事件错乱
        if (postRequest.idempotentId != recentRequest?.idempotentId) return
        LiveEventBus.send(publishResultEvent, false)
    }

    /**
     * Maps a ResponseException to a failure event by comparing its code with localized error
     * strings from the API module's resources.
     */
    private fun handleResponseException(
        publishType: PublishType,
        e: ResponseException
    ): PublishResultEvent {
        // A code equal to any of the three network-error strings gets the generic network tip,
        // whatever the exception message is.
        return when (e.code()) {
            Resource.getString(R.string.error_no_network), Resource.getString(R.string.error_network_timeout), Resource.getString(
                R.string.error_network_async_timeout
            ) -> {
                PublishResultEvent(
                    type = publishType,
                    process = PublishProcess.PUBLISH_FAILED,
                    errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_network_error)
                )
            }
            else -> {
                // A code that starts with the server-failed prefix and has a non-blank message
                // shows the server's own message. With that prefix and a blank message, or with
                // any other code, the unknown-error tip is used.
                if (e.code().startsWith(Resource.getString(R.string.error_server_failed_prefix)) && e.message()
                    .isNotBlank()
                ) {
                    PublishResultEvent(
                        type = publishType,
                        process = PublishProcess.PUBLISH_FAILED,
                        errorTip = e.message()
                    )
                } else {
                    PublishResultEvent(
                        type = publishType,
                        process = PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_unknown_error)
                    )
                }
            }
        }
    }

    /**
     * Used for non-true responses and for unexpected exceptions, so those cases show the same
     * unknown-error tip for every post type.
     */
    private fun handleOtherException(type: PublishType): PublishResultEvent {
        return PublishResultEvent(
            type = type,
            process = PublishProcess.PUBLISH_FAILED,
            errorTip = Resource.getString(com.tmall.campus.community.R.string.publish_unknown_error)
        )
    }

    /**
     * Every call here passes no message, so errorTip is null and callers have to rely on the event
     * for the tip.
     */
    private fun makeFailedResult(message: String? = null): PublishResult {
        return PublishResult(
            success = "false",
            errorTip = message
        )
    }
}
