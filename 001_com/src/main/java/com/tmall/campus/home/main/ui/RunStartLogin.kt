/*
 * Suspending wrapper that starts login through UserCenter and returns when that call does.
 */
package com.tmall.campus.home.main.ui

import com.tmall.campus.user.UserCenter

internal suspend fun runStartLogin() {
    UserCenter.startLogin()
}
