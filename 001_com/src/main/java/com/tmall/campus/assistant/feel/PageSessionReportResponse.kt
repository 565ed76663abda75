/*
 * Response body for a page session report, carrying only a success flag.
 */
package com.tmall.campus.assistant.feel

import androidx.annotation.Keep

@Keep
data class PageSessionReportResponse(
    val success: Boolean
)
