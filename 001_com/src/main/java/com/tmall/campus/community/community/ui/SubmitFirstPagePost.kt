/*
 * Turns on the post adapter's state view and submits the first-page list; with no adapter it does
 * nothing.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.bean.PostInfo

private fun submitFirstPagePost(viewModel: CommunityViewModel, postList: List<PostInfo>) {
    viewModel.postAdapter?.isStateViewEnable = true
    viewModel.postAdapter?.submitList(postList)
}
