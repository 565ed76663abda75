/*
 * Route interceptor that lets a request through only when the user's student authentication is
 * complete and a campus is on record. Users who are unauthenticated, failed or expired get an auth
 * dialog, and users under review get a toast; in these cases the route is interrupted. Dialogs
 * need a FragmentActivity, so when the request context is not one the route is interrupted without
 * showing anything.
 */
package com.tmall.campus.community.post

import androidx.fragment.app.FragmentActivity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.community.CommunityUserUtils
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.ui.R
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.GuideAuthenticationBottomDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils

/**
 * Priority 2 sets the order of this interceptor among the other DRouter interceptors.
 */
@Interceptor(priority = 2)
class LocalStudentAuthInterceptor : IRouterInterceptor {

    /**
     * Every branch must end in onInterrupt or onContinue, or the route stays pending. An auth
     * status matching no other branch interrupts the route.
     */
    override fun handle(request: Request) {
        val ctx = request.context as? FragmentActivity
        when (UserCenter.getStudentAuthStatus()) {
            AuthStatus.NOT_AUTHENTICATE.value, AuthStatus.AUTHENTICATE_FAILED.value,
            AuthStatus.AUTH_EXPIRE.value -> {
                if (ctx == null) {
                    request.interceptor.onInterrupt()
                    return
                }

                val communityUserAuthInfo = UserCenter.communityUserAuthInfo.value
                // The new-style auth dialog is used only when that flow is active and auth info is
                // loaded. Otherwise the generic guide bottom sheet is shown.
                if (CommunityUserUtils.isInNewStudentAuthWay() && communityUserAuthInfo != null) {
                    CommunityUtils.showStudentAuthDialog(communityUserAuthInfo, ctx)
                } else {
                    GuideAuthenticationBottomDialog.newInstance(
                        Resource.getString(R.string.guided_authentication_title),
                    ).show(ctx.supportFragmentManager, null)
                }
                request.interceptor.onInterrupt()
            }
            AuthStatus.UNDER_REVIEW.value -> {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.community.R.string.authenticate_under_review))
                request.interceptor.onInterrupt()
            }

            AuthStatus.AUTHENTICATED.value -> {
                // An authenticated user with a blank campus is handled as expired authentication
                // and blocked.
                if (UserCenter.getStudentCampus().isNullOrBlank()) {
                    if (ctx == null) {
                        request.interceptor.onInterrupt()
                        return
                    }
                    CommunityUserUtils.showAuthExpiredDialog(ctx)
                    request.interceptor.onInterrupt()
                } else {
                    request.interceptor.onContinue()
                }
            }

            else -> request.interceptor.onInterrupt()
        }
    }
}
