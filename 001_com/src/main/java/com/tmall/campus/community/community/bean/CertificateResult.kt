/*
 * Holds a nullable success flag, which @Keep preserves from code shrinking.
 */
package com.tmall.campus.community.community.bean

import androidx.annotation.Keep

@Keep
data class CertificateResult(
    val success: Boolean?
)
