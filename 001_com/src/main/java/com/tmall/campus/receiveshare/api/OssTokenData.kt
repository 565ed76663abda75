/*
 * Six nullable string fields; @Keep keeps them from shrinker renaming or removal.
 */
package com.tmall.campus.receiveshare.api

import androidx.annotation.Keep

@Keep
data class OssTokenData(
    val dir: String?,
    val expire: String?,
    val host: String?,
    val ossAccessKeyId: String?,
    val policy: String?,
    val signature: String?
)
