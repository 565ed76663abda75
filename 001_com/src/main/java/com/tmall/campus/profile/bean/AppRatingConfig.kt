/*
 * Holds nullable app-rating settings, kept by @Keep against code shrinking.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class AppRatingConfig(
    val enable: Boolean?,
    val title: String?,
    val subtitle: String?,
)
