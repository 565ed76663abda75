package com.tmall.campus.scancode.activity

import android.graphics.Bitmap

import com.tmall.campus.fileuploader.FileUploader

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Upload the file on IO thread then switch to UI thread to open the photo solving page.
 */
suspend fun ToolsCaptureActivity.uploadCroppedImage(file: File, bitmap: Bitmap) {
    // Runs on the caller's dispatcher, which is IO from cropAndUpload. A null upload result gives
    // a null key.
    val key = FileUploader.upload(file.path, false, false)?.objectKey
    // openPhotoPage starts a page and shows toasts, so it runs on Main.
    withContext(Dispatchers.Main) {
        openPhotoPage(key, file, bitmap)
    }
}
