/*
 * Extends the SDK login activity so that a successful login holds the screen behind a progress
 * dialog until the user profile refresh reports back. If the refresh succeeds, the invite-code
 * page may open and the superclass finishes the login. If it fails, a toast is shown and the user
 * is logged out. The activity also hides the soft keyboard when a touch-down lands outside the
 * focused text field. A new intent carrying a serialized login param starts a token login.
 */
package com.tmall.campus.user.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.ali.user.mobile.helper.ActivityUIHelper
import com.ali.user.mobile.helper.IDialogHelper
import com.ali.user.mobile.login.LoginApi
import com.ali.user.mobile.login.ui.UserLoginActivity
import com.ali.user.mobile.model.LoginParam
import com.alibaba.fastjson.JSON
import com.taobao.login4android.Login
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.user.R
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.biz.UserApiManager
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.user.invite.UserInviter
import com.tmall.campus.user.preference.UserPreferences
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.ut.mini.UTAnalytics

class CUserLoginActivity : UserLoginActivity() {
    /**
     * Assigned in onCreate; finish and onUserInfoUpdateFinish use it, so as a lateinit property it
     * throws if either runs before onCreate.
     */
    lateinit var dialogHelper: IDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTAnalytics.getInstance().defaultTracker.skipPage(this)
        // Runs clearUserCache inside launch, so onCreate does not wait for it to complete.
        launch {
            UserApiManager.clearUserCache()
        }
        dialogHelper = ActivityUIHelper(this)
        supportTaobaoOrAlipay = true
    }

    override fun setStatusBarMode() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    /**
     * Does not call super here, so the activity stays open until onUserInfoUpdateFinish decides
     * between finishing and logging out.
     */
    override fun finishWhenLoginSuccess() {
        dialogHelper.showProgressDialog(this, getString(R.string.user_update_tooltips), true)
        // Registered before updateUserInfo starts, so the result of that update is routed to
        // onUserInfoUpdateFinish.
        UserApiManager.registerCallback(object: UserCallback {
            override fun callback(result: Boolean) {
                onUserInfoUpdateFinish(result)
            }
        })
        UserApiManager.updateUserInfo()
        UserPreferences.updateUserPreference()
    }

    /**
     * Closes the progress dialog first, so it is not left showing on an activity that is
     * finishing.
     */
    override fun finish() {
        dialogHelper.dismissProgressDialog()
        super.finish()
    }

    /**
     * Only a true result reaches the superclass success path; on false the user stays on this
     * screen, logged out. The dialog is dismissed in both branches.
     */
    fun onUserInfoUpdateFinish(isServerUpdate: Boolean) {
        if (isServerUpdate) {
            processInviteCode()
            super.finishWhenLoginSuccess()
        } else {
            val failTip = getString(R.string.user_update_fail_tooltip)
            ToastUtils.showToast(failTip)
            Login.logout()
        }
        dialogHelper.dismissProgressDialog()
    }



    override fun dispatchTouchEvent(ev: MotionEvent?):Boolean {
        // Only touch-down is checked, and the event is always passed on to super, so taps still
        // reach the views underneath.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val view = this.currentFocus
            if (this.isShouldHideKeyboard(view, ev)) {
                view?.clearFocus()
                this.hideKeyboard(view?.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // True when the touch lands outside the focused EditText
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent?): Boolean {
        // Null focus or focus on a non-EditText returns false, so the keyboard is left alone.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationOnScreen(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // The bounds are strict, so an edge touch counts as outside. Example: left 100 and
            // width 200 give right 300, so rawX 300 hides the keyboard.
            return event != null && !(event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom)
        }
        return false
    }


    private fun hideKeyboard(token: IBinder?) {
        // A null token, such as when nothing had focus, skips hiding.
        if (token != null) {
            val manager = this.getSystemService("input_method") as InputMethodManager
            manager.hideSoftInputFromWindow(token, 2)
        }
    }

    /**
     * super is not called; a new intent is handled only by processToken.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        this.processToken(intent)
    }

    /**
     * A missing or empty PARAM_LOGIN_PARAM extra does nothing. Otherwise the JSON is parsed into a
     * LoginParam and passed to tokenLogin with the other three arguments null.
     */
    fun processToken(intent: Intent) {
        val loginWaitParamStr = intent.getStringExtra("PARAM_LOGIN_PARAM")
        if (loginWaitParamStr != null && loginWaitParamStr.isNotEmpty()) {
            val loginWaitParam = JSON.parseObject(loginWaitParamStr, LoginParam::class.java)
            LoginApi.tokenLogin(loginWaitParam, null, null, null)
        }
    }

    /**
     * The page opens only when the user exists, has no invitation code, an activity is on top of
     * the stack and the switch is on. The user info is returned either way.
     */
    fun processInviteCode(): UserInfo?{
        val userInfo: UserInfo? = UserApiManager.currentUserInfo.value
        if(userInfo!=null && userInfo?.invitationCode == null && ActivityStack.getTop() != null && getInviteSwitch()){
            UserInviter.openInviteCodeBindPage(null)
        }
        return userInfo
    }
    fun getInviteSwitch(): Boolean {
        // Defaults to true, so the invite page is allowed when the config has no value.
        return ConfigUtils.readBoolConfig("show_invite_code_after_login", true)
    }
}
