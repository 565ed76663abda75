/*
 * Declares one suspending share-panel call, so callers need a coroutine.
 */
package com.tmall.campus.route.share

import androidx.fragment.app.FragmentActivity

interface ICipherShare {
    /**
     * Only the activity and business type are non-null; all other arguments accept null.
     */
    suspend fun sharePanel(
        activity: FragmentActivity,
        shareLinkBusinessType: String,

        jumpUrl: String?,
        businessParam: String?,
        shareSource: String?,
        coverType: String?,
        uid: String?,
        nickname: String?,
        avatar: String?,
        postId: String?,
        postVote: PostVote?
    )
}
