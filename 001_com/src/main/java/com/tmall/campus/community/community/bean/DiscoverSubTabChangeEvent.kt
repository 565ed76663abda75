/*
 * Event object carrying one CommunityTabInfo for a discover sub-tab change.
 */
package com.tmall.campus.community.community.bean

data class DiscoverSubTabChangeEvent(
    val tabInfo: CommunityTabResourceCode.CommunityTabInfo
)
