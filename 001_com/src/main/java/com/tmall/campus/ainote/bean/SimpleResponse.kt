/*
 * Minimal response whose only field is a success flag, which stays null when absent.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class SimpleResponse(
    val success: Boolean?
)
