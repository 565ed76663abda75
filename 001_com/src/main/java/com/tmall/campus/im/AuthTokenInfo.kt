/*
 * Response body of the IM token request; either token may be null.
 */
package com.tmall.campus.im

import androidx.annotation.Keep

@Keep
data class AuthTokenInfo(
    val accessToken: String?,
    val refreshToken: String?
)
