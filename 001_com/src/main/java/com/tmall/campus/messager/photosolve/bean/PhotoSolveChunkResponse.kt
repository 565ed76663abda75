/*
 * Holds one response chunk's output and request id; either may be null.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

/**
 * Keeps this class and its member names through code shrinking.
 */
@Keep
data class PhotoSolveChunkResponse(
    val output: Output?,
    val requestId: String?
)
