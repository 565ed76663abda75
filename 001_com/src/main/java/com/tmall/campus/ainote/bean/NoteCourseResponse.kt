/*
 * Holds the list of original course names; the list may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class NoteCourseResponse(
    /**
     * 原课程名称列表
     */
    val courses: List<String>?,
)
