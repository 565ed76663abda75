/*
 * Stateless callable that shows each received message as a course toast.
 */
package com.tmall.campus.course.home

import com.tmall.campus.course.base.utils.CourseToast

internal object ToastMessageObserver : (String) -> Unit {
    override fun invoke(message: String) {
        CourseToast.showToast(message)
    }
}
