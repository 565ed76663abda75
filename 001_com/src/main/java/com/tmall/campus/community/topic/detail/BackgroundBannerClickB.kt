/*
 * Background-picture click action, invoked as a plain no-argument function.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil

/** 背景图跳转点击事件 */
internal class BackgroundBannerClickB(private val data: TopicResourceCode, private val backgroundPicJumpUrl: String?, private val activity: TopicDetailActivity) : () -> Unit {
    override fun invoke() {
        // Logging happens before navigation; without a topic the click is logged with null args.
        Logger.viewClick(
            pageName = "page_topic_detail",
            viewName = BlockEnum.PAGE_WELFARECLUB_BANNER.block,
            args = data.topic?.let { UTDataUtil.getArgsData(null, it) }
        )
        // When no jump URL is set, the click is only logged.
        backgroundPicJumpUrl?.also { activity.navigate(activity, it) }
    }
}
