/*
 * Models nested community tab configuration: each frame's planData holds the tab list, and each
 * tab carries its type, logo, top-bar styling and extra link or topic.
 */
package com.tmall.campus.community.community.bean

import androidx.annotation.Keep

@Keep
data class CommunityTabResourceCode(
    val resourceFrameList: List<ResourceFrame>?,
    val resourceId: String?
) {
    @Keep
    data class ResourceFrame(
        val planData: CommunityTabs
    )

    @Keep
    data class CommunityTabs(
        val communityTabs: List<CommunityTabInfo>?
    )

    /**
     * tabType is the only non-null field, and logoResourceId is a var, so it can be set after
     * parsing.
     */
    @Keep
    data class CommunityTabInfo(
        val tabName: String?,
        val tabKey: String?,
        val tabLogo: String?,
        val tabType: String,
        var logoResourceId: Int?,
        val whiteMode: Boolean?,
        val topUIParams: TopUiParams?,
        val extra: TabExtraInfo?
    ) {
        /**
         * backGroundResourceId is also a var, so it can be assigned after construction.
         */
        @Keep
        data class TopUiParams(
            val backGroundUrl: String?,
            var backGroundResourceId: Int?,
            val backGroundColor: String?
        )

        @Keep
        data class TabExtraInfo(
            val linkUrl: String?,
            val topicId: String?,
        )
    }
}
