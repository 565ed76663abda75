/*
 * Opens the share panel for a community post, from a coroutine that the activity launches on the
 * IO dispatcher. onSharePost looks up the ICipherShare service through DRouter and stops quietly
 * if none is found. Otherwise it builds a JSON parameter string, a post deep link and a cover type
 * taken from the first media item. It adds a PostVote only when the post has a non-blank topic id,
 * then passes everything to sharePanel. The returned Job lets the caller cancel the share.
 */
package com.tmall.campus.ui.widget.community

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.share.ICipherShare
import com.tmall.campus.route.share.PostVote
import com.tmall.campus.route.share.ShareCoverType
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PostShareHelper(
    private val activity: FragmentActivity,
    private val postInfo:PostInfo
) {
    companion object {
        const val KEY_POST_ID = "postId"
        const val SHARE_TYPE = "DZ_POST_SHARE"
        const val SHARE_SOURCE = "{\"source\":\"dz_post_share\"}"
    }

    fun onSharePost(): Job = activity.launch(Dispatchers.IO) {
        // If DRouter returns no implementation, the coroutine ends without showing anything.
        val iCipherShare = DRouter.build(ICipherShare::class.java).service ?: return@launch
        // fastjson turns this into a one-key JSON object under "postId", passed as the share
        // params string.
        val shareParams = hashMapOf(KEY_POST_ID to postInfo.id)
        val postDeepLink = "tmallcampus://post/detail?postId=${postInfo.id}"
        // When postVote or actTopicId is null, the text "null" ends up in this link. It is used
        // only inside topicVote, which is built only when actTopicId is non-blank.
        val voteDeepLink = "tmallcampus://votetopic/detail?postId=${postInfo.id}&topicId=${postInfo.postVote?.actTopicId}"
        // Only the first media item counts: VID gives VIDEO, IMG gives IMAGE, and a null or empty
        // list or any other type gives DEFAULT.
        val type = when {
            postInfo.mediaList?.getOrNull(0)?.type == CommunitySourceType.VID.type -> ShareCoverType.VIDEO.type
            postInfo.mediaList?.getOrNull(0)?.type == CommunitySourceType.IMG.type -> ShareCoverType.IMAGE.type
            else -> ShareCoverType.DEFAULT.type
        }

        //组装话题信息对象
        val topicVote = if(postInfo.postVote?.actTopicId.isNullOrBlank()) null else {
            PostVote(
                postInfo.postVote?.voteId,
                postInfo.postVote?.voteOptionId,
                postInfo.postVote?.totalVotedTimes,
                postInfo.postVote?.voteBeginTime,
                postInfo.postVote?.voteEndTime,
                postInfo.postVote?.actStageIdx,
                postInfo.postVote?.actTopicId,
                postInfo.postVote?.actType,
                voteDeepLink
            )
        }

        // The user id, nickname and avatar may be null when the post has no user, and topicVote is
        // null for posts without a topic.
        iCipherShare.sharePanel(
            activity,
            SHARE_TYPE,
            postDeepLink,
            JSON.toJSONString(shareParams),
            SHARE_SOURCE,
            type,
            postInfo.user?.id,
            postInfo.user?.campusNickName,
            postInfo.user?.avatarUrl,
            postInfo.id,
            topicVote
        )
    }
}
