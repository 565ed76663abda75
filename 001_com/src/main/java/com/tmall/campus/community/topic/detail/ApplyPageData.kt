/*
 * Applies a topic-detail response to the activity, hiding the loading indicator first in every
 * case. Success with data updates the UI; failure toasts the message and may replace the page with
 * a retryable error view keyed by the error code.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.ui.gone
import com.tmall.campus.utils.ToastUtils

internal fun applyPageData(activity: TopicDetailActivity, response: BaseResponse<TopicResourceCode>?) {
        activity.hideLoading()
        if (response == null) return
        if (response.isSuccessful) {
            val data = response.data ?: return
            activity.updateUI(data)
        } else {
            response.message?.let(ToastUtils::showToast)
            // The error view only appears when nothing else is on screen. A failed refresh, a
            // later page or a cached topic keeps the content and just toasts.
            if (activity.viewModel.isFirstPage() && !activity.viewModel.isRefreshing &&
                !activity.viewModel.hasCache(activity.topicId)
            ) {
                response.code?.also { code ->
                    activity.ivPublish.gone()
                    activity.showErrorView(
                        iconRes = code.getErrorIcon(),
                        title = code.getErrorMsg(),
                        subtitle = code.getErrorTip(),
                        showRetry = true,
                    )
                }
            }
        }
    }
