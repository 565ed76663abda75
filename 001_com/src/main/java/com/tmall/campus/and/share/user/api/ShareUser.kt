/*
 * Plain user record; only uid can be reassigned after construction.
 */
package com.tmall.campus.and.share.user.api

import androidx.annotation.Keep

@Keep
data class ShareUser(
        var uid: String?,
        val nickname: String?,
        val avatar: String?
)
