/*
 * Two integer codes, 520 and 521, named for routes needing or not needing login.
 */
package com.tmall.campus.route

object RouteExtras {
    const val NEED_LOGIN = 520
    const val NOT_NEED_LOGIN = 521
}
