/*
 * Copies the cookie2 entry from one cookie domain to another after login and blanks it after
 * logout. prepareCookie registers a login-action handler that launches injectCookie2 or
 * deleteCookie2 on the IO dispatcher. Both work through the shared CookieManager instance, so
 * prepareCookie must run before login events for any syncing to happen.
 */
package com.tmall.campus.bizwebview.cookie

import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.user.UserCenter
import com.uc.webview.export.CookieManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CookieProcessor {

    const val TMALL_CAMPUS_DOMAIN = ".shop-main.example"
    const val CHONG_FU_DOMAIN = ".partner-site.example"
    const val KEY_COOKIE2 = "cookie2="

    fun prepareCookie() {
        // 登录成功后将 CHONG_FU_DOMAIN 下的 cookie2 同步到 TMALL_CAMPUS_DOMAIN，登出时清除
        UserCenter.registerGlobalActionHandler { action, _ ->
            when (action) {
                LoginAction.NOTIFY_LOGIN_SUCCESS -> {
                    GlobalScope.launch(Dispatchers.IO) { injectCookie2() }
                }
                LoginAction.NOTIFY_LOGOUT -> {
                    GlobalScope.launch(Dispatchers.IO) { deleteCookie2() }
                }
                else -> {}
            }
        }
    }

    fun injectCookie2() {
        val cookieManager = CookieManager.getInstance()
        val originalCookie = cookieManager.getCookie(CHONG_FU_DOMAIN)
        // getCookie returns "name=value; name=value", so splitting on "; " and taking the entry
        // with the cookie2= prefix yields e.g. "cookie2=abc", which is written as is; a null
        // result or no such entry returns without writing.
        val cookie2 = originalCookie?.split("; ")
            ?.find { it.startsWith(KEY_COOKIE2) } ?: return
        cookieManager.setCookie(TMALL_CAMPUS_DOMAIN, cookie2)
    }

    fun deleteCookie2() {
        // Writing the bare key overwrites cookie2 with an empty value rather than removing it.
        CookieManager.getInstance().setCookie(TMALL_CAMPUS_DOMAIN, KEY_COOKIE2)
    }

}
