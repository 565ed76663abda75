/*
 * Supplies a course group's dayOfWeek as its nullable sort key.
 */
package com.tmall.campus.course.home

/**
 * 用于按星期几排序的选择器
 */
private object CourseGroupDayOfWeekSelector : (CourseGroup) -> Comparable<*>? {
    override fun invoke(group: CourseGroup): Comparable<*>? = group.dayOfWeek
}
