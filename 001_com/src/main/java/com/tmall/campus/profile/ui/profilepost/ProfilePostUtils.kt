/*
 * Passes the user homepage's login/verification and post-detail calls straight to PostDetailUtils,
 * and adds one step for voice comments. commentOnPostToServer uploads the recorded file and reads
 * its audio info off the main thread, then sends the comment with that audio as its only media
 * item. If either part is missing, it shows a toast and stops.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.post.AudioUtil
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.ui.bean.CommentOnResult
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils
import com.tmall.common.community.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The user homepage's post helpers: login/verification, post detail and commenting (text, or a
 * voice comment uploaded first) go the way the community's post pages go.
 */
object ProfilePostUtils {

    suspend fun verifyAllProcess(activity: FragmentActivity, isExecuteAfterLogin: Boolean = false, action: (() -> Unit)? = null) =
        PostDetailUtils.verifyAllProcess(activity, isExecuteAfterLogin, action)

    fun goPostDetail(context: Context, postId: String?, preload: String?, data: PostInfo?) =
        PostDetailUtils.goPostDetail(context, postId, preload, data)

    /** A comment on the post itself; with a voice file the audio is uploaded and sent as its media. */
    suspend fun commentOnPostToServer(postId: String, content: String, voiceFilePath: String?, listener: (CommentOnResult) -> Unit) {
        if (voiceFilePath.isNullOrBlank()) {
            // Without a voice file, the comment goes out as plain text.
            PostDetailUtils.commentOnPostToServer(postId, content, listener = listener)
            return
        }
        val item = withContext(Dispatchers.IO) {
            // The file is uploaded with compression and the size check turned off.
            val stored = FileUploader.upload(uploadFilePath = voiceFilePath, isCompression = false, needCheckSize = false)
            val info = AudioUtil.getAudioInfo(voiceFilePath)
            val key = stored?.objectKey
            // Both a non-blank object key and the audio info are required; if either is missing,
            // the result is null.
            if (key.isNullOrBlank() || info == null) null else CustomPostLocalRequest.AudioMediaItem(key, CommunitySourceType.AUD.type, info)
        }
        if (item == null) {
            ToastUtils.showToast(Resource.getString(R.string.audio_upload_failed))
            // On failure only a toast is shown; the listener is not called.
            return
        }
        // The media list is a JSON array holding the single audio item, sent with the AUD media
        // type.
        PostDetailUtils.commentOnPostToServer(
            postId, content, mediaType = CommunitySourceType.AUD.type, mediaListStr = JSON.toJSONString(listOf(item)), listener = listener
        )
    }
}
