/*
 * Predicate that is true only for the course whose id equals courseId.
 */
package com.tmall.campus.course.home

/**
 * 按课程 ID 删除课程时使用的匹配器
 */
private class CourseIdMatcher(private val courseId: Long) : (CourseInfo) -> Boolean {
    override fun invoke(course: CourseInfo): Boolean = course.id == courseId
}
