/*
 * Holds one section row: its number and a time text that defaults to empty.
 */
package com.tmall.campus.course

import androidx.annotation.Keep

@Keep
data class CourseSectionNoInfo(
        val no: Int,
        val time: String = ""
)
