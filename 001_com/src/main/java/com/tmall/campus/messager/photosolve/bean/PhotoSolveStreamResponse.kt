/*
 * Top-level streamed reply, wrapping a nullable Raw payload.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class PhotoSolveStreamResponse(
    val raw: Raw?
)
