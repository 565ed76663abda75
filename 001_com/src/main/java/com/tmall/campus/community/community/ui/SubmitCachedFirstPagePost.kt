/*
 * Turns on the adapter's state view, then submits the cached posts; a null adapter makes both
 * steps no-ops.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.bean.PostInfo

private fun submitCachedFirstPagePost(
    viewModel: CommunityViewModel,
    cachedPost: List<PostInfo>
) {
    viewModel.postAdapter?.isStateViewEnable = true
    viewModel.postAdapter?.submitList(cachedPost)
}
