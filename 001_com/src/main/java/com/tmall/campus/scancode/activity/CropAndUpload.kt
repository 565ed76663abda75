/*
 * Crops the current source bitmap to the crop view's rectangle and undoes a ±90° shot angle. It
 * then saves the result to a cache file and uploads it on the IO dispatcher. Login is required
 * first, and a failed crop or save shows an upload-failure toast.
 */
package com.tmall.campus.scancode.activity

import android.graphics.Bitmap
import android.graphics.Matrix

import com.tmall.campus.scancode.R
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ImageUtil
import com.tmall.campus.utils.ToastUtils

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Crop the selected image and upload it, then open the photo solving page. */
suspend fun ToolsCaptureActivity.cropAndUpload() {
    // Without a login, this prompts for login and stops; a null userCenter also stops here, with
    // no prompt.
    if (userCenter?.isLogin() != true) {
        userCenter?.startLogin()
        return
    }
    val cropImageView = imageView
    val bitmap = sourceBitmap ?: return
    val cropRect = cropView.getCropRect()
    val imageCrop = ImageUtil.cropImage(cropImageView, bitmap, cropRect) ?: run {
        ToastUtils.showToast(getString(R.string.image_upload_fail))
        return
    }
    val matrix = Matrix()
    // Only ±90 is reversed; for example, 90 rotates by -90, and other angles leave the crop
    // unrotated.
    if (shotAngle == 90f || shotAngle == -90f) {
        matrix.postRotate(-shotAngle)
    }
    val imageRedirect = Bitmap.createBitmap(
        imageCrop, 0, 0,
        imageCrop.width, imageCrop.height, matrix, true
    )
    val path = FileUtils.saveBitmapToCacheFile(
        imageRedirect, "cropped_${System.currentTimeMillis()}"
    )
    if (path == null || !File(path).exists()) {
        ToastUtils.showToast(getString(R.string.image_upload_fail))
        return
    }
    withContext(Dispatchers.IO) { uploadCroppedImage(File(path), imageRedirect) }
}
