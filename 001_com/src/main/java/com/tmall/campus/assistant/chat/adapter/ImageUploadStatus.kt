/*
 * Upload states of a picked image; NONE and SUCCESS both hide the overlay.
 */
package com.tmall.campus.assistant.chat.adapter

enum class ImageUploadStatus {
    NONE,
    UPLOADING,
    SUCCESS,
    FAILED
}
