/*
 * Holds a shared string key constant for the auth SDK secret.
 */
package com.tmall.campus.user

object UserConstants {
    const val KEY_AUTH_SDK_SECRET = "auth_sdk_secret"
}
