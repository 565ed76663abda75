/*
 * Holds one AI photo task: AIPhotoDetailResource wraps an optional myTask, and AIPhotoDetailInfo
 * carries its fields as nullable strings, sizes and counts included. @Keep stops code shrinking
 * from renaming these classes.
 */
package com.tmall.campus.community.portrait.bean

import androidx.annotation.Keep

import java.io.Serializable

/**
 * @Description AI扮靓图详情数据
 */
@Keep
data class AIPhotoDetailResource(
    val myTask: AIPhotoDetailInfo?
) {
    /**
     * Serializable, so a task can be stored whole; the list adapter reads status, styleTitle and
     * both thumbnail URLs.
     */
    @Keep
    data class AIPhotoDetailInfo constructor(
        val id: String?,
        val styleId: String?,
        val styleTitle: String?,
        val originalImage: String?,
        val generateImage: String?,
        val generateImageWidth: String?,
        val generateImageHeight: String?,
        val styleMaskImage: String?,
        val regenerateCount: String?,
        val scheduleStartTime: String?,
        val generateProgress: String?,
        val styleMaskImageHeight: String?,
        val styleMaskImageWidth: String?,
        val status: String?,
        val generateThumbnailImage: String?,
        val originalThumbnailImage: String?
    ) : Serializable
}
