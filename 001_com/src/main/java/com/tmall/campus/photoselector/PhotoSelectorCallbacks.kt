/*
 * Holds the callback objects that PhotoSelector passes to the permission layer, the picture
 * selector library and the compressors. The permission answers are plain Boolean functions: they
 * either rerun the requested flow with the arguments they captured or report cancel or denied. The
 * result callbacks forward picks to OnSelectResultListener. The crop-result and compress callbacks
 * finish suspended calls by resuming their CancellableContinuation with a path or with null.
 * CropEngine crops with Bitmap calls and returns the result to the picker as a crop result.
 */
package com.tmall.campus.photoselector

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.Crop
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CropFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.utils.safeResume
import com.tmall.campus.video.VideoCompress
import kotlinx.coroutines.CancellableContinuation
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.OnCompressListener
import java.io.File

/*
 * The permission-request and picker callbacks that PhotoSelector hands on: each permission request
 * goes on with the same arguments once granted, and ends the flow (cancel / denied) otherwise.
 */

/** Permission answer for openCameraAndGallery. */
class OpenCameraAndGalleryRequest(
    private val activity: AppCompatActivity,
    private val maxCount: Int,
    private val isSupportVideo: Boolean,
    private val minVideoDuration: Int,
    private val maxVideoDuration: Int,
    private val fileSize: Long,
    private val listener: PhotoSelector.OnSelectResultListener?
) : (Boolean) -> Unit {
    /**
     * When granted, reruns the selection with the captured limits. When refused, it only cancels;
     * this flow informs no permission listener.
     */
    override fun invoke(granted: Boolean) {
        if (granted) {
            PhotoSelector.selectPicsOrVideos(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
        } else {
            listener?.onCancel()
        }
    }
}

/** Permission answer for openGallery. */
class OpenGalleryRequest(
    private val activity: AppCompatActivity,
    private val maxCount: Int,
    private val isSupportVideo: Boolean,
    private val minVideoDuration: Int,
    private val maxVideoDuration: Int,
    private val fileSize: Long,
    private val listener: PhotoSelector.OnSelectResultListener?,
    private val permissionListener: PhotoSelector.OnPermissionResultListener?
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            PhotoSelector.selectPicsOrVideos(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
        } else {
            listener?.onCancel()
            permissionListener?.onDenied()
        }
    }
}

/** Permission answer for openCamera. */
class OpenCameraRequest(
    private val activity: AppCompatActivity,
    private val maxCount: Int,
    private val isSupportVideo: Boolean,
    private val minVideoDuration: Int,
    private val maxVideoDuration: Int,
    private val fileSize: Long,
    private val listener: PhotoSelector.OnSelectResultListener?,
    private val permissionListener: PhotoSelector.OnPermissionResultListener?
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // When granted, goes straight to the camera through openCameraInternal instead of the
            // gallery.
            PhotoSelector.openCameraInternal(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
        } else {
            listener?.onCancel()
            permissionListener?.onDenied()
        }
    }
}

/** The picker asks the app before requesting a permission: the camera goes through the app's own flow. */
class SelectPermissionsInterceptListener : OnPermissionsInterceptListener {
    override fun requestPermission(fragment: Fragment?, permissionArray: Array<out String>?, call: OnRequestPermissionListener?) {
        val activity = fragment?.activity ?: return
        // Copies the Array<out String> into a plain Array<String>. A null array ends the request
        // without any callback.
        val permissions = permissionArray?.map { it }?.toTypedArray() ?: return
        // If any camera permission is asked for, the whole request goes through
        // interceptCameraPermission, and the other permissions in the array are not requested
        // here.
        if (permissions.any { it in PermissionManager.cameraPermissions }) {
            PhotoSelector.interceptCameraPermission(activity, call)
            return
        }
        // The other permissions are requested together, and the single granted flag is reported
        // for all of them.
        RTPermissions.requestPermissions(permissions, "") { granted -> call?.onCall(permissions, granted) }
    }

    override fun hasPermissions(fragment: Fragment?, permissionArray: Array<out String>?): Boolean {
        val activity = fragment?.activity ?: return false
        // A missing activity counts as not granted, and a null list counts as nothing missing. The
        // result is true only when the state of the whole set is ALLOWED.
        val permissions = permissionArray?.map { it }?.toTypedArray() ?: return true
        return RTPermissions.getPermissionState(activity, permissions) == PermissionState.ALLOWED
    }
}

/** Hands the picker's result to the app's listener. */
class SelectResultCallback(private val listener: PhotoSelector.OnSelectResultListener?) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null result is reported as an empty list, so the listener never gets null.
        listener?.onResult(result ?: emptyList())
    }

    override fun onCancel() {
        listener?.onCancel()
    }
}

/** Permission answer for the picker's camera request. */
class InterceptCameraPermissionRequest(private val call: OnRequestPermissionListener?) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // Reports the full camera permission set, whatever array the picker asked with.
        call?.onCall(PermissionManager.cameraPermissions, granted)
    }
}

/** Result of the camera: the shots go to the listener, nothing taken is a cancel. */
class OpenCameraInternalResultCallback(
    private val activity: Activity,
    private val listener: PhotoSelector.OnSelectResultListener?
) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        // An empty result, or an activity that is already finishing, is handled as a cancel rather
        // than a result.
        if (result.isNullOrEmpty() || activity.isFinishing) {
            listener?.onCancel()
        } else {
            listener?.onResult(result)
        }
    }

    override fun onCancel() {
        listener?.onCancel()
    }
}

/**
 * Crops the picked image to the xRatio:yRatio frame around its centre, writes it to the picker's
 * destination and hands the picker the result as a finished crop.
 */
class CropEngine(
    private val xRatio: Float,
    private val yRatio: Float,
    private val activity: FragmentActivity
) : CropFileEngine {
    override fun onStartCrop(fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>?, requestCode: Int) {
        val resolver = activity.contentResolver
        val source = try {
            resolver.openInputStream(srcUri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        // A stream that fails to open or decode, or a zero or negative ratio, ends the crop with
        // RESULT_CROP_ERROR.
        if (source == null || xRatio <= 0f || yRatio <= 0f) {
            fragment.onActivityResult(requestCode, Crop.RESULT_CROP_ERROR, Intent())
            return
        }
        // Takes the full width first and derives the height, then falls back to the full height if
        // that is too tall. For 1200x1600 at 4:3, the height is 900 and the frame starts at y=350.
        // For 1000x800 at 1:1, the derived height of 1000 is too tall, so the frame is 800x800 at
        // x=100.
        var width = source.width
        var height = (width * yRatio / xRatio).toInt()
        if (height > source.height) {
            height = source.height
            width = (height * xRatio / yRatio).toInt()
        }
        // Each offset is half of the leftover pixels, which centres the frame and keeps the
        // offsets non-negative.
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        try {
            // A file URI is written directly, and any other scheme goes through the content
            // resolver; the image is saved as JPEG at quality 90.
            val out = if (destinationUri.scheme == "file") File(destinationUri.path!!).outputStream()
            else resolver.openOutputStream(destinationUri)
            out?.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            fragment.onActivityResult(requestCode, Crop.RESULT_CROP_ERROR, Intent())
            return
        }
        // The result carries the destination and the actual size and ratio, so the picker treats
        // it as a finished crop.
        val data = Intent()
            .putExtra(MediaStore.EXTRA_OUTPUT, destinationUri)
            .putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
            .putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, height)
            .putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, xRatio / yRatio)
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, data)
    }
}

/** Resumes cropPic with the cropped file's path, or null when nothing was cropped. */
class CropResultCallback(private val cont: CancellableContinuation<String?>) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val media = result?.firstOrNull()
        // Prefers the cropped path and falls back to the original file's path.
        cont.safeResume(media?.cutPath ?: media?.realPath)
    }

    override fun onCancel() {
        cont.safeResume(null)
    }
}

/** Permission answer for cropPic: granted opens the gallery with the crop, refused resumes null. */
class CropPermissionRequest(
    private val cont: CancellableContinuation<String?>,
    private val activity: FragmentActivity,
    private val xRatio: Float,
    private val yRatio: Float,
    private val denyTitle: String,
    private val denyContent: String,
    private val requestTip: String
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // Selects a single image with CropEngine attached, so the picked image is cropped
            // before CropResultCallback receives it.
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(DefaultSelectorUIStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCropEngine(CropEngine(xRatio, yRatio, activity))
                .setMaxSelectNum(1)
                .forResult(CropResultCallback(cont))
        } else {
            // When refused, shows the deny dialog and resumes with null, so the suspended caller
            // does not wait forever.
            PhotoSelector.showPermissionDialog(activity, denyTitle, denyContent)
            cont.safeResume(null)
        }
    }
}

/** GIFs are left as they are; every other image is compressed. */
class CompressImageFilter : CompressionPredicate {
    override fun apply(path: String?): Boolean {
        // Returning false skips compression. This covers null or empty paths and names ending in
        // .gif in any letter case, e.g. "A.GIF".
        return !path.isNullOrEmpty() && !path.lowercase().endsWith(".gif")
    }
}

/** Resumes doCompressImage with the compressed file's path, or null on error. */
class CompressImageListener(private val cont: CancellableContinuation<String?>) : OnCompressListener {
    /**
     * Nothing happens at the start; only success or error resumes the continuation.
     */
    override fun onStart() {}

    override fun onSuccess(compressFile: File?) {
        cont.safeResume(compressFile?.absolutePath)
    }

    override fun onError(e: Throwable?) {
        cont.safeResume(null)
    }
}

/** Resumes doCompressVideo with the written file's path, or null when compression failed. */
class CompressVideoListener(
    private val cont: CancellableContinuation<String?>,
    private val dstPath: String
) : VideoCompress.CompressListener {
    override fun onStart() {}

    override fun onSuccess() {
        // The path passed on is the destination the caller chose, not one reported by the
        // compressor.
        cont.safeResume(dstPath)
    }

    override fun onFail() {
        cont.safeResume(null)
    }
}
