package com.tmall.campus.community.post.ui

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.portrait.bean.InspirationResource

/**
 * Shows an inspiration response in the fragment: the server data when the call succeeded with
 * data, otherwise the bundled fallback (with the response's error code for the error view).
 */
internal fun BaseResponse<InspirationResource>?.loadInspirationData(fragment: FindInspirationFragment) {
    val data = this?.data
    if (this?.isSuccessful() == true && data != null) {
        fragment.hideLoading()
        fragment.updateView(data)
    } else {
        fragment.hideLoading()
        fragment.loadLocalData(this?.code)
    }
}
