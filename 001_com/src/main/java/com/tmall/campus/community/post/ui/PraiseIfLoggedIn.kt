/*
 * Praises the comment when a user is logged in, and otherwise starts the login flow instead.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.user.UserCenter

private suspend fun CommentItemView.praiseIfLoggedIn() {
    if (UserCenter.isLogin()) {
        onPraise()
    } else {
        UserCenter.startLogin()
    }
}
