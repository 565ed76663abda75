package com.tmall.campus.course.menu

import androidx.annotation.Keep

import kotlin.jvm.JvmField

/**
 * One menu row: icon resource id, title and a mutable unread flag.
 */
@Keep
data class CourseMenuBean(
    @JvmField val src: Int,
    @JvmField val title: String,
    var isHasNew: Boolean
)
