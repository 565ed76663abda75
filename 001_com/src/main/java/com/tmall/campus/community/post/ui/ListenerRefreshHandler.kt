/*
 * Each call asks the activity for a forced refresh, passing true.
 */
package com.tmall.campus.community.post.ui

internal class ListenerRefreshHandler(private val activity: PostDetailActivity) {
    suspend operator fun invoke() {
        activity.refresh(true)
    }
}
