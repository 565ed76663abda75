/*
 * Wraps one non-null recommend string for a click event.
 */
package com.tmall.campus.map.bean.event

import androidx.annotation.Keep

@Keep
data class ClickEvent(
    val recommend: String
)
