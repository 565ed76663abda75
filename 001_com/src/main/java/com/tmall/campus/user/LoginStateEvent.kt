/*
 * Bundles a login broadcast action with whether the login happened automatically.
 */
package com.tmall.campus.user

import com.taobao.login4android.broadcast.LoginAction

data class LoginStateEvent(
    val action: LoginAction,
    val isAutoLogin: Boolean,
)
