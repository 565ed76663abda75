/*
 * Holds the access token granted by authorization, which may be null.
 */
package com.tmall.campus.bizwebview.openapi

import androidx.annotation.Keep

@Keep
data class AuthToken(
    val accessToken: String?        // 授权的token
)
