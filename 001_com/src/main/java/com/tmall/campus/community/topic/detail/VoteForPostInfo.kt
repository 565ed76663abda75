/*
 * Passes the post, vote and option ids to shareViewModel.voteForPost; a null info sends three
 * nulls.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.ui.bean.PostInfo

private suspend fun VoteTopicDetailActivity.voteForPostInfo(info: PostInfo?) {
    shareViewModel.voteForPost(
        info?.id,
        info?.postVote?.voteId,
        info?.postVote?.voteOptionId
    )
}
