/*
 * Pairs an error code with its text; key, action and color are optional and default to null.
 */
package com.tmall.campus.messager.chat.bean

import androidx.annotation.Keep

@Keep
data class ErrorMessageInfo(val code: Int, val text: String, val key: String? = null, val action: String? = null, val color: String? = null) {
    companion object {
        const val KEY = "errorMessage"
    }
}
