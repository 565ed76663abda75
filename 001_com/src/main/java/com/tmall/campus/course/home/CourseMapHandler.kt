/*
 * Refreshes every course area fragment when course map data arrives, and ignores null data.
 */
package com.tmall.campus.course.home

internal class CourseMapHandler(
    private val fragment: CourseFragment
) : (Map<Int, List<CourseGroup>>?) -> Unit {
    override fun invoke(data: Map<Int, List<CourseGroup>>?) {
        data?.let { fragment.forEachCourseAreaFragment(CourseAreaRefreshAction) }
    }
}
