/*
 * Holds one nullable access token, kept under @Keep against shrinking.
 */
package com.tmall.campus.bizwebview.openapi.bean

import androidx.annotation.Keep

@Keep
data class AuthToken(
    val accessToken: String?
)
