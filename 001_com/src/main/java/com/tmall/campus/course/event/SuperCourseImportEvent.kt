/*
 * Event describing a course import: the import action and an optional message.
 */
package com.tmall.campus.course.event

import androidx.annotation.Keep

@Keep
data class SuperCourseImportEvent(
    val action: ImportAction,
    val message: String? = null
) {
    enum class ImportAction {
        PHOTO_IMPORT,
    }
}
