/*
 * Carries access keys, a security token, an expiration, a bucket, an endpoint and a key, plus a
 * duplicate flag and an existing note id; every field defaults to null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class AudioUploadToken(
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val securityToken: String? = null,
    val expiration: String? = null,
    val bucketName: String? = null,
    val endpoint: String? = null,
    val ossKey: String? = null,
    val duplicated: Boolean? = null,
    val existNoteId: Long? = null
)
