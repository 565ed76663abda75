/*
 * Nullable bucket, endpoint, credential, lifetime and directory fields; @Keep stops shrinking from
 * removing or renaming them.
 */
package com.tmall.campus.fileuploader

import androidx.annotation.Keep

@Keep
data class STSTokenInfo(
    val bucketName: String?,
    val durationSeconds: String?,
    val endpoint: String?,
    val securityToken: String?,
    val stsAccessKeyId: String?,
    val stsAccessKeySecret: String?,
    val dir: String?
) {
}
