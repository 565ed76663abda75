/*
 * Carries one week cell's label, its day text and whether it is the selected cell, with each
 * exposed as a plain Java field.
 */
package com.tmall.campus.course

import androidx.annotation.Keep

import kotlin.jvm.JvmField

@Keep
data class CourseWeekNoBean(
    @JvmField
    val week: String,
    @JvmField
    val day: String,
    @JvmField
    val isChoose: Boolean
)
