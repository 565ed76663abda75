/*
 * Shows the activity's loading indicator, then has its view model load hot topics.
 */
package com.tmall.campus.community.topic

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.refreshHotTopics(activity: HotTopicActivity) {
    activity.showLoading()
    val viewModel = HotTopicActivity.getViewModel(activity)
    viewModel.loadHotTopics()
}
