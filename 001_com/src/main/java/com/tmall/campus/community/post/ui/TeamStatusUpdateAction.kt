package com.tmall.campus.community.post.ui

/** Marks the post as public and refreshes its module. */
internal class TeamStatusUpdateAction(private val activity: PostDetailActivity) : () -> Unit {
    override fun invoke() {
        // "1" is written directly, and the adapter is then given the changed post.
        activity.postInfo?.teamStatus = "1"
        activity.postModuleAdapter.item = activity.postInfo
    }
}
