/*
 * Suspending activity extension that hands login entirely to UserCenter.startLogin.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.user.UserCenter

private suspend fun VoteTopicDetailActivity.startUserLogin() {
    UserCenter.startLogin()
}
