/*
 * Bridges web page calls to Android sharing: execute routes an action name to share or shareFile,
 * and each parses the JSON params with fastjson, checks isValid and answers through the callback's
 * safeSuccess or safeError. Work runs in a coroutine started by the callback's launch extension on
 * Dispatchers.IO. share picks a path by platform: systemShare sends the webpage URL as text, and
 * panelShare shows a ShareView on the main thread. shareFile downloads the file into memory,
 * writes it into a "shareFile" folder under internal storage after clearing that folder, exposes
 * it through FileProvider and opens the system chooser.
 */
package com.tmall.campus.and.share

import android.content.Intent
import androidx.core.content.FileProvider
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.alibaba.fastjson.JSON
import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareFileData
import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

@Version(2)
class ShareJsBridge : WVApiPlugin() {

    companion object {
        // Plugin
        const val PLUGIN_NAME = "ShareJsBridge"

        // Action
        const val ACTION_SHARE = "share"
        const val ACTION_SHARE_FILE = "shareFile"

        // Platform
        const val PLATFORM_SYSTEM = "system"
        const val PLATFORM_PANEL = "panel"
        const val PLATFORM_WECHAT = "wechat"
    }

    /**
     * Always returns true, even for unsupported actions, which get their error through the
     * callback instead; with a null callback nothing is reported.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_SHARE -> {
                share(params, callback)
            }
            ACTION_SHARE_FILE -> {
                shareFile(params, callback)
            }
            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    /**
     * With a null callback no coroutine starts and null is returned; any parse or share exception
     * becomes an error whose text is the exception message.
     */
    fun share(params: String?, callback: WVCallBackContext?) = callback?.launch(Dispatchers.IO) {
        try {
            val shareInfo = JSON.parseObject(params, ShareInfo::class.java)
            if (!shareInfo.isValid()) {
                callback.safeError("invalid params!")
                return@launch
            }
            // A platform value other than PLATFORM_SYSTEM or PLATFORM_PANEL, such as
            // PLATFORM_WECHAT, matches no branch and sends neither success nor error.
            when (shareInfo.platform) {
                PLATFORM_SYSTEM -> {
                    // When data is null the let body is skipped, so no callback is sent.
                    shareInfo.data?.let { systemShare(it, callback) }
                }
                PLATFORM_PANEL -> {
                    // data is only checked for null here; panelShare receives the whole ShareInfo.
                    shareInfo.data?.let { panelShare(shareInfo, callback) }
                }
            }
        } catch (e: Exception) {
            callback.safeError(e.message)
        }
    }

    /**
     * Returns the launched Job so callers can wait on or cancel it, or null when callback is null.
     */
    fun shareFile(params: String?, callback: WVCallBackContext?):Job? {
        val job = callback?.launch(Dispatchers.IO) {
                try {
                    val data = JSON.parseObject(params, ShareFileData::class.java)
                    if (!data.isValid()) {
                        callback.safeError("invalid params!")
                        return@launch
                    }

                    val fileUrl = data.source
                    val fileName = data.fileName
                    val fileType = data.fileType

                    // Besides rejecting blank values, this check smart-casts fileName and fileType
                    // to non-null String for the call below.
                    if (fileUrl.isNullOrBlank()
                        || fileName.isNullOrBlank()
                        || fileType.isNullOrBlank()) {

                        callback.safeError("invalid params!")
                        return@launch
                    }

                    downloadAndSharePdf(callback, fileUrl, fileName, fileType)
                } catch (e: Exception) {
                    callback.safeError(e.message)
                }
            }
        return job
    }
        
    /**
     * Requires the web view's context; without it an error with a null message is sent and nothing
     * is written.
     */
    suspend fun downloadAndSharePdf(callback: WVCallBackContext, fileUrl: String?, fileName: String, fileType: String) {
        val context = callback.webview?.context
        if (context == null) {
            callback.safeError(null)
            return
        }
        try {
            // Create or get a directory to store shared files.
            val shareDir = File(context.filesDir, "shareFile")

            // Create the directory if it doesn't exist.
            if (!shareDir.exists()) {
                shareDir.mkdir()
            }

            // Optional: Delete old files to save space.
            deleteOldFiles(shareDir)

            // Download the PDF data from the URL.
            val pdfData = downloadPdf(fileUrl) ?: run {
                callback.safeError("Failed to download file.")
                return
            }

            // Create a new file within the shared directory; only the last path segment is kept.
            val imageFile = File(shareDir, File("$fileName.$fileType").name)

            // Write the downloaded data to the file.
            FileOutputStream(imageFile).use { it.write(pdfData) }

            // Retrieve the content URI for the file.
            val fileUri = FileProvider.getUriForFile(context, "com.tmall.campus.ui.fileprovider", imageFile)

            // Call the success callback
            callback.safeSuccess(null)

            // Create share intent to initiate file sharing.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                // The MIME type is fixed to PDF whatever fileType says.
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                // Lets the app chosen in the chooser read the content URI without storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Show the system share options dialog.
            context.startActivity(Intent.createChooser(shareIntent, "Share PDF"))
        } catch (e: Exception) {
            callback.safeError(e.message)
        }
    }

    /**
     * Only direct regular files are deleted; subfolders stay, and a null listFiles result (not a
     * directory or unreadable) leaves nothing to do.
     */
    fun deleteOldFiles(directory: File) {
        // Iterate through files in the directory and delete every regular file.
        directory.listFiles()?.forEach { file ->
            if (file.isFile) {
                try {
                    file.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A null or malformed URL throws MalformedURLException, an IOException, so it also yields
     * null; exceptions of other types reach the caller's catch.
     */
    suspend fun downloadPdf(fileUrl: String?): ByteArray? = withContext(Dispatchers.IO) {
        var conn: HttpURLConnection? = null
        try {
            val url = URL(fileUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connect()

            when (conn.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    // Read the file data from the input stream.
                    conn.inputStream.use { input ->
                        ByteArrayOutputStream().use { out ->
                            val buffer = ByteArray(2048)
                            var read: Int
                            // also stores each read count in read; -1 marks end of stream, and the
                            // whole body is gathered in memory 2048 bytes at a time.
                            while (input.read(buffer).also { read = it } != -1) {
                                out.write(buffer, 0, read)
                            }
                            // Returning from inside both use blocks closes the two streams, and
                            // finally still disconnects.
                            return@withContext out.toByteArray()
                        }
                    }
                }
                else -> {
                    throw IOException("HTTP error code: ${conn.responseCode}")
                }
            }
        } catch (e: IOException) {
            // Any I/O failure, including a non-200 response, yields null.
        } finally {
            conn?.disconnect()
        }
        // Reached only after an IOException was caught.
        return@withContext null
    }

    fun systemShare(shareData: ShareData, callback: WVCallBackContext) {
        // webview is dereferenced without a null check, so a missing web view throws here and
        // share's catch reports it.
        val context = callback.webview.context
        shareData.webpageUrl?.let { shareUrl -> 
            ShareUtils.shareText(context, shareUrl)
        }
        // Success is sent even when webpageUrl is null and nothing was shared.
        callback.safeSuccess(null)
    }

    fun panelShare(shareInfo: ShareInfo, callback: WVCallBackContext) {
        val context = callback.webview?.context
        // ShareView is built inside a Dispatchers.Main coroutine; success below is sent right away
        // without waiting for it, even when context is null and no panel appears.
        callback.launch(Dispatchers.Main) {
            context?.let {
                ShareView(it).setShareInfo(shareInfo)
            }
        }
        callback.safeSuccess(null)
    }

}
