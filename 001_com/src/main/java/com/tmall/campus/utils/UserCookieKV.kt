/*
 * Stores one cookie string per user in KVPreferences under "im_cookie:" plus the user id.
 * getCookie passes an empty string as the default.
 */
package com.tmall.campus.utils

import com.tmall.campus.utils.kv.KVPreferences

object UserCookieKV {

    const val TAG : String = "UserCookieKV"
    const val COOKIE : String = "im_cookie"

    fun putCookie(cookie: String, userId : String) {
        KVPreferences.put(COOKIE +":"+ userId, cookie)
    }

    fun getCookie(userId : String): String {
        return KVPreferences[ COOKIE+":"+ userId, ""]
    }

}
