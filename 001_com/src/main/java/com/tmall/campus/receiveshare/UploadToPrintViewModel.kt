/*
 * Takes a shared file from a content Uri to the print list: it reads the file's metadata, runs
 * local checks, asks the server what already exists, then uploads, requests conversion, polls
 * until conversion finishes, and adds the file to the list. Each stage posts a PrintState to the
 * LiveData so the UI can follow progress. A failure posts that stage's retry state and records a
 * tracking event. start must run first because it fills the private fields that every later stage
 * reads; the public stage methods can then be called again to retry from that point.
 */
package com.tmall.campus.receiveshare

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.receiveshare.api.AskEncodeData
import com.tmall.campus.receiveshare.api.ErrorCode
import com.tmall.campus.receiveshare.api.FileCheckData
import com.tmall.campus.receiveshare.api.OssTokenData
import com.tmall.campus.receiveshare.api.PrintApiRepository
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.StorageUtils
import com.tmall.campus.utils.UriUtils
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UploadToPrintViewModel : ViewModel() {

    /**
     * Posted with postValue, so any thread or dispatcher can update it; when several values are
     * posted quickly, observers may see only the last one.
     */
    val state = MutableLiveData<PrintState>()

    private var uri: Uri? = null

    private var md5: String? = null

    private var fileName: String? = null

    private var mimeType: String? = null

    private var ext: String? = null

    private var campusId: String? = null

    /**
     * preCheck treats -1 as an unreadable file, so this default also fails the check if start
     * never ran.
     */
    private var size = -1L

    /**
     * Read once when the ViewModel is built, in milliseconds; with the default of 3000,
     * askEncodeLoop polls every 3 seconds.
     */
    private val interval = ConfigUtils.readLongConfig(PRINT_CONVERT_POLL_INTERVAL, 3000)

    fun getPrintListUrl(): String = ConfigUtils.readStringConfig(PRINT_LIST_URL, "")

    /**
     * The default is 100 * 1024 * 1024 = 104857600 bytes; it is re-read on each call, so config
     * changes apply to the next check.
     */
    private fun getMaxSize() = ConfigUtils.readLongConfig(PRINT_MAX_SIZE, 100 * 1024 * 1024)

    suspend fun start(uri: Uri) {
        this.uri = uri
        // The md5 names the uploaded object, the temp file in the print cache dir that doUpload
        // falls back to, and every server request.
        md5 = MD5Utils.getFileMd5AndSaveToCache(uri)
        fileName = UriUtils.getFileName(uri)
        mimeType = AppInfo.application.contentResolver.getType(uri)
        // The extension is the text after the last dot, so "notes.v2.pdf" gives "pdf"; a null or
        // dotless name gives "".
        ext = File(fileName ?: "").extension
        campusId = SchoolUtils.getCampusId()
        size = UriUtils.getFileSize(uri)
        preCheck()
    }

    // 预校验文件大小、可用空间、文件md5是否存在
    suspend fun preCheck() {
        // pre_check
        state.postValue(PrintState.PreCheck)
        // 检查是否选择校区
        if (campusId.isNullOrBlank()) {
            state.postValue(PrintState.FailNotSelectCampus)
            return
        }
        // 检查文件大小
        if (size == -1L) {
            // 检查失败
            state.postValue(PrintState.FailFileError)
            // Code 2500 is shared by all three local size and space failures; only the extra
            // strings tell them apart.
            PrintTracker.track(
                2500, uri.toString(), "size: $size"
            )
            return
        }

        // 检查文件是否超过大小，获取配置中的大小限制，超过 MaxSize 提示文件大小超过上限
        if (size > getMaxSize()) {
            // 提示文件大小超过上限
            state.postValue(PrintState.FailFileOversize)
            PrintTracker.track(
                2500, uri.toString(), "size: $size"
            )
            return
        }
        // 检查可用空间是否足够
        if (!StorageUtils.canSave(size)) {
            // 提示空间不足
            state.postValue(PrintState.FailSpaceNotEnough)
            PrintTracker.track(
                2500,
                uri.toString(),
                "size: $size",
                "space: ${StorageUtils.getAvailableSpaceInBytes()}"
            )
            return
        }


        // The result has two layers: the transport response, and an inner response whose code and
        // data are read below.
        val response = PrintApiRepository.checkFile(md5, fileName, campusId)
        val data = response?.data
        // The inner code arrives as text; a non-numeric value parses to null and is handled as a
        // failure in the else branch.
        val privateCode = data?.data?.response?.code?.toIntOrNull()
        if (response?.isSuccessful() == true && privateCode == 0) {
            try {
                // The inner data comes back as a generic object, so it is serialized again and
                // parsed into FileCheckData.
                val fileData =
                    JSON.parseObject(JSON.toJSONString(data?.data?.response?.data), FileCheckData::class.java)
                // toBooleanStrictOrNull accepts only the exact texts "true" and "false"; values
                // such as "1" or "TRUE" give null and match none of the branches.
                if (fileData?.isRefuse?.toBooleanStrictOrNull() == true) {
                    // 文件不合法
                    state.postValue(PrintState.FailFileInvalid)
                    return
                }
                // Decision order: refused ends here; exists=false with existA4Pdf=false uploads;
                // exists=true with existA4Pdf=false converts; existA4Pdf=true goes straight to the
                // list; any other mix, such as a missing exists, falls through to the retry at the
                // end.
                if (fileData?.exists?.toBooleanStrictOrNull() == false && fileData.existA4Pdf?.toBooleanStrictOrNull() == false) {
                    // 原始文件和转码文件都不存在，进行上传
                    upload()
                    return
                }
                if (fileData?.exists?.toBooleanStrictOrNull() == true && fileData.existA4Pdf?.toBooleanStrictOrNull() == false) {
                    // 原始文件存在，转码文件不存在，进行转码
                    startEncode()
                    return
                }
                if (fileData?.existA4Pdf?.toBooleanStrictOrNull() == true) {
                    // 转码文件已存在，直接添加到打印列表
                    addToPrintList()
                    return
                }
                // 兜底，提示重试
                state.postValue(PrintState.PreCheckRetry)
                PrintTracker.track(
                    2501, uri.toString(), "preCheck fail: ${JSON.toJSONString(response)}"
                )
            } catch (e: Exception) {
                PrintTracker.track(
                    2501,
                    uri.toString(),
                    "preCheck fail: ${JSON.toJSONString(response)}",
                    " exception: ${e.message}"
                )
                state.postValue(PrintState.PreCheckRetry)
            }
        } else {
            // Only error codes that ErrorCode accepts show the server's message; all others get
            // the generic retry state.
            if (ErrorCode.useServerTip(data?.code)) {
                // 使用服务端提示
                PrintTracker.track(
                    2501, uri.toString(), "preCheck fail: ${JSON.toJSONString(response)}"
                )
                val failState = PrintState.Fail
                // When the server sends no msg, the local pre-check retry text is shown instead.
                failState.text = data?.msg ?: Resource.getString(R.string.pre_check_fail_retry)
                state.postValue(failState)
            } else {
                PrintTracker.track(
                    2501, uri.toString(), "preCheck fail: ${JSON.toJSONString(response)}"
                )
                state.postValue(PrintState.PreCheckRetry)
            }
        }
    }

    // 上传文件
    suspend fun upload() {
        state.postValue(PrintState.Upload)
        val response = PrintApiRepository.getOssToken()
        val data = response?.data
        // A null response still fails here: response?.isSuccessful() == false is false, but the
        // null data makes the inner code check true. This also lets data be used as non-null
        // below.
        if (response?.isSuccessful() == false || data?.data?.response?.code?.toIntOrNull() != 0) {
            PrintTracker.track(
                2502, uri.toString(), "upload get token fail: ${JSON.toJSONString(response)}"
            )
            state.postValue(PrintState.UploadRetry)
            return
        }
        try {
            val ossTokenData =
                JSON.parseObject(JSON.toJSONString(data.data?.response?.data), OssTokenData::class.java)
            // 拿到token之后上传文件
            doUpload(ossTokenData)
        } catch (e: Exception) {
            PrintTracker.track(
                2502,
                uri.toString(),
                "upload get token fail: ${JSON.toJSONString(response)}",
                " exception: ${e.message}"
            )
            state.postValue(PrintState.UploadRetry)
        }
    }

    // 上传OSS
    private suspend fun doUpload(data: OssTokenData?) {
        // HttpURLConnection blocks, so the whole request runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                // A missing host gives URL(""), which throws; the catch below turns that into
                // UploadRetry.
                val urlConnection = URL(data?.host ?: "")
                connection = urlConnection.openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.doInput = true
                connection.requestMethod = "POST"

                connection.setRequestProperty("Connection", "Keep-Alive")
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$BOUNDARY")
                // The object key is dir + md5 + "." + ext; dir "print/", md5 "abc" and ext "pdf"
                // give "print/abc.pdf". success_action_status asks for the 200 reply that the
                // response check requires.
                val params = mapOf(
                    "OSSAccessKeyId" to data?.ossAccessKeyId,
                    "policy" to data?.policy,
                    "Signature" to data?.signature,
                    "key" to "${data?.dir}${md5}.${ext}",
                    "success_action_status" to "200"
                )

                // All form fields are written before the file part, so the file stays the last
                // part of the body.
                DataOutputStream(connection.outputStream).use { dos ->
                    // 写入表单参数
                    params.forEach { (key, value) ->
                        dos.writeFormData(key, value)
                    }

                    // 写入文件
                    dos.writeBytes("--$BOUNDARY\r\n")
                    dos.writeBytes(
                        "Content-Disposition: form-data; name=\"file\"; filename=\"$md5.${ext}\"\r\n"
                    )
                    dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n")

                    val cacheFile = File(MD5Utils.getPrintCacheDir(), "${md5}.tmp")
                    // The Uri stream is tried first; the cached md5.tmp copy is used only when the
                    // Uri can no longer be opened.
                    val inputStream = UriUtils.getUriInputStream(uri) ?: if (cacheFile.exists()) {
                        FileInputStream(cacheFile)
                    } else {
                        null
                    }
                    if (inputStream == null) {
                        PrintTracker.track(
                            2503, uri.toString(), "doUpload fail, file is $cacheFile , inputStream is null"
                        )
                        state.postValue(PrintState.UploadRetry)
                        // Returning here closes the output stream through use and disconnects in
                        // finally, so no complete upload is sent.
                        return@withContext
                    }
                    inputStream.use { input ->
                        val buffer = ByteArray(8192) // 8KB buffer
                        var bytesRead: Int
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            dos.write(buffer, 0, bytesRead)
                        }
                    }

                    // The boundary with a trailing "--" marks the end of the multipart body.
                    dos.writeBytes("\r\n--$BOUNDARY--\r\n")
                    dos.flush()
                }

                // Reading responseCode completes the request and blocks until the server replies.
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    PrintTracker.track(
                        2503, uri.toString(), "doUpload fail: $responseCode", "params: ${JSON.toJSONString(params - "Signature")}"
                    )
                    state.postValue(PrintState.UploadRetry)

                    return@withContext
                }

                // 去转码
                startEncode()
            } catch (e: Exception) {
                PrintTracker.track(
                    2503, uri.toString(), "doUpload exception: ${e.message}"
                )
                state.postValue(PrintState.UploadRetry)
            } finally {
                // Runs on every path, including the early returns and exceptions, so the
                // connection is always released.
                connection?.disconnect()
            }
        }
    }

    private fun DataOutputStream.writeFormData(key: String?, value: String?) {
        // A null key or value leaves the whole part out rather than sending the text "null".
        if (key == null || value == null) return
        writeBytes("--$BOUNDARY\r\n")
        writeBytes("Content-Disposition: form-data; name=\"$key\"\r\n\r\n")
        writeBytes("$value\r\n")
    }


    suspend fun startEncode() {
        state.postValue(PrintState.Encode)
        // isImage tells the server whether to convert the file as an image.
        val response = PrintApiRepository.encode(md5, fileName, campusId, isImage())
        val data = response?.data
        // Success requires the inner data to be the String "true"; a Boolean or any other type
        // fails the as? String cast and leads to EncodeRetry.
        if (response?.isSuccessful() == true && (data?.data?.response?.data as? String)?.toBooleanStrictOrNull() == true) {
            askEncodeLoop()
        } else {
            PrintTracker.track(
                2504, uri.toString(), "encode fail: ${JSON.toJSONString(response)}"
            )
            state.postValue(PrintState.EncodeRetry)
        }
    }

    /**
     * Has no retry limit. It ends only on a transport failure, a parse exception or a non-blank
     * url, or when the calling coroutine is cancelled during the cancellable delay.
     */
    private suspend fun askEncodeLoop() {
        state.postValue(PrintState.Encode)
        var retry = 0
        while (true) {
            // The counter is only written into tracking messages and never limits the loop.
            retry++
            val response = PrintApiRepository.askEncodeSuc(md5, campusId, isImage())
            if (response == null || !response.isSuccessful()) {
                PrintTracker.track(
                    2505,
                    uri.toString(),
                    "ask encode fail: ${JSON.toJSONString(response)}, retry time $retry"
                )
                state.postValue(PrintState.EncodeRetry)
                return
            }
            val data = response.data
            try {
                val askEncodeData =
                    JSON.parseObject(JSON.toJSONString(data?.data?.response?.data), AskEncodeData::class.java)
                // A null or blank url means conversion is still running, so control falls through
                // to the delay and polls again.
                if (askEncodeData?.url?.isBlank() == false) {
                    // 转码成功
                    addToPrintList()
                    return
                }
            } catch (e: Exception) {
                PrintTracker.track(
                    2505,
                    uri.toString(),
                    "ask encode fail: ${JSON.toJSONString(response)}, retry time $retry,",
                    " exception: ${e.message}"
                )
                state.postValue(PrintState.EncodeRetry)
                return
            }
            // 转码未完成，等待后继续轮询
            delay(interval)
        }
    }

    suspend fun addToPrintList() {
        state.postValue(PrintState.AddToList)
        // Reached both after polling and directly from preCheck when a converted copy already
        // exists.
        val response = PrintApiRepository.addToPrintList(md5, fileName, campusId)
        val data = response?.data
        if (response?.isSuccessful() == true && (data?.data?.response?.data as? String)?.toBooleanStrictOrNull() == true) {
            // 成功
            state.postValue(PrintState.Success)
            // The cache is cleared only after success, so a retry at any earlier stage can still
            // fall back to the md5.tmp copy.
            deleteCache()
        } else {
            PrintTracker.track(
                2506, uri.toString(), "addToPrintList fail: ${JSON.toJSONString(response)}"
            )
            state.postValue(PrintState.AddToListRetry)
        }
    }

    /**
     * Exceptions are swallowed, so a failed delete never changes the Success state that was
     * already posted.
     */
    private fun deleteCache() {
        try {
            val filePaths = File(MD5Utils.getPrintCacheDir(), "${md5}.tmp")
            if (filePaths.exists()) {
                filePaths.delete()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * For example, "image/png" gives true, while "application/pdf" or a null type gives false.
     */
    private fun isImage() = mimeType?.startsWith("image/") == true

    /**
     * BOUNDARY appears in both the Content-Type header and every part delimiter, so a change must
     * keep them matching; the other constants are config-center keys.
     */
    companion object {
        // multipart 分隔符
        const val BOUNDARY = "boundary"

        // 转码轮询时间
        const val PRINT_CONVERT_POLL_INTERVAL = "print_convert_poll_interval"

        // 打印列表跳转地址
        const val PRINT_LIST_URL = "print_list_url"

        // 打印文档最大大小
        const val PRINT_MAX_SIZE = "print_max_size"
    }


}
