/*
 * Holds an error code and text, with optional key, action and color strings that default to null.
 */
package com.tmall.campus.messager.chat

import androidx.annotation.Keep

@Keep
data class ErrorMessageInfo(
    val code: Int,
    val text: String,
    val key: String? = null,
    val action: String? = null,
    val color: String? = null
) {
    companion object {
        const val KEY = "errorMessage"
    }
}
