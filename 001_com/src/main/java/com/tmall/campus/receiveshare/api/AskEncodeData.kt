/*
 * Plain holder of nullable md5, page and url; @Keep stops shrinker renaming.
 */
package com.tmall.campus.receiveshare.api

import androidx.annotation.Keep

@Keep
data class AskEncodeData(
    val md5: String?,
    val page: String?,
    val url: String?
)
