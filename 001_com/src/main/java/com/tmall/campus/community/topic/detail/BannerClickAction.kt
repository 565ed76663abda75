/*
 * Logs a click on the topic detail page banner for analytics, with the topic's arguments when a
 * topic exists. It then opens the background picture's jump address through the activity when one
 * is set.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil

private class BannerClickAction(
    private val data: TopicResourceCode,
    private val backgroundPicJumpUrl: String?,
    private val activity: VoteTopicDetailActivity
) : () -> Unit {
    override fun invoke() {
        Logger.viewClick(
            pageName = "page_topic_detail",
            viewName = BlockEnum.PAGE_WELFARECLUB_BANNER.block,
            args = data.topic?.let { UTDataUtil.getArgsData(null, it) }
        )
        // With a null jump address, only the click is logged and nothing opens.
        backgroundPicJumpUrl?.let {
            activity.navigate(activity, it)
        }
    }
}
