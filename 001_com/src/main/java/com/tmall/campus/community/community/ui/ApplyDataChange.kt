/*
 * Handles a find-partner resource response for the post fragment. The refresh indicator is always
 * stopped first, and a successful response needs nothing more. A failure shows its message as a
 * toast, and also shows an error view unless posts are cached for the tab.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.utils.ToastUtils

internal fun applyDataChange(
    fragment: LBSPostFragment,
    response: BaseResponse<FindPartnerResourceCode>?
) {
    fragment.stopRefresh()
    if (response == null) {
        return
    }
    if (!response.isSuccessful()) {
        response.message?.let { msg ->
            ToastUtils.showToast(msg)
        }
        // 有缓存数据，接口错误不展示错误页面，只给 toast 提示
        if (fragment.viewModel.hasPostCache(fragment.locationInfo?.tabType)) {
            return
        }
        // A failure with a null code shows only the toast.
        response.code?.let { code ->
            fragment.showErrorView(
                code.getErrorIcon(),
                code.getErrorMsg(),
                code.getErrorTip(),
                code.enableRetry()
            )
        }
    }
}
