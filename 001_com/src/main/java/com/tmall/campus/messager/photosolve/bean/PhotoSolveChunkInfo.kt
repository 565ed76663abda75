/*
 * Carries a non-null content string with success and completion flags.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class PhotoSolveChunkInfo(
    val isSuccess: Boolean,
    val content: String,
    val done:Boolean
)
