/*
 * First load: flag refreshing, reset the view model, then refresh.
 */
package com.tmall.campus.community.topic.detail

suspend fun TopicDetailPostFragment.refreshOnInit() {
    viewModel.isRefreshing = true
    viewModel.reset()
    refresh(true)
}
