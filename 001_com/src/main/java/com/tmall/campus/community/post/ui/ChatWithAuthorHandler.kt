package com.tmall.campus.community.post.ui

import com.tmall.campus.community.PostDetailUtils

/** Starts a chat with the author of the current post. */
internal class ChatWithAuthorHandler(private val activity: PostDetailActivity) {
    suspend operator fun invoke() {
        // Without a post author id, no chat is started.
        val id = activity.postInfo?.user?.id
        if (id != null) {
            PostDetailUtils.doChat(activity, id, activity.postInfo)
        }
    }
}
