/*
 * Opens a comment input dialog for a post or for a reply to an existing comment, and submits what
 * the user enters once the dialog is dismissed. Each dialog is shown only after
 * PostDetailUtils.verifyAllProcess completes its checks. On dismissal, commentOn sends the text to
 * the server, uploading any voice recording first. When the server returns a comment id, it
 * broadcasts a CommentAddEvent on LiveEventBus; the constructor's onSuccess callback then receives
 * the post id.
 */
package com.tmall.campus.community.post.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.EditText
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.post.AudioUtil
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.common.community.InputCommentDialog
import com.tmall.common.community.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * onSuccess is called with the post id after any server result, even one without a comment id, but
 * not when the audio upload fails.
 */
class CommentHelper(
    private val activity: FragmentActivity,
    private val onSuccess: ((String) -> Unit)? = null
) {

    @SuppressLint("ClickableViewAccessibility")
    fun handleInputClick(
        etComment: EditText,
        postId: String? = null,
        comment: PostInfo.Comment? = null
    ) {
        // Only an ACTION_DOWN with a non-empty postId is consumed, which opens the dialog instead
        // of focusing the field. Every other touch returns false, so the EditText handles it
        // normally.
        etComment.setOnTouchListener { _, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN && !postId.isNullOrEmpty()) {
                // A null comment starts a top-level comment on the post; otherwise the touch
                // starts a reply to that comment.
                when (comment) {
                    null -> commentPost(postId)
                    else -> commentReply(postId, comment)
                }
                return@setOnTouchListener true
            }
            false
        }
    }

    /**
     * 发表评论
     *
     * **注意** 打开评论输入框前，默认情况下需要执行所有授权确认流程
     */
    fun commentPost(postId: String) {
        activity.launch(Dispatchers.Main) {
            PostDetailUtils.verifyAllProcess(activity) {
                val dialog = InputCommentDialog.newInstance(postId)
                dialog.setOnDismissListener { content, voiceFilePath ->
                    commentOn(postId, content, null, null, voiceFilePath)
                }
                dialog.show(activity.supportFragmentManager, null)
            }
        }
    }

    /**
     * 回复评论
     *
     * **注意** 打开评论输入框前，默认情况下需要执行所有授权确认流程
     */
    fun commentReply(postId: String?, comment: PostInfo.Comment?) =
        commentReply(
            CommentReplyInfo(
                postId,
                comment?.id,
                comment?.parentId,
                campusNickName = comment?.user?.campusNickName,
            )
        )

    fun commentReply(comment: CommentReplyInfo?) {
        activity.launch(Dispatchers.Main) {
            PostDetailUtils.verifyAllProcess(activity) {
                if (comment != null) {
                    // No dialog opens if the reply info, its postId or its commentId is null.
                    val postId = comment.postId ?: return@verifyAllProcess
                    val commentId = comment.commentId ?: return@verifyAllProcess
                    // A parentId that parses to a nonzero number is kept; otherwise the replied
                    // comment becomes the parent. For example, parentId "7" with commentId "42"
                    // gives parent 7 and ref 42, while parentId "0" or null with commentId "42"
                    // gives parent 42 and ref 42.
                    val parentId = ((comment.parentId?.toLongOrNull() ?: 0) != 0L).let {
                        when {
                            it -> comment.parentId?.toLongOrNull()
                            else -> commentId.toLongOrNull()
                        }
                    }
                    val refCommentId = commentId.toLongOrNull()
                    // The dialog is created with the comment id and the replied user's nickname,
                    // so the reply box is tied to that comment.
                    val dialog = InputCommentDialog.newInstance(commentId, comment.campusNickName)
                    dialog.setOnDismissListener { content, voiceFilePath ->
                        commentOn(postId, content, parentId, refCommentId, voiceFilePath)
                    }
                    dialog.show(activity.supportFragmentManager, null)
                }
            }
        }
    }

    fun commentOn(
        postId: String, content: String, parentId: Long?, refCommentId: Long?,
        voiceFilePath: String? = null
    ) {
        activity.launch(Dispatchers.Main) {
            // Missing ids become 0, which is what commentPost sends for a top-level comment.
            val parentID = parentId ?: 0
            val refID = refCommentId ?: 0

            // A blank or missing voice path sends a text-only comment with no media payload.
            if (voiceFilePath.isNullOrBlank()) {
                PostDetailUtils.commentOnPostToServer(postId, content, parentID, refID) { result ->
                    val commentId = result.commentId
                    if (commentId != null) {
                        // The event goes out only when the server returned a comment id; refID is
                        // sent as text, so a top-level comment carries "0".
                        LiveEventBus.send(
                            CommentAddEvent(
                                result.parentCommentId, refID.toString(),
                                result.refUser, commentId,
                                content = content
                            ),
                            false
                        )
                    }
                    onSuccess?.invoke(postId)
                }
            } else {
                // The upload suspends this coroutine on the IO dispatcher; the server call resumes
                // on Main afterwards.
                val item = uploadAudioFile(voiceFilePath)
                // A null item means the upload or the audio metadata failed. The user then sees a
                // toast, and neither the server call nor onSuccess happens.
                if (item != null) {
                    PostDetailUtils.commentOnPostToServer(
                        postId, content, parentID, refID,
                        CommunitySourceType.AUD.type, JSON.toJSONString(listOf(item))
                    ) { result ->
                        val commentId = result.commentId
                        if (commentId != null) {
                            LiveEventBus.send(
                                CommentAddEvent(
                                    result.parentCommentId, refID.toString(),
                                    result.refUser, commentId, content,
                                    audioMediaInfo = PostInfo.AudioMediaInfo(
                                        audioKey = item.audioKey,
                                        audioUrl = voiceFilePath,
                                        type = item.type,
                                        audioInfo = item.audioInfo?.let {
                                            // The event's audioUrl is the local recording path,
                                            // paired with the uploaded object key and the parsed
                                            // duration, format and bitrate.
                                            PostInfo.AudioInfo(it.duration, it.format, it.bitrate)
                                        }
                                    )
                                ),
                                false
                            )
                        }
                        onSuccess?.invoke(postId)
                    }
                } else {
                    // 上传失败
                    ToastUtils.showToast(Resource.getString(R.string.audio_upload_failed))
                }
            }

        }
    }

    /**
     * Returns null when the upload gives no object key or AudioUtil cannot read the file's info.
     * The upload runs before the info is read, so it still happens when the info is missing.
     */
    private suspend fun uploadAudioFile(audioFilePath: String) =
        withContext(Dispatchers.IO) {
            val storeResult = FileUploader.upload(
                uploadFilePath = audioFilePath, isCompression = false, needCheckSize = false
            )
            val info = AudioUtil.getAudioInfo(audioFilePath)
            if (storeResult?.objectKey.isNullOrBlank() || info == null) {
                null
            } else {
                CustomPostLocalRequest.AudioMediaItem(
                    storeResult?.objectKey!!, CommunitySourceType.AUD.type, info
                )
            }
        }

    @Keep
    data class CommentReplyInfo(
        val postId: String?,
        val commentId: String?,
        val parentId: String?,
        val campusNickName: String?,
    )

}
