/*
 * Shows the community loading indicator, then calls refresh with true.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.community.showCommunityLoading

private suspend fun VoteTopicDetailActivity.refreshAfterLoginFirst() {
    showCommunityLoading()
    refresh(true)
}
