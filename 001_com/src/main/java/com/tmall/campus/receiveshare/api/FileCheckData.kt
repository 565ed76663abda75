/*
 * Nullable file check fields; flags arrive as strings, and photoFileId is untyped.
 */
package com.tmall.campus.receiveshare.api

import androidx.annotation.Keep

@Keep
data class FileCheckData(
    val existA4Pdf: String?,
    val existPhotoFilePdf: String?,
    val exists: String?,
    val isRefuse: String?,
    val photoFileId: Any?
)
