/*
 * Stateless callable that asks a course area fragment to refresh its data when ready.
 */
package com.tmall.campus.course.home

internal object CourseAreaRefreshAction : (CourseAreaFragment) -> Unit {
    override fun invoke(fragment: CourseAreaFragment) {
        fragment.refreshCourseDataIfReady()
    }
}
