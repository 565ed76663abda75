/*
 * Keeps one persisted install-type flag. captureInstallTypeIfAbsent writes it only once, and
 * isNewUser only reads it, so the capture must run first.
 */
package com.tmall.campus.launcher.onboard

import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences

object OnboardManager {

    private const val KEY_IS_NEW_INSTALL = "home_onboard_is_new_install"

    /** 首次调用时记录是否为新安装；已记录则不覆盖。 */
    fun captureInstallTypeIfAbsent() {
        if (!KVPreferences.containsKey(KEY_IS_NEW_INSTALL)) {
            KVPreferences.put(KEY_IS_NEW_INSTALL, AppInfo.peekIsFirstLaunch())
        }
    }

    /** 是否为新安装用户；未记录时为 false。 */
    fun isNewUser(): Boolean = KVPreferences.get(KEY_IS_NEW_INSTALL, false)
}
