/*
 * Carries a template's url and its md5 value, either of which may be null.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class AIAnswerTemplate(
    val md5: String?,
    val url: String?,
)
