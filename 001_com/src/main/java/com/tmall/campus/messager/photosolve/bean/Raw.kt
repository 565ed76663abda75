/*
 * Groups the output, request ID and usage of a reply; each may be null.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class Raw(
    val output: Output?,
    val requestId: String?,
    val usage: Usage?
)
