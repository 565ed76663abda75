/*
 * Supplies IM SDK auth tokens on request. When the SDK calls onCallback, a coroutine started from
 * the app context fetches a token pair from IMApiService and hands it back through the SDK's
 * callback. Any exception, including a null call or an empty body, is reported as onFailure with
 * code 1 and the exception message.
 */
package com.tmall.campus.im

import com.alibaba.dingpaas.base.DPSAuthToken
import com.alibaba.dingpaas.base.DPSAuthTokenCallback
import com.alibaba.dingpaas.base.DPSAuthTokenExpiredReason
import com.alibaba.dingpaas.base.DPSAuthTokenGotCallback
import com.alibaba.dingpaas.base.DPSUserId
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch

class AuthTokenProvider : DPSAuthTokenCallback {

    override fun onCallback(
        userId: DPSUserId?,
        callback: DPSAuthTokenGotCallback?,
        reason: DPSAuthTokenExpiredReason?
    ) {
        // The user id and expiry reason are ignored, so every request fetches a new token pair.
        AppInfo.getAppContext().launch {
            getAuthToken(callback)
        }
    }

    fun getAuthToken(callback: DPSAuthTokenGotCallback?) {
        try {
            val authTokenInfo = APICenter.get().create(IMApiService::class.java).getAuthToken()
            // execute() blocks until the response arrives. A null call or body is reported
            // through onFailure.
            val authToken = authTokenInfo?.execute()?.body()
                ?: throw IllegalStateException("Auth token response is empty")
            val refreshToken = authToken.refreshToken
            val token = authToken.accessToken
            val dpsAuthToken = DPSAuthToken(token, refreshToken)
            callback?.onSuccess(dpsAuthToken)
        } catch (e: Exception) {
            callback?.onFailure(1, e.message)
        }
    }
}
