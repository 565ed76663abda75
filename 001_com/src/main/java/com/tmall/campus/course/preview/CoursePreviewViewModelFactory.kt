/*
 * Builds CoursePreviewViewModel with the havanaId and semesterId given to this factory's
 * constructor, so ViewModelProvider can create it with arguments; a request for any other class
 * throws IllegalArgumentException.
 */
package com.tmall.campus.course.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * CoursePreviewViewModel工厂类
 * 用于创建带参数的ViewModel实例
 */
class CoursePreviewViewModelFactory(
    private val havanaId: String?,
    private val semesterId: String?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CoursePreviewViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CoursePreviewViewModel(havanaId, semesterId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
