/*
 * Same steps as refreshAfterLoginFirst: loading indicator, then refresh(true).
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.community.showCommunityLoading

private suspend fun VoteTopicDetailActivity.refreshAfterLoginSecond() {
    showCommunityLoading()
    refresh(true)
}
