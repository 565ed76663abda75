/*
 * Orders courses by sectionStart ascending. For example, section 1 sorts before section 3, and
 * compareValues puts null values first.
 */
package com.tmall.campus.course.home

import kotlin.comparisons.compareValues

/**
 * 按照 sectionStart 字段升序排序
 */
private class SectionStartComparator : Comparator<CourseInfo> {
    override fun compare(a: CourseInfo, b: CourseInfo): Int {
        return compareValues(a.sectionStart, b.sectionStart)
    }
}
