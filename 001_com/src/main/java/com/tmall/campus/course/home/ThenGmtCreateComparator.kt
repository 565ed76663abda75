/*
 * Chains a base course comparator with gmtCreate as the tie-breaker. Courses that compare equal
 * under the base order fall back to creation time, ascending.
 */
package com.tmall.campus.course.home

import kotlin.comparisons.compareValues

/**
 * 组合比较器：先按基础排序，如果相同则按 gmtCreate 升序排序
 */
private class ThenGmtCreateComparator(
    private val baseComparator: Comparator<CourseInfo>
) : Comparator<CourseInfo> {
    override fun compare(a: CourseInfo, b: CourseInfo): Int {
        val result = baseComparator.compare(a, b)
        // For example, two courses that both start at section 2 are ordered by gmtCreate, while
        // any nonzero base result passes through unchanged.
        return if (result == 0) {
            // 如果基础排序结果相同，按 gmtCreate 升序排序
            compareValues(a.gmtCreate, b.gmtCreate)
        } else {
            result
        }
    }
}
