/*
 * Publishes community posts in the background and reports progress and outcome as
 * PublishResultEvent messages on LiveEventBus. publishPost is the entry point: it stores the
 * request as the one in flight, then dispatches by PublishType to the custom, system or AI flow.
 * Custom and AI posts first upload attached files through PublishHelper, then call
 * CommunityApiService on the IO dispatcher. Start and failure events, and the success event, are
 * sent only while the request's idempotentId still matches recentRequest. recentRequest is cleared
 * only on success, so retryPublish can resend a request that failed.
 */
package com.tmall.campus.community.publish

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.community.post.bean.AIPostLocalRequest
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.community.post.bean.CustomPostRequest
import com.tmall.campus.community.post.bean.PostRequest
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResult
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.bean.SystemPostRequest
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.removeLineBreakAndSpace
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AsyncPublishHelper {
    /**
     * Created on first use, so APICenter is not asked for the service until the first publish
     * reaches the network.
     */
    private val communityApiService by lazy {
        APICenter.get().create(CommunityApiService::class.java)
    }

    /**
     * 记录当前正在发布的请求
     */
    @Volatile
    private var recentRequest: PostRequest? = null

    /**
     * 记录最近一篇已经发布成功的请求
     */
    @Volatile
    var recentReviewRequest: PostRequest? = null

    /**
     * Kept public and constant; nothing in this object reads it.
     */
    const val TAG = "AsyncPublishHelper"

    /**
     * Returns at once. The work runs in a GlobalScope coroutine, so it is not tied to any screen's
     * lifecycle and keeps going after the caller is gone.
     */
    fun publishPost(type: PublishType, postRequest: PostRequest) {
        GlobalScope.launch(Dispatchers.Main) {
            // Set before dispatch so that publishStart, afterPublishSuccess and afterPublishFailed
            // see this request as current. Calling again replaces it, and events from a request
            // still running for the old one are then dropped.
            recentRequest = postRequest
            // SECOND_HAND_TRADE shares the custom-post flow. Types not listed do nothing beyond
            // replacing recentRequest.
            when (type) {
                PublishType.CUSTOM_POST, PublishType.SECOND_HAND_TRADE -> {
                    publishCustomPost(postRequest)
                }
                PublishType.SYSTEM_POST -> {
                    publishSystemPost(postRequest)
                }
                PublishType.AI_POST -> {
                    publishAIPost(postRequest)
                }
                else -> {
                }
            }
        }
    }

    /**
     * After a success recentRequest is null, so this returns without doing anything. After a
     * failure it still holds the failed request, which is sent again through publishPost.
     */
    fun retryPublish() {
        if (recentRequest == null) {
            return
        }
        val postRequest = recentRequest
        var type: PublishType? = null
        // The type is worked out from the request's runtime class. A request matching none of the
        // three classes gives null, and nothing is sent.
        type = when (postRequest) {
            is CustomPostLocalRequest -> {
                PublishType.CUSTOM_POST
            }
            is SystemPostRequest -> {
                PublishType.SYSTEM_POST
            }
            is AIPostLocalRequest -> {
                PublishType.AI_POST
            }
            else ->{
                null
            }
        }
        type?.apply {
            recentRequest?.let { publishPost(type, it) }
        }
    }

    /**
     * Only recentReviewRequest is reset. An in-flight request in recentRequest is left alone.
     */
    fun clearReviewPost() {
        recentReviewRequest = null
    }

    /**
     * Requests of any other class are ignored silently, and no start or failure event is sent for
     * them.
     */
    suspend fun publishCustomPost(postRequest: PostRequest) {
        if (postRequest !is CustomPostLocalRequest) {
            return
        }
        // Logs the whole request as a fastjson string before any network work starts.
        PublishLogger.reportStart("async", "custom_post", JSON.toJSONString(postRequest))
        val publishType = PublishType.CUSTOM_POST
        publishStart(publishType, postRequest)

        // 发布自定义帖时，先判断文件的情况
        if (!postRequest.mediaFiles.isNullOrEmpty() || !postRequest.paidFileZipPath.isNullOrBlank() || postRequest.audioFile != null) {
            handleFilesAndPublish(postRequest, publishType)
            return
        }
        // 如果没有文件需要上传，直接发布
        publishCustomRequestToServer(postRequest)
    }

    /**
     * Returns silently if the request class does not match the type, so no failure event is sent
     * in that case.
     */
    suspend fun handleFilesAndPublish(postLocalRequest: PostRequest, publishType: PublishType) {
        if (publishType == PublishType.CUSTOM_POST && postLocalRequest !is CustomPostLocalRequest) {
            return
        }
        if (publishType == PublishType.AI_POST && postLocalRequest !is AIPostLocalRequest) {
            return
        }
        var mediaFileUploaded = false
        var paidContentFileUploaded = false

        // The uploads run one after another. If media upload throws, the paid-content upload is
        // never tried.
        if (publishType == PublishType.CUSTOM_POST) {
            // 自定义帖先处理分享内容
            try {
                // A thrown exception and a false result both end as a failure event with the
                // generic tip, but the two are caught in different places.
                mediaFileUploaded = PublishHelper.uploadMediaFile(postLocalRequest as CustomPostLocalRequest)
            } catch (e: Exception) {
                afterPublishFailed(
                    postLocalRequest,
                    PublishResultEvent(
                        PublishType.CUSTOM_POST,
                        PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(R.string.publish_unknown_error)
                    )
                )
                return
            }
            try {
                // 上传付费内容文件
                paidContentFileUploaded = PublishHelper.uploadPaidContentFile(postLocalRequest)
            } catch (e: Exception) {
                afterPublishFailed(
                    postLocalRequest,
                    PublishResultEvent(
                        PublishType.CUSTOM_POST,
                        PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(R.string.publish_unknown_error)
                    )
                )
                return
            }

            // 收集到所有上传的结果
            try {

                // Both flags must be true before publishing. For example, media true and paid
                // false sends a failure event, and the server is not called.
                if (mediaFileUploaded && paidContentFileUploaded) {
                    // 两个文件都上传完成，开始发布
                    publishCustomRequestToServer(postLocalRequest)
                } else {
                    // 上传失败
                    if (!paidContentFileUploaded) {
                        // 对于付费文件特殊处理...
                        postLocalRequest.paidFileZipPath = postLocalRequest.paidFileZipPath
                    }
                    // The generic unknown-error tip is sent whichever upload returned false.
                    afterPublishFailed(
                        postLocalRequest,
                        PublishResultEvent(
                            PublishType.CUSTOM_POST,
                            PublishProcess.PUBLISH_FAILED,
                            errorTip = Resource.getString(R.string.publish_unknown_error)
                        )
                    )
                }
            } catch (e: Exception) {
                afterPublishFailed(
                    postLocalRequest,
                    PublishResultEvent(
                        PublishType.CUSTOM_POST,
                        PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(R.string.publish_unknown_error)
                    )
                )
            }
        } else {
            // 如果只需要上传普通的文件
            try {
                // AI posts upload only media. A false result or an exception gives an AI_POST
                // failure event with the generic tip.
                val mediaFileUploaded =
                    PublishHelper.uploadMediaFile(postLocalRequest as AIPostLocalRequest)
                if (mediaFileUploaded) {
                    // 文件都上传完成，开始发布
                    publishAIRequestToServer(postLocalRequest)
                } else {
                    afterPublishFailed(
                        postLocalRequest,
                        PublishResultEvent(
                            PublishType.AI_POST,
                            PublishProcess.PUBLISH_FAILED,
                            errorTip = Resource.getString(R.string.publish_unknown_error)
                        )
                    )
                }
            } catch (e: Exception) {
                afterPublishFailed(
                    postLocalRequest,
                    PublishResultEvent(
                        PublishType.AI_POST,
                        PublishProcess.PUBLISH_FAILED,
                        errorTip = Resource.getString(R.string.publish_unknown_error)
                    )
                )
            }
        }
    }

    /**
     * Sends the server request carried inside the local request. The paid content, media list and
     * audio item travel as JSON strings built with fastjson.
     */
    private suspend fun publishCustomRequestToServer(postLocalRequest: CustomPostLocalRequest) {
        val postRequest = postLocalRequest.customPostRequest
        // The blocking Retrofit-style execute() call is moved onto the IO dispatcher. Events are
        // therefore sent from an IO thread.
        withContext(Dispatchers.IO) {
            try {
                val publishCustomPost = communityApiService.publishCustomPost(
                    postRequest.bizType, postRequest.category,
                    postRequest.subCategory,
                    postRequest.threeLevelClassification,
                    postRequest.title, postRequest.content, postRequest.ossKeys,
                    postRequest.campusAreaId, postRequest.topicTags,
                    postRequest.sameCampusVisible, postRequest.idempotentId,
                    postRequest.vote, postRequest.linkTags, postRequest.aiPhotoStyleId,
                    postRequest.extra,JSON.toJSONString(postLocalRequest.paidContent),
                    JSON.toJSONString(postLocalRequest.mediaList),
                    JSON.toJSONString(postLocalRequest.audioMediaItem),
                    postRequest.isVoicePost
                )
                // A null call or a null body both count as failure, with the generic tip.
                val publishResult = publishCustomPost?.execute()?.body()
                if (publishResult != null) {
                    // toBooleanStrictOrNull accepts only the exact strings "true" and "false". So
                    // a success value of "True", "1" or null is handled as a failure.
                    if (publishResult.success?.toBooleanStrictOrNull() == true) {
                        afterPublishSuccess(
                            PublishType.CUSTOM_POST, postLocalRequest,
                            publishResult
                        )
                    } else {
                        afterPublishFailed(postLocalRequest, handleOtherException(PublishType.CUSTOM_POST))
                    }
                } else {
                    afterPublishFailed(postLocalRequest, handleOtherException(PublishType.CUSTOM_POST))
                }
            } catch (e: ResponseException) {
                // ResponseException is caught before the general Exception so that network and
                // server errors can get their own tips.
                afterPublishFailed(postLocalRequest, handleResponseException(PublishType.CUSTOM_POST, e))
            } catch (e: Exception) {
                afterPublishFailed(postLocalRequest, handleOtherException(PublishType.CUSTOM_POST))
            }
        }
    }

    /**
     * Unlike the custom and AI flows, there is no start log and no file upload step. The template
     * request goes straight to the server.
     */
    suspend fun publishSystemPost(postRequest: PostRequest) {
        if (postRequest !is SystemPostRequest) {
            return
        }
        // Sends a start event only if this request is still the one stored in recentRequest.
        publishStart(PublishType.SYSTEM_POST, postRequest)
        withContext(Dispatchers.IO) {
            try {
                val publishSystemPost = communityApiService.publishSystemPost(
                    postRequest.bizType, postRequest.templateId, postRequest.campusAreaId,
                    postRequest.sameSchoolVisible, postRequest.idempotentId, postRequest.extra
                )

                // The result is handled the same way as for custom posts: only a non-null body
                // whose success field is exactly "true" counts as success.
                val publishResult = publishSystemPost?.execute()?.body()
                if (publishResult != null) {
                    if (publishResult.success?.toBooleanStrictOrNull() == true) {
                        afterPublishSuccess(
                            PublishType.SYSTEM_POST, postRequest,
                            publishResult
                        )
                    } else {
                        afterPublishFailed(postRequest, handleOtherException(PublishType.SYSTEM_POST))
                    }
                } else {
                    afterPublishFailed(postRequest, handleOtherException(PublishType.SYSTEM_POST))
                }
            } catch (e: ResponseException) {
                afterPublishFailed(postRequest, handleResponseException(PublishType.SYSTEM_POST, e))
            } catch (e: Exception) {
                afterPublishFailed(postRequest, handleOtherException(PublishType.SYSTEM_POST))
            }
        }
    }

    /**
     * Requests that are not AIPostLocalRequest are ignored without any event.
     */
    suspend fun publishAIPost(postRequest: PostRequest) {
        if (postRequest !is AIPostLocalRequest) {
            return
        }
        PublishLogger.reportStart("async", "ai_post", JSON.toJSONString(postRequest))
        val publishType = PublishType.AI_POST
        publishStart(publishType, postRequest)

        // A null or empty media list skips uploading, and the post is sent at once.
        if (postRequest.mediaFiles != null && postRequest.mediaFiles!!.isNotEmpty()) {
            // 发布时，先判断文件的情况
            handleFilesAndPublish(postRequest, publishType)
            return
        }
        // 如果没有文件需要上传，直接发布
        publishAIRequestToServer(postRequest)
    }

    /**
     * 发布AI帖到服务端
     */
    private suspend fun publishAIRequestToServer(postLocalRequest: AIPostLocalRequest) {
        // Only mediaList is serialized to JSON. The other fields come straight from the nested AI
        // request.
        val postRequest = postLocalRequest.aiPostRequest
        withContext(Dispatchers.IO) {
            try {
                val publishAIPost = communityApiService.publishAIPost(
                    postRequest.bizType, postRequest.category,
                    postRequest.subCategory,
                    postRequest.aiKeywords,
                    postRequest.aiCategory,
                    postRequest.title, postRequest.content, postRequest.ossKeys,
                    postRequest.campusAreaId, postRequest.topicTags,
                    postRequest.sameCampusVisible, postRequest.idempotentId,
                    postRequest.extra,
                    JSON.toJSONString(postLocalRequest.mediaList),
                )
                val publishResult = publishAIPost?.execute()?.body()
                if (publishResult != null) {
                    if (publishResult.success?.toBooleanStrictOrNull() == true) {
                        afterPublishSuccess(
                            PublishType.AI_POST, postLocalRequest,
                            publishResult
                        )
                    } else {
                        afterPublishFailed(postLocalRequest, handleOtherException(PublishType.AI_POST))
                    }
                } else {
                    afterPublishFailed(postLocalRequest, handleOtherException(PublishType.AI_POST))
                }
            } catch (e: ResponseException) {
                afterPublishFailed(postLocalRequest, handleResponseException(PublishType.AI_POST, e))
            } catch (e: Exception) {
                afterPublishFailed(postLocalRequest, handleOtherException(PublishType.AI_POST))
            }
        }
    }

    /**
     * The idempotentId check guards against a request that has been replaced by a newer
     * publishPost call. If both ids are null they still compare equal, so the event is sent.
     */
    private fun publishStart(publishType: PublishType, postRequest: PostRequest) {
        if (recentRequest?.idempotentId != postRequest.idempotentId) {
            return
        }
        LiveEventBus.send(
            PublishResultEvent(publishType, PublishProcess.PUBLISH_START),
            false
        )
    }

    /**
     * Gives the review request the server's postId and updates the local count. Both happen even
     * if the request is no longer current. Only the success event is gated.
     */
    private fun afterPublishSuccess(
        publishType: PublishType,
        postRequest: PostRequest,
        postResult: PublishResult
    ) {
        // Keeps the same request object and sets its id from the result, so whoever holds this
        // reference sees the server's post id.
        recentReviewRequest = postRequest
        recentReviewRequest?.id = postResult.postId

        // 更新本地保存的发帖成功次数
        val publishCount = PostUtils.getPublishedPostCount()
        // The stored count grows only until the info dialog has been shown. For example, a stored
        // count of 2 becomes 3, and once the dialog has been shown the count stays where it is.
        if (!PostUtils.hasAlreadyShowInfoDialog()) {
            KVPreferences.put("published_post_count", publishCount + 1)
        }

        // A success for a request that has been replaced updates state but sends no event, so
        // subscribers hear only about the current request.
        if (postRequest.idempotentId != recentRequest?.idempotentId) {
            return
        }
        // Clearing here is what turns a later retryPublish into a no-op.
        recentRequest = null
        LiveEventBus.send(
            PublishResultEvent(publishType, PublishProcess.PUBLISH_SUCCESS, postResult.post),
            false
        )
    }

    /**
     * Leaves recentRequest in place, so retryPublish can send the same request again later.
     */
    private fun afterPublishFailed(postRequest: PostRequest, publishResultEvent: PublishResultEvent) {
        if (postRequest.idempotentId != recentRequest?.idempotentId) {
            return
        }
        LiveEventBus.send(publishResultEvent, false)
    }

    /**
     * 处理 网络异常、服务端异常信息、其他异常
     */
    private fun handleResponseException(publishType: PublishType, e: ResponseException): PublishResultEvent {
        // Checks run in order and the first match wins. Network-type codes come first, then server
        // codes with a message, then a generic fallback.
        val event = when {
            // e.code() is compared with localized strings from the apicenter resources, so these
            // codes are matched as exact text.
            e.code() == Resource.getString(com.tmall.campus.apicenter.R.string.error_no_network) ||
                    e.code() == Resource.getString(com.tmall.campus.apicenter.R.string.error_network_timeout) ||
                    e.code() == Resource.getString(com.tmall.campus.apicenter.R.string.error_network_async_timeout) -> {
                PublishResultEvent(
                    publishType,
                    PublishProcess.PUBLISH_FAILED,
                    errorTip = Resource.getString(R.string.publish_network_error)
                )
            }
            // A code with the server prefix but a blank message falls through to the unknown-error
            // tip. A code with a non-blank message shows the server's text to the user as it is.
            e.code().startsWith(Resource.getString(com.tmall.campus.apicenter.R.string.error_server_failed_prefix)) &&
                    e.message().isNotBlank() -> {
                PublishResultEvent(
                    publishType,
                    PublishProcess.PUBLISH_FAILED,
                    errorTip = e.message()
                )
            }
            else -> {
                // 其他情况
                PublishResultEvent(
                    publishType,
                    PublishProcess.PUBLISH_FAILED,
                    errorTip = Resource.getString(R.string.publish_unknown_error)
                )
            }
        }
        return event
    }

    /**
     * 处理 其他异常
     */
    private fun handleOtherException(publishType: PublishType): PublishResultEvent {
        // Always gives the same failure event with the unknown-error tip. The cause is not passed
        // in, so it is lost.
        return PublishResultEvent(
            publishType,
            PublishProcess.PUBLISH_FAILED,
            errorTip = Resource.getString(R.string.publish_unknown_error)
        )
    }

    /**
     * 发布学生认证信息
     * @param content 发布文案
     */
    fun publishStudentAuthInfo(content: String, imgPath: String) {
        // Arguments are positional, in the order of CustomPostRequest's constructor. The content
        // goes through removeLineBreakAndSpace, and the campus id becomes null when it is missing
        // or not a valid Long.
        val params = CustomPostRequest(
            1,
            9L,
            null,
            null,
            null,
            content.removeLineBreakAndSpace(),
            null,
            SchoolUtils.getCampusId()?.toLongOrNull(),
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null
        )
        val postRequest = CustomPostLocalRequest(params, null, null)
        // With one image attached, publishCustomPost takes the upload path before it publishes.
        postRequest.mediaFiles = listOf(
            MediaFile(
                imgPath,
                "image"
            )
        )
        // Goes through the normal async flow, so the result arrives as a PublishResultEvent, and a
        // failure can be retried with retryPublish.
        publishPost(PublishType.CUSTOM_POST, postRequest)
    }
}
