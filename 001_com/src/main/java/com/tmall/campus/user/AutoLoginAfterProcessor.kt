/*
 * Reacts to successful automatic logins by refreshing user info and then reloading the user and
 * common preferences. It acts as a global login handler, which setup attaches to LoginManager.
 * Broadcasts received before setup is called are not seen.
 */
package com.tmall.campus.user

import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.user.biz.UserApiManager
import com.tmall.campus.user.preference.CommonPreferences
import com.tmall.campus.user.preference.UserPreferences

object AutoLoginAfterProcessor : (LoginAction, Boolean) -> Unit {

    override fun invoke(action: LoginAction, isAutoLogin: Boolean) {
        // Manual logins and every other action are ignored.
        if (action == LoginAction.NOTIFY_LOGIN_SUCCESS && isAutoLogin) {
            onAutoLoginSuccess()
        }
    }

    fun setup() {
        LoginManager.registerGlobalHandler(this)
    }

    fun onAutoLoginSuccess() {
        UserApiManager.updateUserInfo()
        loadUserPreference()
        loadCommonPreference()
    }

    fun loadUserPreference() {
        UserPreferences.loadUserPreference()
    }

    fun loadCommonPreference() {
        CommonPreferences.loadCommonPreference()
    }

}
