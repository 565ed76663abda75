/*
 * Builds the guide login page on the SDK base fragment, with two entry points. The Taobao one-key
 * button goes through the inherited click check, and onLoginAction then starts Taobao SNS sign-in
 * and reports it. The phone button sends the host activity back through its fragment routing with
 * a flag set. The protocol line drops the Alipay item and adds the app's service and privacy
 * links, and any exception falls back to the SDK rendering. The navigator icon is pushed below the
 * status bar.
 */
package com.tmall.campus.user.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ali.user.mobile.login.ui.BaseLoginFragment
import com.ali.user.mobile.login.ui.LoginClickAction
import com.ali.user.mobile.register.ProtocolModel
import com.ali.user.mobile.utils.ProtocolHelper
import com.taobao.android.sns4android.SNSAuth
import com.taobao.android.sns4android.SNSPlatform
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment
import com.tmall.campus.permission.PrivacyLinkProvider
import com.tmall.campus.user.R
import com.tmall.campus.user.UserTracker
import com.tmall.campus.utils.StatusBarUtil

class GuideFragment : BaseLoginFragment() {
    /**
     * Both buttons are bound in initViews and are unusable before it runs.
     */
    lateinit var  tbLoginBtn: View
    lateinit var  phoneLoginBtn: TextView


    override fun getLayoutContent(): Int {
        return R.layout.fragment_guide
    }

    override fun initViews(view: View) {
        super.initViews(view)
        initNavigator(view)
        tbLoginBtn = view.findViewById(R.id.tb_onekey_login_btn)
        phoneLoginBtn = view.findViewById(R.id.login_with_phone_btn)

        tbLoginBtn.setOnClickListener {
            // Passes ACTION_LOGIN to the inherited addCheckAction instead of signing in here; the
            // Taobao sign-in itself is in onLoginAction.
            addCheckAction(LoginClickAction.ACTION_LOGIN)
        }

        phoneLoginBtn.setOnClickListener {
            goSMSOneKeyLogin()
        }
    }

    fun goSMSOneKeyLogin() {
        // Puts the flag on the host activity's own intent, not a new one, then lets
        // openFragmentByConfig choose a fragment from it.
        val intent = mUserLoginActivity.intent
        intent.putExtra("launchPassGuideFragment", true)
        mUserLoginActivity.openFragmentByConfig(intent)
    }

    override fun generateProtocol(mOneKeyProtocolTitle: String?, mOneKeyProtocolUrl: String?) {
        try {
            // The last argument is the inverse of isHistoryMode.
            val protocolModel: ProtocolModel = ProtocolHelper.getProtocolModel(
                activity, mOneKeyProtocolTitle, mOneKeyProtocolUrl, !isHistoryMode
            )
            // Entries are keyed by their display title, so the Alipay item is removed by its
            // localized string. The puts below replace any entry with the same title.
            protocolModel.protocolItems.remove(getContext()?.getString(R.string.aliuser_alipay_protocal))
            protocolModel.protocolItems.apply {
                put(getString(R.string.aliuser_tb_protocal), PrivacyLinkProvider.userServiceLink)
                put(getString(R.string.aliuser_policy_protocal), PrivacyLinkProvider.privacyLink)
            }
            ProtocolHelper.generateProtocol(
                protocolModel,
                mAttachedActivity,
                mProtocolTV,
                pageName,
                pageSpm,
                false
            )
        } catch (e: Exception) {
            // Any exception, including one from the map edits, falls back to the SDK's own
            // protocol rendering.
            super.generateProtocol(mOneKeyProtocolTitle, mOneKeyProtocolUrl)
        }
    }

    private fun initNavigator(view: View) {
        val navigatorIv : ImageView = view.findViewById(R.id.navigator_iv)
        // The cast assumes the icon's parent gives margin params; setting topMargin to the status
        // bar height keeps the icon clear of the translucent bar.
        val params : ViewGroup.MarginLayoutParams = navigatorIv.layoutParams as ViewGroup.MarginLayoutParams
        val activity = requireActivity()
        params.topMargin = StatusBarUtil.getStatusBarHeight(activity)
        navigatorIv.layoutParams = params
    }

    override fun onLoginAction() {
        super.onLoginAction()
        // Runs after the base login action, then reports the Taobao one-key login event.
        SNSAuth.signIn(SNSPlatform.PLATFORM_TAOBAO, requireActivity())
        UserTracker.reportLogin(UserTracker.EVENT_TAOBAO_ONE_KEY_LOGIN)
    }

    override fun getPageName(): String {
        return "Page_UserGuide"
    }

    /**
     * Returns this app's consent dialog, so its buttons and links replace the SDK defaults.
     */
    override fun getRrotocolFragment(): TaobaoRegProtocolDialogFragment {
        return RegProtocolDialogFragment()
    }
}
