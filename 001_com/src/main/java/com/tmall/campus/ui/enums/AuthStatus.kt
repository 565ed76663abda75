/*
 * Ties each authentication state to a `value` string; valueOf takes constant names such as
 * AUTHENTICATED, so finding a constant from a string like "authSuccess" means comparing `value`.
 */
package com.tmall.campus.ui.enums

enum class AuthStatus(val value: String) {
    //    未认证
    NOT_AUTHENTICATE("authNever"),
    //    审核中
    UNDER_REVIEW("authIn"),
    //    认证成功
    AUTHENTICATED("authSuccess"),
    //    认证失败
    AUTHENTICATE_FAILED("authFail"),
    //    认证过期
    AUTH_EXPIRE("authExpire")
}
