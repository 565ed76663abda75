/*
 * Queues an http/https download into the app's external files area under the name built by
 * AgenFileStore, then watches for completion so the calling surface can re-evaluate its function
 * values. execute validates the url, skips the work when a non-empty file of that name already
 * exists, builds a DownloadManager request whose title equals the local file name, and enqueues
 * it. That title is also the key isDownloadActive searches for, so
 * registerRefreshOnDownloadComplete can tell a finished file from a failed or cancelled download.
 * Each call that has a context registers its own receiver on the application, and that receiver
 * stays registered until one of those two outcomes is seen.
 */
package com.tmall.campus.assistant.agenui.function

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import android.webkit.URLUtil
import com.alibaba.fastjson.JSON
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.tmall.campus.assistant.agenui.AgenSurfaceRegistry
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils

/**
 * `downloadFile` —— 按入参 url 把文件下载到系统外部存储目录 `Android/data/<pkg>/files/A2UIFiles`，
 * 文件名：MD5(url) 拼接扩展名，扩展名取自 JSON 参数 `fileName`，否则按 url + mimeType 用 [URLUtil.guessFileName] 推断。
 *
 * 入参（JSON 字符串）：
 * - `url`（必填）：下载源，`http/https`；
 * - `fileName`：可选，用于确定本地文件扩展名；
 * - `headers`：可选，透传给 `DownloadManager.Request.addRequestHeader`；
 * - `mimeType`：可选，供 [URLUtil.guessFileName] 推断扩展名。
 *
 * 返回值：下载已入队后返回成功（无值）；任何异常返回错误，内容为栈信息；
 * 已存在的同名文件视为已下载，返回成功且不重复入队。
 *
 * 下载完成后刷新对应 Surface 的函数调用结果。
 */
class DownloadFileFunction : IFunction {

    override fun execute(context: FunctionCallContext?, jsonString: String?): FunctionResult = try {
        val obj = jsonString?.let(JSON::parseObject)
        val url = obj?.getString("url")
        if (url.isNullOrEmpty()) {
            FunctionResult.createError("Missing required parameter: url")
        } else if (!URLUtil.isNetworkUrl(url)) {
            FunctionResult.createError("Only http/https url is supported: $url")
        } else {
            val documentId = AgenFileStore.resolveFileName(obj, url)

            // A zero-length file counts as absent, so an empty leftover is downloaded again
            // instead of being reported as existing.
            if (AgenFileStore.isCached(documentId)) {
                ToastUtils.showToast("文件已存在：$documentId")
                FunctionResult.createSuccess(null)
            } else {
                val request = DownloadManager.Request(Uri.parse(url)).apply {
                    // The title is matched later in isDownloadActive, so it must stay equal to
                    // documentId.
                    setTitle(documentId)
                    setAllowedOverMetered(true)
                    setAllowedOverRoaming(true)
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    // This writes to the same relative path that AgenFileStore.targetFile reads,
                    // so isCached and checkFileDownloaded see this download once it lands.
                    setDestinationInExternalFilesDir(
                        AppInfo.application,
                        null,
                        AgenFileStore.relativePath(documentId)
                    )
                }

                // JSON 参数扩展：headers（透传给请求头）。
                obj?.getJSONObject("headers")?.forEach { (key, value) ->
                    if (key.isNotEmpty() && value != null) request.addRequestHeader(key, value.toString())
                }

                val dm = AppInfo.application
                    .getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                    ?: return FunctionResult.createError("DownloadManager unavailable")

                dm.enqueue(request)

                // Without a caller context there is no surface instance id. The download still
                // runs, but nothing is refreshed when it ends.
                context?.let { registerRefreshOnDownloadComplete(it.instanceId, documentId) }

                ToastUtils.showToast("开始下载 $documentId")

                FunctionResult.createSuccess(null)
            }
        }
    } catch (e: Exception) {
        FunctionResult.createError(Log.getStackTraceString(e))
    }

    /**
     * 监听 [DownloadManager] 下载完成广播，目标文件就绪后调用 `SurfaceManager.invalidateFunctionCallValues` 刷新。
     * 目标文件就绪，或同名下载已不在进行中（失败、取消）时，反注册 receiver。
     */
    private fun registerRefreshOnDownloadComplete(instanceId: Int, fileName: String) {
        val application = AppInfo.application
        application.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    // The receiver hears the completion of any download from the app, so it
                    // identifies its own by checking its target file rather than a download id.
                    if (intent?.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return

                    if (AgenFileStore.isCached(fileName)) {
                        application.unregisterReceiver(this)
                        ToastUtils.showToast("下载完成")
                        AgenSurfaceRegistry.get(instanceId)?.invalidateFunctionCallValues()
                    } else {
                        val dm = application.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                        // While another pending, running or paused download with the same title
                        // remains, the receiver stays registered and waits for that download.
                        // Otherwise this download failed or was cancelled, and the receiver is
                        // removed without a refresh.
                        if (dm != null && !isDownloadActive(dm, fileName)) application.unregisterReceiver(this)
                    }
                }
            },
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    private fun isDownloadActive(dm: DownloadManager, title: String): Boolean =
        dm.query(
            DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
            )
        )?.use { c ->
            val col = c.getColumnIndex(DownloadManager.COLUMN_TITLE)
            // The loop stops at the first row whose title matches. A null cursor from query counts
            // as no active download.
            var found = false
            while (!found && c.moveToNext()) found = c.getString(col) == title
            found
        } ?: false

    override fun getConfig(): FunctionConfig = FunctionConfig("downloadFile")
}
