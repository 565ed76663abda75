/*
 * Wraps one nullable text fragment; Message holds a list of these.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class Content(
    val text: String?
)
