/*
 * Carries a count, text, and a button label and jump URL as a Serializable value.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GooseInfo(
    val count: Int?,
    val content: String?,
    val buttonJumpUrl: String?,
    val buttonText: String?
): Serializable
