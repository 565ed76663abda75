/*
 * Opens a remote http or https file in an external viewer app, downloading it first when no usable
 * local copy exists. execute checks the url, derives a file name and MIME type, and then either
 * opens the stored file at once or queues a DownloadManager request. registerOpenOnComplete waits
 * for the matching completion broadcast and passes the same file to openFile. openFile launches a
 * viewer through a FileProvider content URI.
 */
package com.tmall.campus.assistant.agenui.function

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.core.content.FileProvider
import com.alibaba.fastjson.JSON
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import java.io.File
import java.util.Locale

/**
 * AgenUI 自定义 Function：`previewFile`
 *
 * 用途：
 * - 预览服务端返回的文件链接，MIME 类型按文件名猜测。
 *
 * 使用方式（Action.functionCall）：
 *
 * {
 *   "name": "previewFile",
 *   "args": {
 *     // 后端返回的文件地址（必填，http/https）
 *     "url": "https://host.example/xxx.pdf",
 *
 *     // 可选：下载请求附带的 headers
 *     "headers": {
 *       "Cookie": "..."
 *     }
 *   }
 * }
 *
 * 规则：
 * - 如果本地已存在同名且非空的文件：直接打开。
 * - 如果文件不存在：使用系统 DownloadManager 下载，下载完成后通过广播自动打开。
 */
class PreviewFileFunction : IFunction {
    /**
     * Every failure comes back as an error result instead of being thrown. Any exception,
     * including malformed JSON in the args, is caught and returned with its stack trace as the
     * message.
     */
    override fun execute(context: FunctionCallContext?, functionCallArgs: String?): FunctionResult {
        return try {
            val args = functionCallArgs?.let { JSON.parseObject(it) }
            val url = args?.getString("url")
            if (args == null || url.isNullOrEmpty()) {
                return FunctionResult.createError("Missing required parameter: url")
            }
            if (!URLUtil.isNetworkUrl(url)) {
                return FunctionResult.createError("Only http/https url is supported: $url")
            }

            val fileName = AgenFileStore.resolveFileName(args, url)
            val mimeType = guessMimeType(fileName)
            // The cached file and the download destination below are both derived from fileName.
            // Opening after the download finds the file only if targetFile and relativePath
            // resolve to the same location.
            val file = AgenFileStore.targetFile(fileName)

            // 已缓存，直接用系统方式打开
            if (file.exists() && file.length() > 0L) {
                openFile(file, mimeType)
                return FunctionResult.createSuccess(null)
            }

            val dm =
                AppInfo.application.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                    ?: return FunctionResult.createError("DownloadManager unavailable")

            // 若上次下载失败残留空文件，清理掉
            if (file.exists()) file.delete()

            // Downloads may run on metered and roaming networks and show no system notification,
            // so the toast below is the only visible feedback.
            val req = DownloadManager.Request(Uri.parse(url)).apply {
                setTitle(fileName)
                setMimeType(mimeType)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                setDestinationInExternalFilesDir(
                    AppInfo.application,
                    null,
                    AgenFileStore.relativePath(fileName)
                )

                // 可选 headers：例如 cookie 鉴权
                val headers = args.getJSONObject("headers")
                // Only entries with a non-empty key and a non-null value are sent, and each value
                // is converted with toString.
                headers?.forEach { (k, v) ->
                    if (k.isNotEmpty() && v != null) {
                        addRequestHeader(k, v.toString())
                    }
                }
            }

            val downloadId = dm.enqueue(req)
            registerOpenOnComplete(downloadId, file, mimeType)

            // Success is returned as soon as the download is queued, so a later download failure
            // never reaches the caller.
            ToastUtils.showToast("正在打开 $fileName")
            FunctionResult.createSuccess(null)
        } catch (e: Exception) {
            FunctionResult.createError(Log.getStackTraceString(e))
        }
    }

    private fun registerOpenOnComplete(downloadId: Long, file: File, mimeType: String) {
        val app = AppInfo.application
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The completion broadcast can carry the id of any download, so events for other
                // ids are ignored. A missing extra becomes -1 and is ignored as well.
                val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
                if (id != downloadId) return
                // Unregistering before opening means the receiver acts at most once for this
                // download.
                app.unregisterReceiver(this)
                openFile(file, mimeType)
            }
        }
        app.registerReceiver(
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    private fun openFile(file: File, mimeType: String) {
        if (!file.exists()) {
            ToastUtils.showToast("文件打开失败")
            return
        }
        val uri = FileProvider.getUriForFile(AppInfo.application, FILE_PROVIDER_AUTHORITY, file)
        // The read grant lets the viewer app read the content URI. NEW_TASK is needed because the
        // activity is started from the application context rather than from an Activity.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            AppInfo.application.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast("未找到可打开该文件的应用")
        }
    }

    private fun guessMimeType(fileName: String): String {
        val ext = MimeTypeMap.getFileExtensionFromUrl(fileName).lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }

    override fun getConfig(): FunctionConfig {
        return FunctionConfig("previewFile")
    }

    private companion object {
        @Deprecated("Deprecated")
        const val FILE_PROVIDER_AUTHORITY = "com.tmall.campus.ui.fileprovider"
    }
}
