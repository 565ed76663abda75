/*
 * Applies one profile-post response to the activity: it stops the refresh indicator, then either
 * shows the data or reports the error.
 */
package com.tmall.campus.profile.ui.profilepost

import android.util.Log

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.CoroutineScope

class ProfilePostResponseHandler(
    private val response: BaseResponse<ProfilePostInfo>?,
    private val activity: ProfilePostActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.d("ProfilePostActivity", "registerDataListener: response: $response")
        // Refresh stops even for a null response, which then returns with no other change.
        activity.stopRefresh()
        response ?: return
        if (response.isSuccessful) {
            // Only the first successful page moves the view model past the first page.
            if (activity.profilePostViewModel.isFirstPage()) {
                activity.profilePostViewModel.nextPage()
            }
            response.data?.run {
                activity.updateProfileView(this)
            }
        } else {
            response.message?.run {
                ToastUtils.showToast(this)
            }
            // If cached data exists for this user, only the toast is shown and the cached view
            // stays.
            if (activity.profilePostViewModel.hasCache(activity.homepageHavanaId)) return
            response.code?.run {
                // The icon, message, tip and retry flag all come from the error code.
                activity.showErrorView(getErrorIcon(), getErrorMsg(), getErrorTip(), enableRetry())
            }
        }
    }
}
