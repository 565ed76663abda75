/*
 * Wraps a nullable list of messages returned as a detail result.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class PhotoSolveDetailResponse(
    val result: List<PhotoSolveMessage>?
)
