/*
 * Profile authentication states, each mapped to its string code.
 */
package com.tmall.campus.profile

enum class AuthStatus(val value: String) {
    NOT_AUTHENTICATE("authNever"),
    UNDER_REVIEW("authIn"),
    AUTHENTICATED("authSuccess"),
    AUTHENTICATE_FAILED("authFail");
}
