package com.tmall.campus.community.post.ui

import com.didi.drouter.api.DRouter
import com.tmall.campus.community.post.adapter.PostModuleAdapter

/** Opens the profile page of the user with the given id. */
internal class OpenUserProfileAction(private val adapter: PostModuleAdapter) : (String) -> Unit {
    override fun invoke(id: String) {
        // The id is passed under the "uid" extra, and the adapter's context is what starts the
        // route.
        DRouter.build("/user/profile").putExtra("uid", id).start(adapter.context)
    }
}
