/*
 * Uploads local files, mostly images, to an OSS bucket using short-lived STS credentials fetched
 * from a token service. Every upload path first calls ensureOssClientInited, which fetches a
 * token, builds the shared ossClient, stores the token's folder in currentDir and sets isInited.
 * upload and uploadAsync run on the IO dispatcher, reject images whose width or height is above
 * MAX_IMAGE_SIZE, and can compress with Luban. They then hand the path to onUpload for a blocking
 * put or onUploadByAsync for a callback-based put. Each put gets a fresh key from
 * generateObjectKey and reports to OssTracker. On an expired or invalid token the flag is cleared
 * and the upload is retried once with a rebuilt client.
 */
package com.tmall.campus.fileuploader

import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ImageUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UUIDGenerator
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

/**
 * 用于将文件上传到oss, 使用stsToken安全方式进行上传
 */
object FileUploader {

    /**
     * Log tag for size and progress messages.
     */
    const val TAG = "FileUploader"

    // 最大上传图片的尺寸
    const val MAX_IMAGE_SIZE = 30000

    /**
     * Both timeouts are in milliseconds, so 15 * 1000 is 15 seconds each; initOssClient copies
     * them into every ClientConfiguration it builds.
     */
    const val CONFIG_CONNECTION_TIMEOUT = 15 * 1000

    const val CONFIG_SOCKET_TIMEOUT = 15 * 1000

    /**
     * Number of requests the client runs at once.
     */
    const val CONFIG_MAX_CONCURRENT_REQUEST = 5

    /**
     * Retries the SDK makes on its own, separate from the single token retry done in onUpload and
     * onUploadByAsync.
     */
    const val CONFIG_MAX_ERROR_RETRY = 2

    /**
     * Written by initOssClient from the token's dir and read by generateObjectKey when no ossDir
     * is given; volatile so a value written under the lock is seen by upload threads.
     */
    @Volatile
    var currentDir: String? = null

    /**
     * True only while ossClient holds a built client; the token-retry paths reset it to force a
     * rebuild.
     */
    val isInited = AtomicBoolean(false)

    /**
     * Assigned only in initOssClient; reading it before then throws
     * UninitializedPropertyAccessException, which getObjectUrl checks with isInitialized.
     */
    lateinit var ossClient: OSSClient

    /**
     * 初始化oss client
     * @param accessKeyId stsToken
     * @param secretKeyId stsToken
     * @param securityToken stsToken
     * @param dir 当前上传到哪个文件夹
     */
    fun initOssClient(accessKeyId: String?, secretKeyId: String?, securityToken: String?, dir: String?) {
        // 缓存下当前上传目录
        currentDir = dir
        // A new configuration and client are built on every call, so a rebuild after token expiry
        // replaces the whole client rather than just its credentials.
        val conf = ClientConfiguration()
        conf.connectionTimeout = CONFIG_CONNECTION_TIMEOUT
        conf.socketTimeout = CONFIG_SOCKET_TIMEOUT
        conf.maxConcurrentRequest = CONFIG_MAX_CONCURRENT_REQUEST
        conf.maxErrorRetry = CONFIG_MAX_ERROR_RETRY

        OSSLog.enableLog() // 开启oss日志

        // The provider holds fixed STS values; once they lapse the service answers with one of the
        // error codes checked by isTokenInvalid.
        val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)

        ossClient = OSSClient(AppInfo.getAppContext(), END_POINT, credentialProvider, conf)
    }

    /**
     * Blocking request through a service created by APICenter; a thrown exception, a null call or
     * an empty body all end as null, which ensureOssClientInited treats as failure.
     */
    fun getOSSToken(): STSTokenInfo? {
        try {
            val tokenService: TokenService = APICenter.get().create(TokenService::class.java)
            val tokenInfo = tokenService.getToken()?.execute()?.body()
            tokenInfo?.let {
                return it
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 生成上传使用的 OSS 对象键
     * @param path 当前路径
     * @param ossDir 指定oss对象键路径
     * @return oss对象key
     */
    fun generateObjectKey(path: String, ossDir: String?): String {
        // An explicit ossDir gets two UUID segments. For example, ossDir "avatar" with path
        // "/sdcard/a.jpg" gives "avatar/<uuid>/<uuid>.jpg"; the endsWith check avoids a double
        // slash.
        if (!ossDir.isNullOrEmpty()) {
            return if (ossDir.endsWith("/")) {
                ossDir + UUIDGenerator.newOne() + "/" + UUIDGenerator.newOne() + "." + getFileExtension(path)
            } else {
                ossDir + "/" + UUIDGenerator.newOne() + "/" + UUIDGenerator.newOne() + "." + getFileExtension(path)
            }
        }

        // The token's folder gets one UUID segment. For example, "posts/" with "a.png" gives
        // "posts/<uuid>.png".
        if (!currentDir.isNullOrEmpty()) {
            return when {
                currentDir!!.endsWith("/") -> {
                    currentDir + UUIDGenerator.newOne() + "." + getFileExtension(path)
                }

                else -> {
                    currentDir + "/" + UUIDGenerator.newOne() + "." + getFileExtension(path)
                }
            }
        }

        // Used only when neither ossDir nor currentDir is set, with the same two-segment layout as
        // an explicit ossDir.
        return REMOTE_DIR + "/" + UUIDGenerator.newOne() + "/" + UUIDGenerator.newOne() + "." + getFileExtension(path)
    }

    /**
     * 确认oss client是否可用
     */
    @Synchronized
    fun ensureOssClientInited(): Boolean {
        // The flag is set only once a token was fetched and the client built, so a failed fetch is
        // tried again by the next call.
        if (!isInited.get()) {
            // The token fetch runs while holding the object lock, so concurrent callers wait here
            // and then find the flag set instead of each fetching a token.
            val tokenInfo = getOSSToken() ?: return false
            initOssClient(tokenInfo.stsAccessKeyId, tokenInfo.stsAccessKeySecret, tokenInfo.securityToken, tokenInfo.dir)
            isInited.set(true)
        }

        return true
    }

    /**
     * 同步上传方式
     * @param uploadFilePath 本地文件路径
     * @param isCompression 是否进行图片压缩, 默认需要
     * @param needCheckSize 是否需要检测大小, 默认需要检测
     * @param ossDir 本次使用哪个oss文件夹进行上传, ** 非必须 **
     * @return upload success or failed
     */
    suspend fun upload(uploadFilePath: String, isCompression: Boolean = true, needCheckSize: Boolean = true, ossDir: String? = null) = withContext(Dispatchers.IO) {
        // A null size from ImageUtil ends the upload with null. So does either side above 30000:
        // 30001x100 is rejected after a toast and a tracker record, while 30000x30000 passes.
        if (needCheckSize) {
            val imageSize = ImageUtil.getImageSize(uploadFilePath) ?: return@withContext null

            Logger.d(TAG, "$uploadFilePath size: ${imageSize.first}X${imageSize.second}")

            if (imageSize.first > MAX_IMAGE_SIZE || imageSize.second > MAX_IMAGE_SIZE) {
                val error = AppInfo.getAppContext().getString(R.string.image_over_max_size)
                ToastUtils.showToast(error)
                // 记录下大小
                OssTracker.fail("image over max size", "${imageSize.first}X${imageSize.second}")
                return@withContext null
            }
        }

        // 是否需要进行压缩
        val doCompressFileList = if (isCompression) {
            // Luban writes a compressed copy and the returned File's path becomes the upload body
            // and the key source; the original path is kept only for failure tracking.
            Luban.with(AppInfo.getAppContext())
                .load(uploadFilePath) // 加载文件路径
                .get(uploadFilePath) // 获取压缩文件
        } else {
            File(uploadFilePath)
        }

        // Blocks this IO thread until the put completes; a null result means the client could not
        // be prepared.
        return@withContext onUpload(
            doCompressFileList.path,
            ossDir,
            uploadFilePath,
        )
    }

    /**
     * 异步上传方式
     * @param uploadFilePath 本地文件路径
     * @param isCompression 是否进行图片压缩, 默认需要
     * @param needCheckSize 是否需要检测大小, 默认需要检测
     * @param ossDir 本次使用哪个oss文件夹进行上传, ** 非必须 **
     * @param callback 上传结果回调
     * @return 异步上传任务
     */
    suspend fun uploadAsync(
        uploadFilePath: String,
        isCompression: Boolean = true,
        needCheckSize: Boolean = true,
        ossDir: String? = null,
        callback: (OssResult) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Same checks as upload. On these early returns the callback is never invoked, and the
        // caller sees only a null task.
        if (needCheckSize) {
            val imageSize = ImageUtil.getImageSize(uploadFilePath) ?: return@withContext null

            Logger.d(TAG, "$uploadFilePath size: ${imageSize.first}X${imageSize.second}")

            if (imageSize.first > MAX_IMAGE_SIZE || imageSize.second > MAX_IMAGE_SIZE) {
                val error = AppInfo.getAppContext().getString(R.string.image_over_max_size)
                ToastUtils.showToast(error)
                // 记录下大小
                OssTracker.fail("image over max size", "${imageSize.first}X${imageSize.second}")
                return@withContext null
            }
        }

        // 是否需要进行压缩
        val doCompressFileList = if (isCompression) {
            Luban.with(AppInfo.getAppContext())
                .load(uploadFilePath) // 加载文件路径
                .get(uploadFilePath) // 获取压缩文件
        } else {
            File(uploadFilePath)
        }

        // The returned task is the SDK's handle for the put; the outcome arrives later through
        // callback.
        return@withContext onUploadByAsync(
            doCompressFileList.path,
            ossDir,
            uploadFilePath,
            callback
        )
    }

    /**
     * 异步方式
     * @param compressFilePath 进行压缩后的本地文件路径
     * @param uploadFilePath 需要上传文件的本地路径
     * @param ossDir 指定的oss对象键路径
     * @param callback 上传的结果
     * @param canRetry 凭证失效时是否再试一次（重试时为 false）
     * @return 异步执行的结果
     **/
    fun onUploadByAsync(
        compressFilePath: String,
        ossDir: String?,
        uploadFilePath: String,
        callback: (OssResult) -> Unit,
        canRetry: Boolean = true,
    ): OSSAsyncTask<PutObjectResult>? {
        // Starts empty so the catch block can still report when failure happens before a key is
        // generated.
        var objectKey = ""
        return try {
            // With no token, null is returned and callback is not invoked.
            if (!ensureOssClientInited()) {
                null
            } else {
                objectKey = generateObjectKey(compressFilePath, ossDir)

                val put = PutObjectRequest(BUCKET_NAME, objectKey, compressFilePath)

                // Progress is only logged; callers get no progress events.
                put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                    Logger.d(TAG, "上传: $currentSize / $totalSize")
                }

                // Even a completed request counts as success only with status 200; other codes are
                // passed to callback as failures carrying the code.
                ossClient.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        val code = result.statusCode
                        if (code == HTTP_OK) {
                            OssTracker.success(objectKey)
                            callback.invoke(OssResult(objectKey, null, null))
                        } else {
                            OssTracker.fail("cause by: $code", uploadFilePath, objectKey)
                            callback.invoke(OssResult(null, false, "cause by: $code"))
                        }
                    }

                    // A client exception fails at once. A service exception is retried once when
                    // canRetry is set and isTokenInvalid matches. The retry passes false, so a
                    // second token error ends in callback rather than looping.
                    override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                        if (clientException != null) {
                            clientException.printStackTrace()
                            OssTracker.fail(clientException.message.toString(), uploadFilePath, objectKey)
                            callback.invoke(OssResult(null, false, clientException.message))
                        } else if (serviceException != null) {
                            serviceException.printStackTrace()
                            OssTracker.fail(JSON.toJSONString(serviceException), uploadFilePath, objectKey)
                            if (canRetry && isTokenInvalid(serviceException)) { // 串码过期或者AK 无效需要再次尝试
                                // Clearing the flag makes ensureOssClientInited fetch a fresh STS
                                // token and rebuild ossClient before the upload is sent again.
                                isInited.compareAndSet(true, false)
                                // 递归补偿
                                if (ensureOssClientInited()) {
                                    // The task returned by this retry is not handed back; the
                                    // caller keeps the first task, while callback receives the
                                    // retry's outcome.
                                    onUploadByAsync(compressFilePath, ossDir, uploadFilePath, callback, false)
                                } else {
                                    callback.invoke(OssResult(null, false, serviceException.message))
                                }
                            } else {
                                callback.invoke(OssResult(null, false, serviceException.message))
                            }
                        } else {
                            // Neither exception was given, so a failure with no message is
                            // reported.
                            callback.invoke(OssResult(null, false, null))
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // Errors thrown while preparing the request are reported through callback as well as
            // by a null task.
            e.printStackTrace()
            OssTracker.fail(e.message.toString(), uploadFilePath, objectKey)
            callback.invoke(OssResult(null, false, e.message))
            null
        }
    }

    /**
     * 同步方式
     * @param compressFilePath 进行压缩后的本地文件路径
     * @param uploadFilePath 需要上传文件的本地路径
     * @param ossDir 指定的oss对象键路径
     * @param canRetry 凭证失效时是否再试一次（重试时为 false）
     * @return 上传的结果
     **/
    @JvmOverloads
    fun onUpload(
        compressFilePath: String,
        ossDir: String?,
        uploadFilePath: String,
        canRetry: Boolean = true,
    ): OssResult? {
        // Starts empty for the same reason as in onUploadByAsync.
        var objectKey = ""
        return try {
            if (!ensureOssClientInited()) { // 进行client 的初始化交给下一次的app的启动
                null
            } else {
                objectKey = generateObjectKey(compressFilePath, ossDir)

                val put = PutObjectRequest(BUCKET_NAME, objectKey, compressFilePath)

                // putObject blocks and throws ClientException or ServiceException on failure; the
                // catch blocks below map them to OssResult.
                val result = ossClient.putObject(put)
                val code = result.statusCode
                if (code == HTTP_OK) {
                    OssTracker.success(objectKey)
                    OssResult(objectKey, null, null)
                } else {
                    OssTracker.fail("cause by: $code", uploadFilePath, objectKey)

                    OssResult(null, false, "cause by: $code")
                }
            }
        } catch (clientException: ClientException) {
            //客户端异常,例如网络异常等
            clientException.printStackTrace()
            OssTracker.fail(clientException.message.toString(), uploadFilePath, objectKey)

            // This is the only failure path here whose middle OssResult value is true; every other
            // failure sets false.
            OssResult(null, true, clientException.message)
        } catch (serviceException: ServiceException) {
            //服务端异常
            serviceException.printStackTrace()
            OssTracker.fail(JSON.toJSONString(serviceException), uploadFilePath, objectKey)

            if (canRetry && isTokenInvalid(serviceException)) { // 串码过期或者AK 无效需要再次尝试
                // Same reset as the async path. The recursive call fetches a new token, builds a
                // new client and retries once with the same arguments.
                isInited.compareAndSet(true, false)
                // Returns the retry's result directly, and passing false stops a second token
                // error from recursing again.
                onUpload(compressFilePath, ossDir, uploadFilePath, false)
            } else {
                OssResult(null, false, serviceException.message)
            }
        } catch (e: Exception) {
            // Any other exception, including one from generateObjectKey or request setup, becomes
            // a failed result.
            e.printStackTrace()
            OssTracker.fail(e.message.toString(), uploadFilePath, objectKey)
            OssResult(null, false, e.message)
        }
    }

    /**
     * 确认当前凭证信息是否合法
     * @param serviceException 上传异常
     * @return 串码或者AK是否无效
     */
    fun isTokenInvalid(serviceException: ServiceException): Boolean {
        // Only these two error codes trigger the token retry; any other service error is returned
        // as a failure.
        return ERROR_TOKEN_INVALID == serviceException.errorCode ||
            ERROR_TOKEN_EXPIRED == serviceException.errorCode
    }

    /**
     * 查找指定路径下的后缀添加
     */
    fun getFileExtension(path: String): String {
        // Only a dot after the first character of the file name counts. For example, "a.jpg" gives "jpg", while
        // ".nomedia", "photo" and "dir.x/photo" give "".
        val lastDot = path.lastIndexOf('.')

        return when {
            // The + 1 also excludes a leading dot: for ".nomedia", lastDot is 0 and
            // lastIndexOf('/') + 1 is 0, and 0 > 0 is false.
            lastDot > path.lastIndexOf('/') + 1 -> {
                path.substring(lastDot + 1)
            }

            else -> ""
        }
    }

    /** Address of an uploaded object of the bucket. */
    fun getObjectUrl(objectKey: String): String = if (::ossClient.isInitialized) ossClient.presignPublicObjectURL(BUCKET_NAME, objectKey)
        else "https://$BUCKET_NAME.${END_POINT.substringAfter("://")}/$objectKey"

    /**
     * Bucket for every PutObjectRequest and for getObjectUrl.
     */
    const val BUCKET_NAME = "campus-content-prod"

    /**
     * Fallback folder used by generateObjectKey.
     */
    const val REMOTE_DIR = "user/post"

    /**
     * Endpoint given to every client; getObjectUrl drops its scheme to build the bucket host when
     * no client exists.
     */
    const val END_POINT = "https://oss-cn-hangzhou.aliyuncs.com"

    /**
     * Compared with ServiceException.errorCode in isTokenInvalid.
     */
    const val ERROR_TOKEN_EXPIRED = "SecurityTokenExpired" // 串码过期
    const val ERROR_TOKEN_INVALID = "InvalidAccessKeyId" // AK 过期

    /**
     * Only this status counts as success in both upload paths.
     */
    const val HTTP_OK = 200
}
