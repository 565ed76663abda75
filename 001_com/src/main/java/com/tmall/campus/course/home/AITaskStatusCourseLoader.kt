/*
 * Suspends while the fragment's view model reloads its course data.
 */
package com.tmall.campus.course.home

internal class AITaskStatusCourseLoader(private val fragment: CourseFragment) {

    suspend fun load() {
        fragment.viewModel.loadCourseData()
    }
}
