/*
 * Implements the privacy library's control hooks. Consent is a single boolean stored under
 * AGREE_PRIVACY, so the dialog is needed until agreePrivacy runs once and is not needed
 * afterwards. The Context arguments are ignored. The class also tells the library which activity
 * classes to use.
 */
package com.tmall.campus.permission

import android.content.Context
import com.alibaba.android.intl.privacy.interfaces.PrivacyControlInterface
import com.tmall.campus.utils.kv.KVPreferences

class PrivacyControlImpl : PrivacyControlInterface {
    companion object {
        const val KEY_AGREE_PRIVACY = "AGREE_PRIVACY"
    }

    override fun agreePrivacy(context: Context?) {
        KVPreferences.put(KEY_AGREE_PRIVACY, true)
    }

    override fun isNeedShowPrivacyDialog(context: Context?): Boolean {
        return !KVPreferences.get(KEY_AGREE_PRIVACY, false)
    }

    override fun getDefaultMainActivityClass(): Class<*> {
        return RTPermissions.launcherActivityClass
    }

    override fun getPrivacyDialogActivityClass(): Class<*> {
        return CPrivacyDialogActivity::class.java
    }

    override fun getPrivacyStartupActivityClass(): Class<*> {
        return CPrivacyStartupActivity::class.java
    }
}
