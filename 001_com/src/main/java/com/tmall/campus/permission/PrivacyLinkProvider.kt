/*
 * Reads the user agreement and privacy policy links from config. The getters have no backing
 * field, so every access reads the config again.
 */
package com.tmall.campus.permission

import com.tmall.campus.configcenter.ConfigUtils

object PrivacyLinkProvider {
    const val CONFIG_USER_AGREEMENT_URL = "user_agreement_url"
    const val CONFIG_PRIVACY_POLICY_URL = "privacy_policy_url"

    val userServiceLink: String get() {
        return ConfigUtils.readStringConfig(CONFIG_USER_AGREEMENT_URL, "")
    }

    val privacyLink: String get() {
        return ConfigUtils.readStringConfig(CONFIG_PRIVACY_POLICY_URL, "")
    }
}
