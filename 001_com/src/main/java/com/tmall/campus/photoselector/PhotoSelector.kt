/*
 * Lets the user pick or capture photos and videos through a third-party picture selector, then
 * checks the chosen files and optionally compresses them. Each public entry point first asks the
 * permission helper for the state of its permission set. A DENY state shows a dialog that can open
 * system settings, ALLOWED launches the selector, and UNKNOWN starts a permission request that
 * receives every selection argument. Results come back through OnSelectResultListener, or through
 * a suspended coroutine for cropping. Picked media then goes through verifyAndProcessFile, which
 * classifies it by configured suffix lists and passes it to the image or video compressor, whose
 * library callbacks are bridged into suspend functions.
 */
package com.tmall.campus.photoselector

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionScene
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ImageUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.safeResume
import com.tmall.campus.video.VideoCompress
import kotlinx.coroutines.suspendCancellableCoroutine
import top.zibin.luban.Luban
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PhotoSelector {

    const val TAG = "PhotoSelector"

    /**
     * Callback for the selection flows. The entry points call onCancel themselves when the context
     * is not an AppCompatActivity or when permission is denied. Otherwise the listener is passed
     * on to the result callback objects.
     */
    interface OnSelectResultListener {
        fun onResult(result: List<LocalMedia>)
        fun onCancel()
    }

    /**
     * Extra callback used only by openGallery and openCamera. It fires right after onCancel when
     * the permission state is DENY.
     */
    interface OnPermissionResultListener {
        fun onDenied()
    }

    const val MIMETYPE_IMAGE = "image"
    const val MIMETYPE_VIDEO = "video"
    const val IMAGE_SUFFIX_CONFIG = "image_suffix_list"
    const val VIDEO_SUFFIX_CONFIG = "video_suffix_list"
    /**
     * Default limit on how many items, and how many videos, can be selected in one go.
     */
    const val DEFAULT_MAX_SIZE = 3
    /**
     * Default upper bound on video length in seconds. The camera flow passes it to both the
     * selectable-duration and the recording-length settings.
     */
    const val DEFAULT_MAX_VIDEO_DURATION = 30
    /**
     * Default limit handed to setSelectMaxFileSize: 300 × 1024 × 1024 = 314,572,800.
     */
    const val DEFAULT_MAX_FILE_SIZE = 300L * 1024 * 1024
    /**
     * Both storage permissions plus camera. openCameraAndGallery checks this set when
     * needAllPermission is true, and cropPic always checks it.
     */
    @JvmField
    val allPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * Reduced set used by openCameraAndGallery when needAllPermission is false. openGallery checks
     * PermissionManager.storagePermissions instead, not this array.
     */
    @JvmField
    val storagePermission = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Default size above which compressVideo re-encodes a video when compression is requested. A
     * file exactly at the threshold is kept as it is.
     */
    const val DEFAULT_VIDEO_COMPRESS_THRESHOLD = 52420000L // 视频超过约50M压缩

    /**
     * Only a FragmentActivity has the supportFragmentManager the dialog needs, so any other
     * Activity gets no dialog at all. The dismiss listener opens system settings only when the
     * user confirms.
     */
    fun showPermissionDialog(activity: Activity, title: String, content: String) {
        if (activity !is FragmentActivity) {
            return
        }
        val normalConfirmDialog = NormalConfirmDialog.newInstance(title, content)
        normalConfirmDialog.setOnDismissListener { isSure ->
            if (isSure) {
                JumpPathUtils.openSettings(activity)
            }
        }
        normalConfirmDialog.show(activity.supportFragmentManager, null)
    }

    /**
     * 同时打开相册和相机（根据需要是否处理所有权限）
     */
    fun openCameraAndGallery(
        context: Context,
        maxCount: Int = DEFAULT_MAX_SIZE,
        isSupportVideo: Boolean = false,
        minVideoDuration: Int = 0,
        maxVideoDuration: Int = DEFAULT_MAX_VIDEO_DURATION,
        fileSize: Long = DEFAULT_MAX_FILE_SIZE,
        needAllPermission: Boolean = true,
        reason: String? = null,
        scene: PermissionScene? = null,
        listener: OnSelectResultListener? = null
    ) {
        // Both the dialog and the selector need an AppCompatActivity, so any other context ends
        // the flow at once with onCancel.
        val activity = context as? AppCompatActivity ?: run {
            listener?.onCancel()
            return
        }

        val title: String
        var content: String
        if (needAllPermission) {
            title = Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_title)
            content = Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_content)
        } else {
            // 相册
            title = Resource.getString(com.tmall.campus.permission.R.string.storage_guide_title)
            content = Resource.getString(com.tmall.campus.ui.R.string.album_permission_content)
        }
        // A caller-supplied reason replaces only the content text; the title still follows
        // needAllPermission.
        if (reason != null) content = reason

        val permissions = if (needAllPermission) allPermissions else storagePermission

        // DENY shows the settings dialog and cancels, ALLOWED opens the selector directly, and
        // UNKNOWN asks for permissions. Any other state falls into the empty branch, where no
        // listener callback fires.
        when (RTPermissions.getPermissionState(activity, permissions)) {
            PermissionState.DENY -> {
                showPermissionDialog(activity, title, content)
                listener?.onCancel()
            }

            PermissionState.ALLOWED -> {
                selectPicsOrVideos(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
            }

            PermissionState.UNKNOWN -> {
                // Unlike openGallery and openCamera, this request also passes the scene. The
                // request object receives every selection argument plus the listener.
                RTPermissions.requestPermissions(
                    permissions,
                    content, scene,
                    OpenCameraAndGalleryRequest(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
                )
            }

            else -> {}
        }
    }

    /**
     * 打开相册
     */
    fun openGallery(
        context: Context,
        maxCount: Int = DEFAULT_MAX_SIZE,
        isSupportVideo: Boolean,
        minVideoDuration: Int = 0,
        maxVideoDuration: Int = DEFAULT_MAX_VIDEO_DURATION,
        fileSize: Long = DEFAULT_MAX_FILE_SIZE,
        listener: OnSelectResultListener?,
        permissionListener: OnPermissionResultListener? = null
    ) {
        val activity = context as? AppCompatActivity ?: run {
            listener?.onCancel()
            return
        }

        // Checks PermissionManager.storagePermissions rather than this object's storagePermission
        // array. On DENY, onCancel fires first and then permissionListener.onDenied.
        when (RTPermissions.getPermissionState(activity, PermissionManager.storagePermissions)) {
            PermissionState.DENY -> {
                showPermissionDialog(
                    activity,
                    Resource.getString(com.tmall.campus.ui.R.string.album_permission_title),
                    Resource.getString(com.tmall.campus.ui.R.string.album_permission_content),
                )
                listener?.onCancel()
                permissionListener?.onDenied()
            }

            PermissionState.ALLOWED -> {
                // Once storage access is granted, the same gallery launch as openCameraAndGallery
                // is used.
                selectPicsOrVideos(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
            }

            PermissionState.UNKNOWN -> {
                RTPermissions.requestPermissions(
                    PermissionManager.storagePermissions,
                    Resource.getString(com.tmall.campus.ui.R.string.album_permission_content),
                    OpenGalleryRequest(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener, permissionListener)
                )
            }

            else -> {}
        }
    }

    /**
     * 打开相机
     */
    fun openCamera(
        context: Context,
        maxCount: Int = DEFAULT_MAX_SIZE,
        isSupportVideo: Boolean = false,
        minVideoDuration: Int = 0,
        maxVideoDuration: Int = DEFAULT_MAX_VIDEO_DURATION,
        fileSize: Long = DEFAULT_MAX_FILE_SIZE,
        listener: OnSelectResultListener?,
        permissionListener: OnPermissionResultListener? = null
    ) {
        val activity = context as? AppCompatActivity ?: run {
            listener?.onCancel()
            return
        }

        // Checks PermissionManager.cameraPermissions. When they are allowed, control goes straight
        // to openCameraInternal, which opens the camera rather than the gallery.
        when (RTPermissions.getPermissionState(activity, PermissionManager.cameraPermissions)) {
            PermissionState.DENY -> {
                showPermissionDialog(
                    activity,
                    Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_title),
                    Resource.getString(com.tmall.campus.ui.R.string.camera_permission_content),
                )
                listener?.onCancel()
                permissionListener?.onDenied()
            }

            PermissionState.ALLOWED -> {
                openCameraInternal(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener)
            }

            PermissionState.UNKNOWN -> {
                RTPermissions.requestPermissions(
                    PermissionManager.cameraPermissions,
                    Resource.getString(com.tmall.campus.ui.R.string.camera_permission_content),
                    OpenCameraRequest(activity, maxCount, isSupportVideo, minVideoDuration, maxVideoDuration, fileSize, listener, permissionListener)
                )
            }

            else -> {}
        }
    }

    /**
     * 选择图片或视频
     */
    @SuppressLint("CheckResult")
    fun selectPicsOrVideos(
        activity: Activity,
        maxCount: Int = DEFAULT_MAX_SIZE,
        isSupportVideo: Boolean,
        minVideoDuration: Int,
        maxVideoDuration: Int,
        fileSize: Long,
        listener: OnSelectResultListener? = null,
    ) {
        // With video support the gallery lists all media types; otherwise it lists only images.
        val mimeType = if (isSupportVideo) {
            SelectMimeType.ofAll()
        } else {
            SelectMimeType.ofImage()
        }
        var outPutCameraPath = ""
        // For one specific device model on Android 10 or later, captured media is written to the
        // public Movies directory. Every other device passes the initial empty path to
        // setOutputCameraDir.
        if (Build.MODEL == "GAR-AN00" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outPutCameraPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath
        }
        // maxCount limits both total and video selections, and isWithSelectVideoImage lets images
        // and videos be chosen together. The chosen list reaches the caller through
        // SelectResultCallback, which wraps the listener.
        PictureSelector.create(activity)
            .openGallery(mimeType)
            .setSelectorUIStyle(DefaultSelectorUIStyle())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(maxCount)
            .setMaxVideoSelectNum(maxCount)
            .isWithSelectVideoImage(true)
            .setSelectMinDurationSecond(minVideoDuration)
            .setSelectMaxDurationSecond(maxVideoDuration)
            .setSelectMaxFileSize(fileSize)
            .setOutputCameraDir(outPutCameraPath)
            .setPermissionsInterceptListener(SelectPermissionsInterceptListener())
            .forResult(SelectResultCallback(listener))// 结果回调
    }

    /**
     * 检查权限
     */
    fun interceptCameraPermission(activity: Activity?, call: OnRequestPermissionListener?) {
        // Serves as a permission hook through the selector's OnRequestPermissionListener. ALLOWED
        // reports true for the camera permissions at once, and UNKNOWN defers to a request. DENY
        // only shows the dialog and never calls call, and a null activity returns before anything
        // happens.
        activity ?: return
        when (RTPermissions.getPermissionState(activity, PermissionManager.cameraPermissions)) {
            PermissionState.DENY -> {
                showPermissionDialog(
                    activity,
                    Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_title),
                    Resource.getString(com.tmall.campus.ui.R.string.camera_permission_content),
                )
            }

            PermissionState.ALLOWED -> {
                call?.onCall(PermissionManager.cameraPermissions, true)
            }

            PermissionState.UNKNOWN -> {
                RTPermissions.requestPermissions(
                    PermissionManager.cameraPermissions,
                    Resource.getString(com.tmall.campus.ui.R.string.camera_permission_content),
                    InterceptCameraPermissionRequest(call)
                )
            }

            else -> {}
        }
    }

    /**
     * 打开相机
     */
    @SuppressLint("CheckResult")
    fun openCameraInternal(
        activity: AppCompatActivity,
        maxCount: Int, isSupportVideo: Boolean,
        minVideoDuration: Int, maxVideoDuration: Int,
        fileSize: Long, listener: OnSelectResultListener?
    ) {
        // Uses the same mime-type choice as selectPicsOrVideos: all media with video support,
        // images otherwise.
        val mimeType = if (isSupportVideo) {
            SelectMimeType.ofAll()
        } else {
            SelectMimeType.ofImage()
        }

        // Unlike selectPicsOrVideos, the camera launch sets no UI style, image engine or output
        // directory. maxVideoDuration caps both recording length and selectable duration, and the
        // result callback also receives the activity.
        PictureSelector.create(activity)
            .openCamera(mimeType)
            .setSelectMaxDurationSecond(maxVideoDuration)
            .setRecordVideoMaxSecond(maxVideoDuration)
            .setSelectMinDurationSecond(minVideoDuration)
            .setMaxVideoSelectNum(maxCount)
            .setSelectMaxFileSize(fileSize)
            .forResult(OpenCameraInternalResultCallback(activity, listener))
    }

    /**
     * @param xRatio 宽比例
     * @param yRatio 高比例
     */
    suspend fun cropPic(
        activity: FragmentActivity, xRatio: Float, yRatio: Float,
        denyTitle: String = Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_title),
        denyContent: String = Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_content),
        requestTip: String = Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_content)
    ): String? {
        // Turns the permission check and the selector into one suspend call. DENY resumes with
        // null right away, ALLOWED resumes from CropResultCallback, and UNKNOWN hands the
        // continuation, the ratios and the texts to the request object.
        return suspendCancellableCoroutine { cont ->
            when (RTPermissions.getPermissionState(activity, allPermissions)) {
                PermissionState.DENY -> {
                    // 权限被拒绝
                    showPermissionDialog(activity, denyTitle, denyContent)
                    cont.safeResume(null)
                }

                PermissionState.ALLOWED -> {
                    // Only one image can be picked, and the CropEngine is built with the width and
                    // height ratios, e.g. 1f and 1f for a square.
                    PictureSelector.create(activity)
                        .openGallery(SelectMimeType.ofImage())
                        .setSelectorUIStyle(DefaultSelectorUIStyle())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCropEngine(CropEngine(xRatio, yRatio, activity))
                        .setMaxSelectNum(1)
                        .forResult(CropResultCallback(cont))
                }

                PermissionState.UNKNOWN -> {
                    // 申请权限
                    RTPermissions.requestPermissions(
                        allPermissions, requestTip,
                        CropPermissionRequest(cont, activity, xRatio, yRatio, denyTitle, denyContent, requestTip)
                    )
                }

                else -> {}
            }
        }
    }

    // android 10 以下返回的uri为实际地址，10以上为content
    fun getRealAbsolutePath(context: Context, result: List<LocalMedia>): List<String> {
        // The raw result is reported before any conversion.
        SelectorTracker.reportTransformedResult(result.toString())
        val fileList = mutableListOf<String>()
        val list = result.map { it.path }
        // Each path is parsed as a Uri and read through FileUtils.readFileFromUri. Entries that
        // yield null are dropped, so the output list can be shorter than the input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list.forEach {
                val path = FileUtils.readFileFromUri(context, Uri.parse(it))
                path?.let { path ->
                    fileList.add(path)
                }
            }
        } else {
            // Below Android 10 the paths are returned unchanged.
            fileList.addAll(list)
        }
        return fileList
    }

    /**
     * 验证并处理文件
     */
    suspend fun verifyAndProcessFile(
        context: Context, localMedia: LocalMedia, isNeedCompressImage: Boolean = false,
        isNeedCompressVideo: Boolean = false, videoThresholdSize: Long = DEFAULT_VIDEO_COMPRESS_THRESHOLD
    ): MediaFile? {
        // Picks the overload by API level: on Android 10 and above the path string is treated as a
        // Uri, below it as a file path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            verifyAndCompressFile(context, Uri.parse(localMedia.path), isNeedCompressImage, isNeedCompressVideo, videoThresholdSize)
        } else {
            verifyAndCompressFile(context, localMedia.path, isNeedCompressImage, isNeedCompressVideo, videoThresholdSize)
        }
    }

    // 从uri读取文件
    suspend fun verifyAndCompressFile(
        context: Context, uri: Uri, isNeedCompressImage: Boolean = false,
        isNeedCompressVideo: Boolean = false, videoThresholdSize: Long = DEFAULT_VIDEO_COMPRESS_THRESHOLD
    ): MediaFile? {
        // Both the type and a readable path are required. If either is missing, the generic error
        // toast is shown and the result is null.
        val mimeType = FileUtils.getMimeType(context, uri)
        val path = FileUtils.readFileFromUri(context, uri)
        if (path == null || mimeType == null) {
            ToastUtils.showToast(Resource.getString(R.string.file_common_error))
            return null
        }

        // Images are checked before videos, so a suffix present in both config lists is handled as
        // an image.
        if (isImage(mimeType)) {
            return compressImages(context, path, isNeedCompressImage)
        } else if (isVideo(mimeType)) {
            return compressVideo(context, path, isNeedCompressVideo, videoThresholdSize)
        } else {
            ToastUtils.showToast(Resource.getString(R.string.file_wrong_format))
            return null
        }
    }

    // 通过文件路径处理
    suspend fun verifyAndCompressFile(
        context: Context, absolutePath: String, isNeedCompressImage: Boolean = false,
        isNeedCompressVideo: Boolean = false, videoThresholdSize: Long = DEFAULT_VIDEO_COMPRESS_THRESHOLD
    ): MediaFile? {
        // 获取文件类型
        val mimeType = FileUtils.getFileExtensionFromPath(absolutePath)
        // Here the value checked against the suffix lists is the file extension taken from the
        // path.
        if (mimeType == null) {
            ToastUtils.showToast(Resource.getString(R.string.file_common_error))
            return null
        }

        if (isImage(mimeType)) {
            return compressImages(context, absolutePath, isNeedCompressImage)
        } else if (isVideo(mimeType)) {
            return compressVideo(context, absolutePath, isNeedCompressVideo, videoThresholdSize)
        } else {
            ToastUtils.showToast(Resource.getString(R.string.file_wrong_format))
            return null
        }
    }

    suspend fun compressImages(context: Context, filePath: String, isNeedCompressImage: Boolean = false): MediaFile? {
        // Images with a width or height above 30000 are rejected before any compression. For
        // example, 31000 × 800 fails and 30000 × 30000 passes.
        val limitLength = 30000

        val width = ImageUtil.getImageSize(filePath)?.first
        val height = ImageUtil.getImageSize(filePath)?.second

        if (width == null || height == null) {
            ToastUtils.showToast(Resource.getString(R.string.file_common_error))
            return null
        } else if (height > limitLength || width > limitLength) {
            ToastUtils.showToast(Resource.getString(R.string.image_too_large_error))
            return null
        }
        // Without compression, the original path is returned once the size check passes.
        if (!isNeedCompressImage) {
            return MediaFile(filePath, MIMETYPE_IMAGE)
        }

        // A null result from the Luban bridge shows the compression error toast and makes the
        // whole call return null.
        val compressedPath = doCompressImage(context, filePath)
        return if (compressedPath == null) {
            ToastUtils.showToast(Resource.getString(R.string.image_compress_error))
            null
        } else {
            MediaFile(compressedPath, MIMETYPE_IMAGE)
        }
    }

    suspend fun compressVideo(context: Context, filePath: String, isNeedCompressVideo: Boolean = false, videoThresholdSize: Long): MediaFile? {
        // Compression only happens when it is requested and the file is larger than the threshold;
        // otherwise the original path comes back. With the default threshold, a size of 40,000,000
        // is kept and 60,000,000 is compressed.
        if (!isNeedCompressVideo) {
            return MediaFile(filePath, MIMETYPE_VIDEO)
        }
        if (FileUtils.getFileSizeFromPath(filePath) <= videoThresholdSize) {
            return MediaFile(filePath, MIMETYPE_VIDEO)
        }
        // The output name carries the local time down to the second and is placed in the app cache
        // directory.
        val compressVideoFileName =
            "compress_VID_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".mp4"
        val compressVideoPath = context.cacheDir?.absolutePath + File.separator + compressVideoFileName
        // doCompressVideo can resume with null, in which case the generic file error is shown and
        // this function returns null.
        val compressedVideoPath = doCompressVideo(filePath, compressVideoPath)
        if (compressedVideoPath == null) {
            ToastUtils.showToast(Resource.getString(R.string.file_common_error))
            return null
        }
        return MediaFile(compressedVideoPath, MIMETYPE_VIDEO)
    }

    /**
     * Turns Luban's callback-based compression into a suspend call. The continuation is resumed
     * from CompressImageListener, and CompressImageFilter decides which inputs get processed.
     */
    suspend fun doCompressImage(context: Context, filePath: String): String? {
        return suspendCancellableCoroutine { imp ->
            Luban.with(context)
                .load(filePath)
                .ignoreBy(100)
                .filter(CompressImageFilter())
                .setCompressListener(CompressImageListener(imp))
                .launch()
        }
    }

    suspend fun doCompressVideo(filePath: String, dstPath: String): String? {
        // Suspends until CompressVideoListener resumes the continuation. The listener is given the
        // destination path alongside the continuation.
        return suspendCancellableCoroutine { imp ->
            VideoCompress.compressVideoLow(filePath, dstPath, CompressVideoListener(imp, dstPath))
        }
    }

    /**
     * Allowed suffixes come from config as a JSON string array and are read again on every call.
     * The input is lowercased before the lookup, so "JPG" matches an entry "jpg", but an uppercase
     * entry in config never matches. A miss or a parsing exception is reported and gives false.
     */
    fun isImage(suffix: String?): Boolean {
        val suffixStr = ConfigUtils.readStringConfig(IMAGE_SUFFIX_CONFIG, "")
        try {
            val imageSuffix = JSON.parseArray(suffixStr, String::class.java)
            return if (imageSuffix.contains(suffix?.lowercase())) {
                true
            } else {
                // 可能获取配置失败
                SelectorTracker.reportMissingSuffix("image: $suffix")
                false
            }
        } catch (e: Exception) {
            // 可能获取配置失败
            SelectorTracker.reportMissingSuffix(suffix.toString(), e.message.toString())
        }
        return false
    }

    /**
     * Follows the same rules as isImage, applied to the video suffix list read from
     * VIDEO_SUFFIX_CONFIG.
     */
    fun isVideo(suffix: String?): Boolean {
        val suffixStr = ConfigUtils.readStringConfig(VIDEO_SUFFIX_CONFIG, "")
        try {
            val videoSuffix = JSON.parseArray(suffixStr, String::class.java)
            return if (videoSuffix.contains(suffix?.lowercase())) {
                true
            } else {
                // 可能获取配置失败
                SelectorTracker.reportMissingSuffix("video: $suffix")
                false
            }
        } catch (e: Exception) {
            // 可能获取配置失败
            SelectorTracker.reportMissingSuffix(suffix.toString(), e.message.toString())
        }
        return false
    }
}
