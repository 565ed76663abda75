/*
 * Customizes the inherited two-step mobile login screen: it supplies its own layout, re-arms the
 * phone field on every resume, and hides the keyboard on Enter or when the keyboard closes. The
 * protocol text is rebuilt with the app's own service and privacy links, falling back to the
 * parent's version if building it throws. Alerts go through ConfirmDialog, whose Boolean dismiss
 * result picks the positive or negative listener. Region selection starts a separate activity with
 * request code 2001, and its result clears the number when the region changed before the parent
 * handles it.
 */
package com.tmall.campus.user.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.ali.user.mobile.login.ui.AliUserTwoStepMobileLoginFragment
import com.ali.user.mobile.model.RegionInfo
import com.ali.user.mobile.utils.ProtocolHelper
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment
import com.tmall.campus.permission.PrivacyLinkProvider
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.user.R
import com.tmall.campus.user.UserTracker
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.StatusBarUtil

class TwoStepMobileLoginFragment : AliUserTwoStepMobileLoginFragment(),
    SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    companion object {
        const val TAG = "TwoStepMobileLoginFragment"
    }

    /**
     * Left empty without calling super, so the base class's padding adjustment never runs for this
     * layout.
     */
    override fun resizeMobileETPadding() {
        //不处理
    }

    override fun getLayoutContent(): Int {
        return R.layout.fragment_mobile_login_two_step
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. The key listener set below replaces any earlier one, so listeners
        // do not pile up.
        mMobileET.isEnabled = true
        mMobileET.clearFocus()
        // Enter is consumed (true) after hiding the keyboard; every other key returns false so the
        // field still processes it.
        mMobileET.setOnKeyListener { v, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyBoard(v)
                true
            } else {
                false
            }
        }
        // A new SoftKeyBoardHelper is created on each resume; its hide callback routes to
        // keyBoardHide below.
        registerKeyBoardChangeListener()
    }

    fun hideKeyBoard(v: View?) {
        // Skips everything while the fragment is detached, so requireActivity below cannot throw.
        if (activity != null) {
            mMobileET.clearFocus()
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun registerKeyBoardChangeListener() {
        val softKeyBoardHelper = SoftKeyBoardHelper(requireActivity())
        softKeyBoardHelper.setListener(this)
    }

    /**
     * Showing the keyboard needs no reaction; only hiding is handled.
     */
    override fun keyBoardShow(height: Int) {
    }

    override fun keyBoardHide(height: Int) {
        hideKeyBoard(mMobileET)
    }

    override fun generateProtocol(oneKeyProtocolTitle: String?, oneKeyProtocolUrl: String?) {
        try {
            val protocolModel =
                ProtocolHelper.getProtocolModel(
                    activity, oneKeyProtocolTitle,
                    oneKeyProtocolUrl, !isHistoryMode
                )
            // Replace the Alipay protocol with the app's own service and privacy links
            protocolModel.protocolItems.remove(context?.getString(R.string.aliuser_alipay_protocal))
            // put on an existing title key overwrites its link, so these entries always carry the
            // app's URLs.
            protocolModel.protocolItems.apply {
                put(getString(R.string.aliuser_tb_protocal), PrivacyLinkProvider.userServiceLink)
                put(getString(R.string.aliuser_policy_protocal), PrivacyLinkProvider.privacyLink)
            }
            ProtocolHelper.generateProtocol(protocolModel, mAttachedActivity, mProtocolTV, pageName, pageSpm, false)
        } catch (e: Exception) {
            // Any failure while building or rendering the custom model falls back to the parent's
            // default protocol text.
            super.generateProtocol(oneKeyProtocolTitle, oneKeyProtocolUrl)
        }
    }

    override fun getRrotocolFragment(): TaobaoRegProtocolDialogFragment {
        return RegProtocolDialogFragment()
    }

    /**
     * ConfirmDialog reports a single Boolean on dismiss: true calls positiveListener, false calls
     * negativeListener, each with a null dialog and which = 0.
     */
    override fun alert(
        title: String?,
        msg: String?,
        positive: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negative: String?,
        negativeListener: DialogInterface.OnClickListener?
    ) {
        ConfirmDialog.create(
            title, msg, positive, negative
        ).apply {
            setOnDismissListener {
                if (it) {
                    positiveListener?.onClick(null, 0)
                } else {
                    negativeListener?.onClick(null, 0)
                }
            }
        }.show(parentFragmentManager, TAG)
    }

    /**
     * The parent's check runs first, then the button state is overwritten from isMobileValid on
     * the current text. A null field keeps whatever the parent set.
     */
    override fun checkSignInable(etText: EditText?) {
        super.checkSignInable(etText)
        etText ?: return
        etText.text.toString().let {
            mLoginBtn.isEnabled = isMobileValid(it)
        }
    }

    override fun onSendSMSAction() {
        super.onSendSMSAction()
        // A null current account is reported as an empty string.
        UserTracker.reportLogin(UserTracker.EVENT_SMS_LOGIN, mCurrentAccount ?: "")
    }

    override fun getPageName(): String {
        return "Page_MobileLogin"
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        // Clears the phone field after the parent has built the views.
        mMobileET.setText("")
        initNavigator(rootView)
    }

    /**
     * Request code 2001 must match the check in onActivityResult; the current region is passed so
     * the picker can show it.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.aliuser_region_tv) {
            val intent = Intent(mAttachedActivity, CAliUserRegisterChoiceRegionActivity::class.java)
            intent.putExtra("from_login", true)
            intent.putExtra("current_Region", mRegionInfo)
            mAttachedActivity.startActivityForResult(intent, 2001)
        } else {
            super.onClick(v)
        }
    }

    /**
     * Requires MarginLayoutParams, or the cast throws. For example, a status bar height of 72 px
     * gives the back icon a top margin of 72.
     */
    fun initNavigator(rootView: View) {
        val navigatorIv = rootView.findViewById<ImageView>(R.id.navigator_iv)
        val params = (navigatorIv.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = StatusBarUtil.getStatusBarHeight(requireActivity())
        }
        navigatorIv.layoutParams = params
    }

    /**
     * The region comparison runs before super, so mRegionInfo still holds the old region. A
     * different region (by equals) clears the number and refocuses the field; the same region or a
     * cancelled pick leaves it unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<RegionInfo>("region")
                ?.apply {
                    if (this != mRegionInfo) {
                        mMobileET.setText("")
                        mMobileET.requestFocus()
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
