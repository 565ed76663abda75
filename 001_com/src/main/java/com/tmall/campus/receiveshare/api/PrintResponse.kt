/*
 * Carries a nullable code, untyped data payload and message, kept from shrinking.
 */
package com.tmall.campus.receiveshare.api

import androidx.annotation.Keep

@Keep
data class PrintResponse(
    val code: String?,
    val data: Any?,
    val message: String?
)
