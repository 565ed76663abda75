/*
 * Deletes the post when del is true. Otherwise it logs a confirm click with the post id and asks
 * the view model to make the post public.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum

@JvmSynthetic
internal suspend fun ProfilePostFragment.publicOrDeletePost(del: Boolean, id: Long) {
    if (del) {
        profilePostViewModel.deleteProfilePost(id)
    } else {
        Logger.viewClick(
            "Page_zdz_mine",
            BlockEnum.PERSON_HOMEPAGE_TEAMUP_CONFIRM.block,
            mapOf("postId" to id.toString())
        )
        profilePostViewModel.postPublic(id)
    }
}
