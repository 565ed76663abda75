/*
 * A picked image whose ossKey and upload status may change after it is created.
 */
package com.tmall.campus.assistant.chat.adapter

data class SelectedImage(
    val path: String,
    var ossKey: String? = null,
    var status: ImageUploadStatus = ImageUploadStatus.UPLOADING,
    val width: Int = 0,
    val height: Int = 0
)
