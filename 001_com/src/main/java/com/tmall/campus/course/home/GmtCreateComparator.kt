/*
 * Orders courses by gmtCreate ascending. compareValues puts a null gmtCreate before any non-null
 * value.
 */
package com.tmall.campus.course.home

import kotlin.comparisons.compareValues

/**
 * 按照 gmtCreate 字段升序排序
 */
private class GmtCreateComparator : Comparator<CourseInfo> {
    override fun compare(a: CourseInfo, b: CourseInfo): Int {
        return compareValues(a.gmtCreate, b.gmtCreate)
    }
}
