/*
 * Uploads one local file to an OSS bucket with temporary STS credentials, as a suspending call
 * that reports every outcome as a StsUploadResult instead of throwing. upload runs checkParams
 * first and then createOssClient. If either fails, upload logs the error, reports it to OssTracker
 * and returns a failed result at once. Otherwise it wraps the SDK's asyncPutObject in a
 * cancellable coroutine, so the SDK's success and failure callbacks resume it exactly once through
 * resumeIfActive. Cancelling the caller's coroutine cancels the SDK task. isTokenInvalid picks out
 * credential-related service codes so they get a distinct error message.
 */
package com.tmall.campus.fileuploader

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

/**
 * STS 临时凭证直传 OSS。
 * 只负责上传，不刷新 token、不拉起业务流程。
 */
object StsDirectUploader {

    private const val TAG = "StsDirectUploader"

    /**
     * A successful result carries ossKey and a failed one carries errorMessage. Every failure path
     * logs the error and calls OssTracker.fail once before producing its result. When onProgress
     * is null, no progress callback is attached.
     */
    suspend fun upload(
        filePath: String,
        endpoint: String,
        bucketName: String,
        ossKey: String,
        accessKeyId: String,
        accessKeySecret: String,
        securityToken: String,
        onProgress: ((currentSize: Long, totalSize: Long) -> Unit)?
    ): StsUploadResult {
        // 上传前参数校验
        checkParams(
            filePath = filePath,
            endpoint = endpoint,
            bucketName = bucketName,
            ossKey = ossKey,
            accessKeyId = accessKeyId,
            accessKeySecret = accessKeySecret,
            securityToken = securityToken
        )?.let { error ->
            Logger.e(TAG, "${"upload aborted: $error"}, ossKey: $ossKey")
            // The return inside let leaves upload itself, because let is inline, so no client is
            // created for invalid input.
            OssTracker.fail(error, filePath, ossKey)
            return StsUploadResult(
                false,
                errorMessage = error
            )
        }
        // 创建 OSS 客户端
        val client = createOssClient(
            endpoint = endpoint,
            accessKeyId = accessKeyId,
            accessKeySecret = accessKeySecret,
            securityToken = securityToken
        )
            ?: run {
                // createOssClient returns null only when constructing the client threw, and that
                // exception has already been logged there.
                val error = "create oss client failed, endpoint: $endpoint"
                Logger.e(TAG, error)
                OssTracker.fail(error, filePath, ossKey)
                return StsUploadResult(
                    false,
                    errorMessage = error
                )
            }
        // 开始上传
        return suspendCancellableCoroutine { cont ->
            try {
                val request = PutObjectRequest(bucketName, ossKey, filePath).apply {
                    // Progress is wired only when the caller passed a callback, so the request
                    // carries no progress listener otherwise.
                    onProgress?.let { callback ->
                        progressCallback = object : OSSProgressCallback<PutObjectRequest> {
                            override fun onProgress(
                                request: PutObjectRequest,
                                currentSize: Long,
                                totalSize: Long
                            ) {
                                // Progress that arrives after cancellation or after the result was
                                // delivered is dropped, so the caller never sees updates once
                                // upload has returned.
                                if (cont.isActive) callback(currentSize, totalSize)
                            }
                        }
                    }
                }
                // The returned task handle is kept only so the cancellation hook below can stop
                // the transfer.
                val task = client.asyncPutObject(
                    request,
                    object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onSuccess(
                            request: PutObjectRequest,
                            result: PutObjectResult
                        ) {
                            // Only HTTP 200 counts as success. Any other status, for example 204,
                            // becomes the failure "upload failed, statusCode: 204".
                            if (result.statusCode == FileUploader.HTTP_OK) {
                                Logger.d(TAG, "upload success, ossKey: $ossKey")
                                OssTracker.success(ossKey)
                                cont.resumeIfActive(StsUploadResult(true, ossKey = ossKey))
                            } else {
                                val error = "upload failed, statusCode: ${result.statusCode}"
                                Logger.e(TAG, "$error, ossKey: $ossKey")
                                OssTracker.fail(error, filePath, ossKey)
                                cont.resumeIfActive(StsUploadResult(false, errorMessage = error))
                            }
                        }

                        override fun onFailure(
                            request: PutObjectRequest,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            // The service exception is checked first, so when both exceptions are
                            // present the service error code decides the message.
                            val error = when {
                                serviceException != null -> {
                                    val code = serviceException.errorCode.orEmpty()
                                    // For example, the code "SecurityTokenExpired" yields "sts
                                    // token invalid: SecurityTokenExpired", while any other code
                                    // falls through to the generic service error text.
                                    if (isTokenInvalid(code)) {
                                        "sts token invalid: $code"
                                    } else {
                                        "service error: $code ${serviceException.message.orEmpty()}"
                                    }
                                }
                                clientException != null -> "client error: ${clientException.message.orEmpty()}"
                                else -> "unknown upload error"
                            }
                            Logger.e(TAG, "$error, ossKey: $ossKey")
                            OssTracker.fail(error, filePath, ossKey)
                            cont.resumeIfActive(StsUploadResult(false, errorMessage = error))
                        }
                    }
                )
                // 协程取消时中止上传任务
                cont.invokeOnCancellation { task.cancel() }
            } catch (t: Throwable) {
                // This catches anything thrown while building the request or starting the task. In
                // that case no cancellation hook has been registered.
                val error = "upload exception: ${t.message.orEmpty()}"
                Logger.e(TAG, "$error, ossKey: $ossKey")
                OssTracker.fail(error, filePath, ossKey)
                cont.resumeIfActive(StsUploadResult(false, errorMessage = error))
            }
        }
    }

    /**
     * Returns the first problem found as a message, or null when everything passes. String fields
     * are checked before the file is touched, so blank input never reaches the file system.
     */
    fun checkParams(
        filePath: String,
        endpoint: String,
        bucketName: String,
        ossKey: String,
        accessKeyId: String,
        accessKeySecret: String,
        securityToken: String
    ): String? {
        if (filePath.isBlank()) {
            return "file path is blank"
        }
        if (endpoint.isBlank()) {
            return "endpoint is blank"
        }
        if (bucketName.isBlank()) {
            return "bucket name is blank"
        }
        if (ossKey.isBlank()) {
            return "oss key is blank"
        }
        // All three STS parts are required together and share one message, so the text does not
        // say which one is blank.
        if (accessKeyId.isBlank() || accessKeySecret.isBlank() || securityToken.isBlank()) {
            return "sts credential is incomplete"
        }
        val file = File(filePath)
        // A path that names a directory fails here, with the same message as a missing file.
        if (!file.exists() || !file.isFile) {
            return "file not exists: $filePath"
        }
        if (!file.canRead()) {
            return "file not readable: $filePath"
        }
        // Zero-length files are rejected, so an empty object is never uploaded.
        if (file.length() <= 0L) {
            return "file is empty: $filePath"
        }
        return null
    }

    fun createOssClient(
        endpoint: String,
        accessKeyId: String,
        accessKeySecret: String,
        securityToken: String
    ): OSSClient? {
        return try {
            val config = ClientConfiguration().apply {
                // The SDK takes these timeouts in milliseconds, so both are 15 seconds. The SDK
                // itself retries a failed request up to 2 times before the failure callback fires.
                connectionTimeout = 15_000
                socketTimeout = 15_000
                maxConcurrentRequest = 5
                maxErrorRetry = 2
            }
            // 使用 STS 提供的 accessKeyId、accessKeySecret、securityToken 创建签名凭证
            val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
            // The client is built with the application context from AppInfo. A fresh client is
            // created for every upload.
            OSSClient(AppInfo.getAppContext(), endpoint, credentialProvider, config)
        } catch (e: Throwable) {
            Logger.e(TAG, "createOssClient failed: ${e.message.orEmpty()}")
            null
        }
    }

    /**
     * This is an exact, case-sensitive match on two codes. Null or any other code returns false.
     */
    fun isTokenInvalid(errorCode: String?): Boolean {
        return errorCode == "InvalidAccessKeyId" || errorCode == "SecurityTokenExpired"
    }

    /** 只有协程仍活跃时才 resume，防止重复 resume 崩溃 */
    fun CancellableContinuation<in StsUploadResult>.resumeIfActive(result: StsUploadResult) {
        // isActive becomes false once the continuation has been resumed or cancelled, so a late
        // result after cancellation is silently discarded.
        if (isActive) resume(result)
    }
}
