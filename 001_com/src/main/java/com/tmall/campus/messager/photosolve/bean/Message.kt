/*
 * Holds a nullable role string with a nullable list of Content text parts.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class Message(
    val content: List<Content>?,
    val role: String?
)
