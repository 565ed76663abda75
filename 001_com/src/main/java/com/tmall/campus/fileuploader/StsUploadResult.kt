/*
 * Outcome of one STS upload: a success flag plus either an object key or an error.
 */
package com.tmall.campus.fileuploader

data class StsUploadResult(
    val success: Boolean,
    val ossKey: String? = null,
    val errorMessage: String? = null
)
