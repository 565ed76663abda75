/*
 * On first launch, checks clipboard text against a configurable pattern and, on a match, opens a
 * configured web page where the user binds that invite code. process applies the gates in order:
 * first launch, non-empty text, pattern match. Only then does it call openInviteCodeBindPage,
 * which can also be called on its own without a code. Two flags keep the page to one showing:
 * isShowBindPage lasts for the current process and KEY_SHOW_BIND_CODE is persisted.
 * openInviteCodeBindPage checks both and sets both after it navigates.
 */
package com.tmall.campus.user.invite

import android.net.Uri
import android.text.TextUtils

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.navigateToWebView
import com.tmall.campus.user.UserLogger
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences

import mtopsdk.mtop.domain.EnvModeEnum

object UserInviter {
    const val URL_BIND_CODE_PAGE_PRE = "bind_invite_code_url_pre"
    const val URL_BIND_CODE_PAGE = "bind_invite_code_url"
    const val CONFIG_INVITE_CODE_PATTERN = "config_invite_code_pattern"
    const val CONFIG_SHOW_INVITE_CODE_AFTER_LOGIN = "show_invite_code_after_login"

    /**
     * Anchored to the whole string, so only exactly 8 or exactly 5 digits pass: "12345678" and
     * "12345" match, "123456" does not.
     */
    const val DEFAULT_INVITE_CODE_PATTERN = "^(\\d{8}|\\d{5})$"

    const val QUERY_SOURCE = "source"
    const val SOURCE_SIGNUP = "signUp"
    const val QUERY_INVITE_CODE = "code"
    const val KEY_SHOW_BIND_CODE = "isShowBindCode"

    /**
     * 程序是否已经展示了邀请页面。本次启动期间只会展示一次
     */
    @Volatile
    var isShowBindPage = false

    /**
     * @return 是否展示邀请码页面
     */
    fun process(clipboard: String?): Boolean {
        // The other gates are never evaluated after the first launch.
        if (!AppInfo.isFirstLaunch()) {
            UserLogger.d("not first launch, skip process invite code")
            return false
        }
        if (clipboard == null || clipboard.isEmpty()) {
            UserLogger.d("clipboard data is empty")
            return false
        }
        if (!isInviteCode(clipboard)) {
            UserLogger.d("not invite code, skip")
            return false
        }

        UserLogger.d("invite code: $clipboard")
        return openInviteCodeBindPage(clipboard)
    }

    /**
     * 判断 input 是否是邀请码
     */
    fun isInviteCode(input: String): Boolean {
        // A configured pattern replaces the default entirely.
        val pattern =
            ConfigUtils.readStringConfig(CONFIG_INVITE_CODE_PATTERN, DEFAULT_INVITE_CODE_PATTERN)
        return input.matches(Regex(pattern))
    }

    /**
     * 是否展示过邀请码弹窗
     */
    fun isShowInviteCodePage(): Boolean {
        return KVPreferences.get(KEY_SHOW_BIND_CODE, false)
    }

    /**
     * 打开输入邀请码页面
     *
     * @return 是否成功打开
     */
    fun openInviteCodeBindPage(inviteCode: String? = null): Boolean {
        // 本次启动期间已经展示过邀请码H5，不再展示
        if (isShowBindPage) {
            UserLogger.d("invite code page has been displayed, skip")
            return false
        }

        // 之前已经展示过邀请码H5，不再展示
        if (isShowInviteCodePage()) {
            // Copies the persisted flag into memory, so later calls in this process stop at the
            // first check without reading storage.
            isShowBindPage = true
            UserLogger.d("invite code page has been displayed, skip")
            return false
        }

        // The online environment reads the production URL key; every other environment reads the
        // pre-release key.
        val key =
            if (AppInfo.getEnv() == EnvModeEnum.ONLINE.envMode) URL_BIND_CODE_PAGE else URL_BIND_CODE_PAGE_PRE
        val url = ConfigUtils.readStringConfig(key, "");

        // Both flags are still unset here, so a later call can open the page once a URL is
        // configured.
        if (url.isEmpty()) {
            return false
        }
        var urlBuilder = Uri.parse(url).buildUpon();
        // With a code the result is "base?code=12345&source=signUp"; without one it is
        // "base?source=signUp".
        if (!TextUtils.isEmpty(inviteCode)) {
            urlBuilder = urlBuilder.appendQueryParameter(QUERY_INVITE_CODE, inviteCode).appendQueryParameter(QUERY_SOURCE, SOURCE_SIGNUP)
        } else {
            urlBuilder.appendQueryParameter(QUERY_SOURCE, SOURCE_SIGNUP)
        }
        val finalUrl = urlBuilder.build().toString()
        // If there is no top activity, navigation is skipped but the flags below are still set and
        // true is returned.
        ActivityStack.getTop()?.navigateToWebView(finalUrl)
        isShowBindPage = true
        KVPreferences.put(KEY_SHOW_BIND_CODE, true)
        UserLogger.d("open invite code page, url: $finalUrl")
        return true
    }
}
