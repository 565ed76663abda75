/*
 * Immutable holder of five authorization settings, each kept as a string.
 */
package com.tmall.campus.bizwebview.plugin.bean

import androidx.annotation.Keep

@Keep
data class AuthSetting(
    val userLocation: String,
    val writePhotosAlbum: String,
    val camera: String,
    val bluetooth: String,
    val remotePush: String
)
