/*
 * Supplies a course group's sectionStart as its nullable sort key.
 */
package com.tmall.campus.course.home

/**
 * 用于按节次排序的选择器
 */
private object CourseGroupSectionStartSelector : (CourseGroup) -> Comparable<*>? {
    override fun invoke(group: CourseGroup): Comparable<*>? = group.sectionStart
}
