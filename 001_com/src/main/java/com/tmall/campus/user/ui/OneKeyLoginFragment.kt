/*
 * Customizes the SDK one-key login fragment with this app's layout and consent dialog. The
 * protocol list drops the Alipay item and adds the app's service and privacy links, and any
 * exception falls back to the SDK's version. Each one-key login is reported with the mobile number
 * once the SDK has handled it.
 */
package com.tmall.campus.user.ui

import com.ali.user.mobile.register.ProtocolModel
import com.ali.user.mobile.utils.ProtocolHelper
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment
import com.tmall.campus.permission.PrivacyLinkProvider
import com.tmall.campus.user.R
import com.tmall.campus.user.UserTracker

class OneKeyLoginFragment : com.ali.user.mobile.login.ui.OneKeyLoginFragment() {
    override fun getLayoutContent(): Int {
        return R.layout.fragment_onekey_login
    }

    override fun generateProtocol() {
        try {
            val protocolModel: ProtocolModel = getProtocolModel()
            // Keyed by display title, so removal and replacement go by the localized strings.
            protocolModel.protocolItems.remove(getContext()?.getString(R.string.aliuser_alipay_protocal))
            protocolModel.protocolItems.apply {
                put(getString(R.string.aliuser_tb_protocal), PrivacyLinkProvider.userServiceLink)
                put(getString(R.string.aliuser_policy_protocal), PrivacyLinkProvider.privacyLink)
            }
            ProtocolHelper.generateProtocol(
                protocolModel,
                mAttachedActivity,
                mProtocolView,
                pageName,
                pageSpm,
                false
            )
        } catch (e: Exception) {
            // Any failure while editing or rendering falls back to the SDK's default protocol
            // text.
            super.generateProtocol()
        }
    }

    override fun getRrotocolFragment(): TaobaoRegProtocolDialogFragment {
        return RegProtocolDialogFragment()
    }

    override fun onOneKeyLogin() {
        super.onOneKeyLogin()
        // Reported after super, with mMobileNum as read at that point.
        UserTracker.reportLogin(UserTracker.EVENT_ONE_KEY_LOGIN, mMobileNum)
    }

    override fun getPageName(): String {
        return "Page_OneKeyLogin"
    }
}
