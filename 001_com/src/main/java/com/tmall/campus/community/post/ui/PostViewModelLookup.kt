/*
 * Returns the PostViewModel scoped to the owner's activity, so all callers within that activity
 * get the same instance.
 */
package com.tmall.campus.community.post.ui

import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.community.post.PostViewModel

private class PostViewModelLookup(private val owner: CommentItemView) : () -> PostViewModel {
    override fun invoke(): PostViewModel =
        ViewModelProvider(owner.activity).get(PostViewModel::class.java)
}
