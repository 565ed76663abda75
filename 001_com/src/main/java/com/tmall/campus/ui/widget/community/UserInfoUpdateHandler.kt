/*
 * After a user-info update, shows the action dialog for the current post once per login
 * verification, because the flag is cleared before the dialog is fetched.
 */
package com.tmall.campus.ui.widget.community

internal suspend fun handleUserInfoUpdate(view: FindPartnerView) {
    if (!FindPartnerView.isLoginVerified()) return
    FindPartnerView.setLoginVerified(false)
    FindPartnerView.getPostInfoOf(view)?.let { post ->
        val action = FindPartnerView.getUserCenterOf(view).fetchDialogAction()
        FindPartnerView.showActionDialogFor(view, post, action)
    }
}
