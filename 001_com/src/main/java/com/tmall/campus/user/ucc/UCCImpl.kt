package com.tmall.campus.user.ucc

import android.app.Activity

/**
 * UCC helper handed to the login SDK (LoginApprearanceExtensions.setUccHelper): account binding
 * from the login pages goes through the app's own UCCApiManger.
 */
class UCCImpl {

    fun bindTaoBao(activity: Activity, callback: ((errorCode: Int, message: String?) -> Unit)? = null) =
        UCCApiManger.bindTaoBao(activity, callback)

    fun isTrustTBLogin() = UCCApiManger.isTrustTBLogin
}
