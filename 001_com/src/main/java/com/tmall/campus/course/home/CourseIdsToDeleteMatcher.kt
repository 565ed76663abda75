/*
 * Predicate that is true for any course whose id is in the set, and false for every course when
 * the set is empty.
 */
package com.tmall.campus.course.home

/**
 * 匹配待删除课程 ID 集合中的课程
 */
private class CourseIdsToDeleteMatcher(private val courseIdsToDelete: Set<Long>) : (CourseInfo) -> Boolean {
    override fun invoke(course: CourseInfo): Boolean = courseIdsToDelete.contains(course.id)
}
