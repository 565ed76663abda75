/*
 * Lets an action run only after the user has logged in, bound a Taobao account and passed student
 * authentication, checked in that order. checkUserStatus starts the chain. It either starts login
 * and resumes at checkTBBindStatus when login succeeds, or goes straight to the bind step. Binding
 * is offered through showBindTipDialog, and every path that passes binding ends in
 * checkAuthentication. Each failed step sends the optional hybrid callback a
 * "HY_FAILED"/"USER_UNCERTIFIED" error and shows a dialog or toast. The only shared state is read
 * from UserCenter.
 */
package com.tmall.campus.community

import android.taobao.windvane.jsbridge.WVCallBackContext
import androidx.fragment.app.FragmentActivity
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.ChatLimitBottomDialog
import com.tmall.campus.ui.widget.dialog.GuideAuthenticationBottomDialog
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.safeError

object CommunityUserUtils {
    /**
     * Entry point. The action runs only when the chain reaches the AUTHENTICATED branch of
     * checkAuthentication with a non-blank campus.
     */
    suspend fun checkUserStatus(
        activity: FragmentActivity,
        callback: WVCallBackContext? = null,
        action: () -> Unit
    ) {
        when {
            UserCenter.isLogin() && UserCenter.isBindTB() -> {
                //用户已登录，并与淘宝绑定
                checkAuthentication(activity, callback, action)
            }
            // A logged-in user who is not bound to Taobao is asked to bind before authentication
            // is checked.
            UserCenter.isLogin() && !UserCenter.isBindTB() -> {
                showBindTipDialog(activity, callback, action)
            }
            UserCenter.isLogin() -> {
            }
            else -> {
                //用户未登录，唤起登录
                val userCallback = object : UserCallback {
                    // UserCenter calls this with the login result. Success re-enters the chain at
                    // the bind check, and failure rejects the hybrid call.
                    override fun callback(result: Boolean) {
                        if (result) {
                            checkTBBindStatus(activity, callback, action)
                        } else {
                            callback?.let {
                                callback?.safeError(
                                    "HY_FAILED",
                                    Resource.getString(R.string.error_user_not_login),
                                    "USER_UNCERTIFIED"
                                )
                            }
                        }
                    }
                }
                UserCenter.registerUserUpdateHandler(userCallback)
                // If the user cancels login, this callback is removed from UserCenter so it is no
                // longer notified of user updates.
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                    UserCenter.unregisterUserUpdateHandler(userCallback)
                }
                // Login starts only after both handlers are registered, so the outcome cannot
                // arrive before anything is listening.
                UserCenter.startLogin()
            }
        }
    }

    fun checkTBBindStatus(
        activity: FragmentActivity,
        callback: WVCallBackContext?,
        action: (() -> Unit)?
    ) {
        // This is re-checked after a fresh login, because the newly logged-in account may not be
        // bound.
        if (!UserCenter.isBindTB()) {
            //用户未与淘宝账号绑定
            showBindTipDialog(activity, callback, action)
        } else {
            //用户已绑定淘宝账号
            checkAuthentication(activity, callback, action)
        }
    }

    /**
     * 弹窗提示绑定淘宝
     */
    fun showBindTipDialog(
        activity: FragmentActivity,
        callback: WVCallBackContext?,
        action: (() -> Unit)?
    ) {
        // The dismiss listener's flag decides the path. When it is true, binding is started; when
        // it is false, nothing further runs.
        val dialog = NormalConfirmDialog
            .newInstance(
                title = Resource.getString(com.tmall.campus.user.R.string.user_bind_taobao_title),
                content = Resource.getString(com.tmall.campus.user.R.string.user_bind_taobao_content),
                positiveBtnText = Resource.getString(com.tmall.campus.user.R.string.user_to_bind),
                negativeBtnText = Resource.getString(com.tmall.campus.user.R.string.user_cancel)
            ).setOnDismissListener { delete ->
                if (delete) {
                    // A resultCode of 0 counts as a successful bind and moves on to
                    // authentication. Any other code rejects the hybrid call.
                    UserCenter.bindTaoBao(activity) { resultCode, _ ->
                        if (resultCode == 0) {
                            checkAuthentication(activity, callback, action)
                        } else {
                            callback?.let {
                                callback?.safeError(
                                    "HY_FAILED", Resource.getString(
                                    R.string.error_user_tb_unbind
                                ), "USER_UNCERTIFIED"
                                )
                            }
                        }

                    }
                }
            }
        dialog.show(activity.supportFragmentManager, null)
    }

    /**
     * 检查用户是否完成校园认证
     */
    fun checkAuthentication(
        activity: FragmentActivity,
        callback: WVCallBackContext? = null, //Hybrid的回调
        action: (() -> Unit)?
    ) {
        // The student auth status is matched against AuthStatus values. A value that matches none
        // of the branches runs neither the action nor the callback.
        when (UserCenter.getStudentAuthStatus()) {
            AuthStatus.NOT_AUTHENTICATE.value,
            AuthStatus.AUTHENTICATE_FAILED.value,
            AuthStatus.AUTH_EXPIRE.value -> {
                //引导去认证
                callback?.let {
                    callback?.safeError(
                        "HY_FAILED", Resource.getString(
                        R.string.error_user_uncertified
                    ), "USER_UNCERTIFIED"
                    )
                }
                // The new flow needs the community auth info. If its value is null, no dialog is
                // shown, though the error has already been reported.
                if (isInNewStudentAuthWay()) {
                    UserCenter.getCommunityUserAuthInfo().value?.run {
                        CommunityUtils.showStudentAuthDialog(this, activity)
                    }
                } else {
                    GuideAuthenticationBottomDialog.newInstance(
                        Resource.getString(
                            com.tmall.campus.ui.R.string.guided_authentication_title
                        )
                    )
                        .show(activity.supportFragmentManager, null)
                }
            }
            // A pending review is rejected like an unauthenticated user, but the user only sees a
            // toast instead of a guide dialog.
            AuthStatus.UNDER_REVIEW.value -> {
                //提示"审核中"文案
                callback?.let {
                    callback?.safeError(
                        "HY_FAILED", Resource.getString(
                        R.string.error_user_uncertified
                    ), "USER_UNCERTIFIED"
                    )
                }
                ToastUtils.showToast(Resource.getString(R.string.authenticate_under_review))
            }
            AuthStatus.AUTHENTICATED.value -> {
                //已完成校园认证
                val campus = UserCenter.getStudentCampus()
                // Authenticated but with a blank campus (null, "" or "  ") is treated as expired:
                // the hybrid call is rejected and the expired dialog is shown.
                if (campus.isNullOrBlank()) {
                    callback?.let {
                        callback?.safeError(
                            "HY_FAILED", Resource.getString(
                            R.string.error_user_uncertified
                        ), "USER_UNCERTIFIED"
                        )
                    }
                    //提示"认证已过期，联系客服处理"弹窗
                    showAuthExpiredDialog(activity)
                } else {
                    // If action is null, a fully qualified user simply ends the chain with no
                    // effect.
                    action?.invoke()
                }
            }
        }
    }

    /**
     * 提示"认证已过期，联系客服处理"弹窗
     */
    fun showAuthExpiredDialog(activity: FragmentActivity) {
        val dialog = ChatLimitBottomDialog.newInstance(
            title = Resource.getString(
                com.tmall.campus.messager.R.string.student_auth_expired
            ),
            content = Resource.getString(com.tmall.campus.messager.R.string.student_auth_expired_tooltip),
            icon = com.tmall.campus.ui.R.drawable.ic_auth_expired,
            btn = Resource.getString(com.tmall.campus.messager.R.string.btn_customer_service)
        )
        // Clicking the button logs the click, opens the feedback page in a web view, then
        // dismisses the dialog.
        dialog.setOnJumpClickListener {
            Logger.viewClick("Page_zdz_homepage", BlockEnum.POST_AUTHENTICATION_EXPIRED.block)
            activity.openWebViewUrl(LocalUrlConfig.getFeedbackUrl())
            dialog.dismiss()
        }
        dialog.show(activity.supportFragmentManager, "AuthExpired")
    }

    /**
     * 是否改版的学生身份认证
     */
    fun isInNewStudentAuthWay(): Boolean {
        // This is true only when the auth info value exists and its bootstrapAuthentication flag
        // is exactly true. Null info selects the older guide dialog.
        return UserCenter.getCommunityUserAuthInfo().value?.bootstrapAuthentication == true
    }
}
