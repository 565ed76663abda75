/*
 * A trailing load-state footer that uses its own layout and shows a string resource as its
 * no-more-data text.
 */
package com.tmall.campus.community.portrait.ui

import com.tmall.campus.community.R
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.tmall.campus.ui.util.Resource

class AIListTrailingLoadStateAdapter : CustomTrailingLoadStateAdapter() {

    override var noMoreDataText: String = Resource.getString(R.string.reserve_90_days_ai_photo)

    override fun getLayoutId() = R.layout.ai_list_trailing_load_more
}
