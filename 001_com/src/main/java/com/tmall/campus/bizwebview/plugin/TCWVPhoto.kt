/*
 * Exposes a WindVane plugin whose one action, uploadPhoto, lets a web page take or pick a single
 * photo or video, then checks it, compresses it and uploads it, and answers the page through its
 * callback. Control runs from execute to uploadPhoto, then to openCamera or openGallery, then
 * verifyAndCompressFile, then handleImages or handleVideo, and ends in doUpload. Each failure from
 * verifyAndCompressFile onward closes the loading screen with finishLoading before it reports
 * through safeError. The fields compressTask, job and ossAsyncTask hold the work in flight so that
 * the loading screen's cancel block can stop it. Settings are read from ConfigUtils each time they
 * are used.
 */
package com.tmall.campus.bizwebview.plugin

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Log
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.bizwebview.ui.LoadingActivity
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.photoselector.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ImageUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.video.VideoCompress
import com.tmall.campus.video.VideoUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Photo selection & upload management
 */
private fun WVCallBackContext.safeError(errResult: String, mes: String?, errorCode: String? = null) =
    safeError(retCode = errResult, msg = mes, code = errorCode)

/**
 * Holds per-instance state shared across one upload flow, so a second call that starts while
 * another runs overwrites the stored task references.
 */
class TCWVPhoto: WVApiPlugin() {

    // Keys, type values and error codes shared with the web side; the page must send these exact
    // strings.
    companion object {
        const val PLUGIN_NAME = "TCWVPhoto"

        const val TAG = PLUGIN_NAME

        // 方法名称列表
        const val ACTION_UPLOAD_PHOTO = "uploadPhoto" // 上传图片

        // 方法参数
        const val PARAM_TYPE = "type" // 图片选取途径
        /**
         * Value of the "type" parameter that routes to openCamera.
         */
        const val TYPE_CAMERA = "0" // 相机
        /**
         * Value of the "type" parameter that routes to openGallery.
         */
        const val TYPE_GALLERY = "1" // 相册

        // 方法回调
        const val RESULT_URL = "url" // cdn url
        /**
         * The raw object key, returned next to the CDN url built from it.
         */
        const val RESULT_OSS_KEY = "ossKey" // ossKey
        const val RESULT_LOCAL_PATH = "localPath" // local file path
        const val RESULT_MIME_TYPE = "mimeType" // 文件类型
        /**
         * Present in the result only when the cover upload returned a non-blank key.
         */
        const val RESULT_VIDEO_COVER = "videoCoverUrl" // 视频封面
        /**
         * Present only for videos and sent as the duration divided by 1000 with integer division.
         */
        const val RESULT_VIDEO_DURATION = "videoDuration" // 视频时长

        // 常量
        const val DEFAULT_SINGLE_COUNT = 1

        // 错误码
        const val ERROR_CLIENT = "CLIENT_ERROR"
        /**
         * Sent when the picker reports cancel; the loading screen is not open yet at that point.
         */
        const val ERROR_USER_CANCEL = "USER_CANCEL"
        const val ERROR_PERMISSION = "PERMISSION_ERROR"
        const val ERROR_SERVER = "SERVER_ERROR"
        const val ERROR_FILE = "FILE_ERROR"
        const val ERROR_UNKNOWN = "UNKNOWN_ERROR"
    }

    // Set only when handleVideo starts a compression, and cancelled by the loading screen's cancel
    // block.
    private var compressTask: VideoCompress.VideoCompressTask? = null
    // Coroutine started by verifyAndCompressFile; the coroutine launched in the camera result
    // listener is not stored here.
    private var job: Job? = null
    // Latest upload task from doUpload, kept so the cancel block can stop it; it is null while no
    // upload has started.
    private var ossAsyncTask: OSSAsyncTask<PutObjectResult>? = null

    // Read from config on every access with a fallback of 30, and passed to both pickers as the
    // video length limit.
    private val maxVideoDuration: Int
        get() = ConfigUtils.readIntConfig("feedback_max_video_duration", 30)


    /**
     * 触发压缩的阈值
     */
    private val compressThreshold get() = ConfigUtils.readLongConfig("compress_video_threshold", 0L)


    // Always returns true, so an unknown action is still claimed as handled and its caller gets an
    // error through the callback instead.
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_UPLOAD_PHOTO -> uploadPhoto(params, callback)
            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    // Validates the host and the JSON params, then dispatches on "type"; every rejection here is
    // reported without a loading screen.
    private fun uploadPhoto(params: String?, callback: WVCallBackContext?) {
        // The pickers and the loading screen need an Activity; when the webview context is
        // anything else, or the callback is null, nothing is opened.
        if (callback?.webview?.context !is Activity) {
            callback?.safeError(null)
            return
        }

        // params校验
        if (params.isNullOrBlank()) {
            callback?.safeError("HY_PARAM_ERR")
            return
        }
        // A missing "type" key makes getString throw, and the catch turns that into HY_PARAM_ERR;
        // it also catches any exception thrown synchronously while opening a picker.
        try {
            val json = JSONObject(params)
            val type = json.getString(PARAM_TYPE)
            when (type) {
                TYPE_CAMERA -> openCamera(context, callback)
                TYPE_GALLERY -> openGallery(context, callback)
                else -> callback?.safeError("HY_PARAM_ERR")
            }
        } catch (e: Exception) {
            callback?.safeError("HY_PARAM_ERR")
        }
    }

    // Opens the camera for one item and forwards cancel, denied permission or a result to the
    // callback.
    private fun openCamera(context: Context, callback: WVCallBackContext?) {
        val onSelectResultListener = object : PhotoSelector.OnSelectResultListener {
            override fun onCancel() {
                callback?.safeError(
                    errResult = "HY_FAILED",
                    mes = "the user has cancelled the selection",
                    errorCode = ERROR_USER_CANCEL
                )
            }

            // Work runs in a coroutine on the context so the mime type lookup and the file checks
            // stay off the listener call.
            override fun onResult(result: List<LocalMedia>) {
                context.launch {
                    if (result.isEmpty()) {
                        callback?.safeError(
                            errResult = "HY_FAILED",
                            mes = Resource.getString(R.string.file_common_error),
                            errorCode = ERROR_FILE
                        )
                        return@launch
                    }
                    // Only the first item is used, which matches the single-item count passed to
                    // the picker.
                    val uri = Uri.parse(result[0].path)
                    val mimeType = FileUtils.getMimeType(context, uri)
                    // 短视频需要loading
                    if (PhotoSelector.isVideo(mimeType)) {
                        withContext(Dispatchers.Main) { loading(context) }
                    }
                    verifyAndCompressFile(context, uri, callback)
                }
            }
        }
        val onPermissionResultListener = object : PhotoSelector.OnPermissionResultListener {
            override fun onDenied() {
                callback?.safeError(
                    errResult = "HY_FAILED",
                    mes = "permission denied",
                    errorCode = ERROR_PERMISSION
                )
            }
        }
        // The fourth argument 0 and the flag true are passed unchanged to PhotoSelector;
        // maxVideoDuration caps the recording length.
        PhotoSelector.openCamera(context, DEFAULT_SINGLE_COUNT, true, 0, maxVideoDuration, listener = onSelectResultListener, permissionListener = onPermissionResultListener)
    }

    // Same flow as openCamera, except that the result is handled directly in the listener and
    // loading is shown for every file type.
    private fun openGallery(context: Context, callback: WVCallBackContext?) {
        val onSelectResultListener = object : PhotoSelector.OnSelectResultListener {
            override fun onResult(result: List<LocalMedia>) {
                if (result.isEmpty()) {
                    callback?.safeError(
                        errResult = "HY_FAILED",
                        mes = Resource.getString(R.string.file_common_error),
                        errorCode = ERROR_FILE
                    )
                    return
                }
                val uri = Uri.parse(result[0].path)
                // Shown before verification so the user can cancel through the loading screen's
                // block at any point in the work that follows.
                loading(context) // 长时间操作: loading
                verifyAndCompressFile(context, uri, callback)
            }

            override fun onCancel() {
                callback?.safeError(
                    errResult = "HY_FAILED",
                    mes = "the user has cancelled the selection",
                    errorCode = ERROR_USER_CANCEL
                )
            }
        }
        val onPermissionResultListener = object : PhotoSelector.OnPermissionResultListener {
            override fun onDenied() {
                callback?.safeError(
                    errResult = "HY_FAILED",
                    mes = "permission denied",
                    errorCode = ERROR_PERMISSION
                )
            }
        }
        PhotoSelector.openGallery(context, DEFAULT_SINGLE_COUNT, true, 0, maxVideoDuration, listener = onSelectResultListener, permissionListener = onPermissionResultListener)
    }

    // Opens LoadingActivity and gives it a block that cancels whichever of the compression, the
    // upload and the stored job exists; null fields are skipped.
    private fun loading(context: Context) {
        LoadingActivity.loading(context) {
            compressTask?.cancel(true)
            ossAsyncTask?.cancel()
            job?.cancel()
        }
    }

    /**
     * 第一步：检查文件是否合法
     * 第二步：如需压缩则进行压缩
     * 第三步：调用上传
     */
    private fun verifyAndCompressFile(context: Context, uri: Uri, callback: WVCallBackContext?) {
        // Stored in job so that cancelling the loading screen stops the file checks and, for
        // images, the compression and upload that run inside this coroutine.
        job = context.launch {
            val mimeType = FileUtils.getMimeType(context, uri)
            // Both values must resolve; if either is null the flow ends with FILE_ERROR.
            val filePath = FileUtils.readFileFromUri(context, uri)
            if (filePath == null || mimeType == null) {
                finishLoading()
                callback?.safeError(
                    errResult = "HY_FAILED",
                    mes = Resource.getString(R.string.file_common_error),
                    errorCode = ERROR_FILE
                )
                return@launch
            }

            when {
                // A mime type that is neither image nor video ends the flow as HY_PARAM_ERR.
                PhotoSelector.isImage(mimeType) -> handleImages(context, filePath, callback)

                PhotoSelector.isVideo(mimeType) -> handleVideo(filePath, callback)

                else -> {
                    finishLoading()
                    callback?.safeError("HY_PARAM_ERR")
                }
            }
        }
    }

    // Closes the loading screen only if it is the top activity, so calling it when no loading
    // screen is shown does nothing.
    private fun finishLoading() {
        (ActivityStack.top as? LoadingActivity)?.finish()
    }

    // Rejects images whose size cannot be read or whose sides are too large, compresses the rest
    // and uploads the compressed file.
    private suspend fun handleImages(context: Context, filePath: String, callback: WVCallBackContext?) {
        // 判断图片是否超过压缩限制
        val width = ImageUtil.getImageSize(filePath)?.first
        val height = ImageUtil.getImageSize(filePath)?.second
        if (width == null || height == null) {
            finishLoading()
            callback?.safeError(
                errResult = "HY_FAILED",
                mes = Resource.getString(R.string.file_common_error),
                errorCode = ERROR_FILE
            )
            return
        }

        // Either side above 30000 fails; for example 30001 by 100 is rejected, while 30000 by
        // 30000 passes.
        if (width > 30000 || height > 30000) {
            finishLoading()
            callback?.safeError(
                errResult = "HY_FAILED",
                mes = Resource.getString(R.string.image_too_large_error),
                errorCode = ERROR_FILE
            )
            return
        }

        // 压缩
        val compressFilePath =
            PhotoSelector.doCompressImage(context, filePath)
        // A null compression result stops the flow; the original file is never uploaded in its
        // place.
        if (compressFilePath == null) {
            finishLoading()
            callback?.safeError(
                errResult = "HY_FAILED",
                mes = Resource.getString(R.string.image_compress_error),
                errorCode = ERROR_FILE
            )
            return
        }

        // The mime type in the result is the plain word "image", not the real subtype.
        doUpload(compressFilePath, mimeType = "image", callback = callback)
    }

    // Uploads a cover frame first, reads the duration, then either compresses the video before
    // uploading it or uploads the original, depending on the configured size threshold.
    private suspend fun handleVideo(filePath: String, callback: WVCallBackContext?) {

        Log.d(TAG, "handleVideo: start uploadVideo")
        // 第一步：上传封面
        var coverCDNUrl: String? = null
        // A cover failure does not stop the video upload; the result simply has no cover url.
        VideoUtil.getVideoCoverFile(filePath)?.absolutePath?.let { videoCoverPath ->
            FileUploader.upload(
                videoCoverPath,
                needCheckSize = false
            )?.let {
                // A blank key means the cover upload failed, so the local cover file is deleted;
                // on success the file is kept.
                if (it.objectKey.isNullOrBlank()) {
                    FileUtils.delete(videoCoverPath)
                } else {
                    coverCDNUrl = combineCDNUrl(it.objectKey!!)
                }
            }
        }
        // 视频时长
        val duration = VideoUtil.getVideoDuration(filePath)

        // 第二步 判断压缩
        if (FileUtils.getFileSizeFromPath(filePath) > compressThreshold) {
            // The file name carries the time to the second, under the webview's cache directory.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )
            val compressDirection = File.separator
            // 压缩文件路径
            val compressFilePath = callback?.webview?.context?.cacheDir?.absolutePath + compressDirection + "compress_VID_$timeStamp.mp4"
            // Compression runs asynchronously; this function returns at once and the upload
            // continues from onSuccess.
            compressTask = VideoCompress.compressVideoLow(
                filePath,
                compressFilePath,
                object :
                    VideoCompress.CompressListener {
                    override fun onStart() {
                        Log.d(TAG, "onStart: ")
                    }

                    // Starts a fresh IO coroutine on the callback, outside job, so cancelling the
                    // loading screen reaches this upload only through ossAsyncTask.
                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: ")
                        callback?.launch(Dispatchers.IO) {
                            doUpload(
                                compressFilePath,
                                coverCDNUrl,
                                duration,
                                mimeType = "video",
                                callback
                            )
                        }
                    }

                    // On failure the original file is not uploaded as a fallback.
                    override fun onFail() {
                        finishLoading()
                        callback?.safeError(
                            errResult = "HY_FAILED",
                            mes = Resource.getString(R.string.video_compress_error),
                            errorCode = ERROR_FILE
                        )
                    }

                    override fun onProgress(percent: Float) {
                        Log.d(TAG, "压缩: $percent")
                    }
                })
        } else {
            // Files at or below the threshold are uploaded as they are.
            doUpload(filePath, coverCDNUrl, duration, mimeType = "video", callback)
        }

    }

    // Starts an asynchronous upload and builds the page's result in the completion block; the
    // function itself returns as soon as the task has been created.
    private suspend fun doUpload(
        filePath: String,
        videoCoverUrl: String? = null,
        videoDuration: Int? = null,
        mimeType: String,
        callback: WVCallBackContext?
    ) {
        Log.d(TAG, "doUpload: $filePath $videoCoverUrl")
        // Filled only on success, then sent through safeSuccess.
        val result = JSONObject()
        val task = FileUploader.uploadAsync(
            filePath,
            isCompression = false,
            needCheckSize = false
        ) {
            // A blank key means failure; isClientException picks the error code: true gives
            // CLIENT_ERROR, false gives SERVER_ERROR and null gives UNKNOWN_ERROR.
            if (it.objectKey.isNullOrBlank()) {
                when (it.isClientException) {
                    true -> {
                        finishLoading()
                        callback?.safeError(
                            errResult = "HY_FAILED",
                            mes = Resource.getString(com.tmall.campus.bizwebview.R.string.upload_photo_error_client),
                            errorCode = ERROR_CLIENT
                        )
                    }

                    false -> {
                        finishLoading()
                        callback?.safeError(
                            errResult = "HY_FAILED",
                            mes = Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast),
                            errorCode = ERROR_SERVER
                        )
                    }

                    else -> {
                        finishLoading()
                        callback?.safeError(
                            errResult = "HY_FAILED",
                            mes = Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast),
                            errorCode = ERROR_UNKNOWN
                        )
                    }
                }
            } else {
                it.objectKey?.let { ossKey ->
                    result.run {
                        put(RESULT_URL, combineCDNUrl(ossKey))
                        put(RESULT_OSS_KEY, ossKey)
                        // filePath is the uploaded file, which is the compressed copy when
                        // compression ran.
                        put(RESULT_LOCAL_PATH, filePath)
                        put(RESULT_MIME_TYPE, mimeType)
                        // 封面
                        videoCoverUrl?.let {
                            put(RESULT_VIDEO_COVER, it)
                        }
                        // 时长
                        videoDuration?.let {
                            // For example, 15500 becomes 15.
                            put(RESULT_VIDEO_DURATION, it / 1000)
                        }
                    }
                }
                finishLoading()
                callback?.safeSuccess(result)
            }
        }
        // Stored before the null check so that the cancel block always sees the latest task.
        ossAsyncTask = task
        // A null task means the upload never started; this error carries no error code, unlike the
        // other failures.
        if (task == null) {
            finishLoading()
            callback?.safeError(
                errResult = "HY_FAILED",
                mes = Resource.getString(R.string.file_common_error)
            )
            return
        } else {
            Log.d(TAG, "doUpload: upload success")
        }

    }

    /**
     * 将阿里云oss的objectKey拼接转化为cdn无签的url
     * 拼接规则：https://<oss_file_domain_name>/objectKey
     */
    private fun combineCDNUrl(objectKey: String): String {
        val cdnDomain = ConfigUtils.readStringConfig("oss_file_domain_name", "")
        val uri = Uri.Builder().scheme("https").authority(cdnDomain).path(objectKey).build()
        return uri.toString()
    }
}
