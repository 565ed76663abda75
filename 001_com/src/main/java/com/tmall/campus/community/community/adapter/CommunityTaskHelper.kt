package com.tmall.campus.community.community.adapter

/**
 * Shared state holding which tab carries the browse task, read when tab fragments are created.
 */
object CommunityTaskHelper {

    var targetIndex = -1

    var browseTaskId: String? = null
    var browseTaskTime: Int? = null

    /** A tab-select event that arrived before the tabs existed; handled once they do. */
    var pendingTabSelectEvent: com.tmall.campus.community.community.bean.CommunityTabSelectEvent? = null

    /**
     * targetIndex is left as it is, so the target page still matches but gets null task values.
     */
    fun clearTask() {
        browseTaskId = null
        browseTaskTime = null
    }
}
