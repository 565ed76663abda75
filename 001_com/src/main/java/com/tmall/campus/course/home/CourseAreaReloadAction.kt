/*
 * Stateless callable that tells a course area fragment to reload its course data.
 */
package com.tmall.campus.course.home

internal object CourseAreaReloadAction : (CourseAreaFragment) -> Unit {
    override fun invoke(fragment: CourseAreaFragment) {
        fragment.reloadCourseData()
    }
}
