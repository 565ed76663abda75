/*
 * Applies a home header response to MainFragment. Refresh and loading indicators always stop
 * first. A null response or null data then changes nothing, and a successful response rebuilds the
 * main list. A failure shows its message as a toast. If cached data exists, the failure is logged
 * as a cache hit; otherwise an error view built from the response code is shown.
 */
package com.tmall.campus.home.main.ui

import android.graphics.Color

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.home.main.bean.HomeListItem
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.showToast

internal suspend fun handleHeaderDataChange(
    fragment: MainFragment,
    response: BaseResponse<List<HomeListItem>>?
) {
    fragment.stopRefresh()
    fragment.hideLoading()
    when {
        response == null -> return
        response.isSuccessful() -> {
            if (response.data == null) {
                return
            }
            with(fragment) {
                response.data?.let {
                    updateMainRecyclerView(it)
                }
            }
        }
        else -> {
            response.message?.showToast()
            with(fragment) {
                // When there is a cache, the cached list stays on screen instead of an error page,
                // and the failure is only logged.
                if (mainViewModel.hasCache()) {
                    Logger.hitCache(
                        pageName,
                        "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend",
                        "${response.code?.name ?: ""}${response.message}"
                    )
                } else {
                    // Without a response code, nothing beyond the toast is shown.
                    response.code?.let {
                        clTopView.setBackgroundColor(Color.WHITE)
                        showErrorView(
                            getErrorIcon(it),
                            getErrorMsg(it),
                            getErrorTip(it),
                            enableRetry(it)
                        )
                    }
                }
            }
        }
    }
}
