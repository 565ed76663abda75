/*
 * Handles login events. On a successful login it starts two concurrent jobs. One fetches and
 * caches the profile config through ProfileUpdater. The other reports the device once, but only
 * while UserCenter.userLoginOp is set. All other login actions are ignored.
 */
package com.tmall.campus.profile

import android.os.Build
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.profile.api.ProfileRepository
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.appLaunch
import kotlinx.coroutines.async

object ProfileLoginHandler : (LoginAction, Boolean) -> Unit {
    override fun invoke(action: LoginAction, isAutoLogin: Boolean) {
        if (action == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            appLaunch {
                async {
                    ProfileUpdater.getProfileConfig()
                }
                async {
                    // The flag is cleared only after the report call returns, so a report that
                    // throws leaves it set.
                    if (UserCenter.userLoginOp) {
                        reportDeviceLogin()
                        UserCenter.userLoginOp = false
                    }
                }
            }
        }
    }

    suspend fun reportDeviceLogin() {
        // The code falls back to the localized na_device string only when both BRAND and MODEL are
        // null or blank. If just one is blank, the other still appears; for example, brand "X"
        // with an empty model gives "X ".
        val deviceInfo = if (Build.BRAND.isNullOrBlank() && Build.MODEL.isNullOrBlank()) {
            Resource.getString(R.string.na_device)
        } else {
            "${Build.BRAND} ${Build.MODEL}"
        }
        ProfileRepository.reportDeviceLogin(deviceInfo)
    }
}
