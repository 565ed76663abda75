/*
 * Follow-button callback that records a follow or unfollow click, chosen from the current status,
 * and then passes the id and status to the scroll view's presenter.
 */
package com.tmall.campus.community.recommend.widget

import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FollowChannal

import app.common.base.track.Tracker

class RecommendFollowListener(private val scrollView: TopScrollView): (String, String) -> Unit {
    override fun invoke(uid: String, followStatus: String) {
        when (followStatus) {
            FollowStatus.UNFOLLOW.status,
            FollowStatus.FANS_FOLLOWED.status -> Tracker.click("Page_zdz_homepage", BlockEnum.RECOMMEND_FOLLOW_BUTTON_FOLLOW.block)
            FollowStatus.ALL_FOLLOWED.status,
            FollowStatus.FOLLOWED.status -> Tracker.click("Page_zdz_homepage", BlockEnum.RECOMMEND_FOLLOW_BUTTON_UNFOLLOW.block)
            else -> {}
        }
        TopScrollView.getPresenter(scrollView)?.follow(uid, followStatus, FollowChannal.POST_RECOMMEND_FOLLOW)
    }
}
