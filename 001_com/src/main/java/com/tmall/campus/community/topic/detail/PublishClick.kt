/*
 * Handles the publish button by logging the click, then opening the topic's configured button URL
 * or falling back to the publish choice.
 */
package com.tmall.campus.community.topic.detail

import android.net.Uri
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil

internal fun publishClick(activity: TopicDetailActivity) {
        Logger.viewClick(
            pageName = "page_topic_detail",
            viewName = BlockEnum.COMMUNITY_PUBLISH_BUTTON.block,
            args = activity.hotTopic?.let { UTDataUtil.getArgsData(null, it) }
        )
        // Both icon and jump URL must be non-blank; with only a URL set, the generic publish
        // choice is shown.
        val isConfigValid = !activity.hotTopic?.buttonIcon.isNullOrBlank() &&
                !activity.hotTopic?.buttonJumpUrl.isNullOrBlank()
        if (isConfigValid) {
            activity.navigator?.openPage(activity, Uri.parse(activity.hotTopic?.buttonJumpUrl!!))
        } else {
            activity.showPublishChoice(activity)
        }
    }
