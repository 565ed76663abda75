package com.tmall.campus.scancode.activity

import android.graphics.Bitmap

import com.didi.drouter.api.DRouter

import com.tmall.campus.scancode.R
import com.tmall.campus.utils.ToastUtils

import java.io.File

/**
 * Open the photo solving page: navigates to /photoSolve/page with the
 * uploaded image key and finishes the capture activity.
 */
fun ToolsCaptureActivity.openPhotoPage(
    key: String?,
    file: File,
    bitmap: Bitmap
) {
    // A null or empty key means the upload gave no object key, so show a failure toast and keep
    // capture open.
    if (!key.isNullOrEmpty()) {
        DRouter.build("/photoSolve/page")
            .putExtra("path", file.path)
            .putExtra("key", key)
            .putExtra("width", bitmap.width)
            .putExtra("height", bitmap.height)
            .putExtra("loginRequired", true)
            .start()
        // Closing capture after starting the page means back skips it.
        finish()
    } else {
        ToastUtils.showToast(getString(R.string.image_upload_fail))
    }
}
