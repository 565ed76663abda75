package com.tmall.campus.community.post.ui

import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.DeletePostEvent
import com.tmall.campus.utils.ToastUtils

/** Announces the deletion of the post, confirms it and closes the page. */
internal class DeletePostAction(private val activity: PostDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.postId?.let {
            // The deletion event is sent only when a post id exists, but the toast and finish
            // always run.
            LiveEventBus.send(DeletePostEvent(it), false)
        }
        ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.delete_success))
        activity.finish()
    }
}
