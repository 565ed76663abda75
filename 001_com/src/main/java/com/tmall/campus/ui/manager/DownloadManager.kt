/*
 * Downloads a zip resource for a file ID over HTTP into the app's private files directory and
 * unpacks it into a sibling folder. It reports each stage as a DownloadEvent on LiveEventBus, plus
 * toasts. startDownload is the entry point: it serializes work through a Mutex and skips the
 * network when checkResource finds a complete local copy. Otherwise it runs downloadFileRequest on
 * the IO dispatcher, which streams to a .temp file, renames it to .zip and extracts it. Each ID
 * owns the folder DOWNLOAD_BASE_PATH/<id>/ holding <id>.zip and <id>_extracted/, and the query,
 * share and delete helpers all rebuild those paths the same way.
 */
package com.tmall.campus.ui.manager

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.event.DownloadEvent
import com.tmall.campus.ui.widget.dialog.bean.ResourceInfo
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileSizeUtils
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ToastUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object DownloadManager {
    const val DOWNLOAD_RESOURCE = "download_resource"
    
    /**
     * Root folder under internal storage. It is computed when the object is first used, so AppInfo
     * must already hold the application by then. Every per-ID folder sits directly beneath it.
     */
    private val DOWNLOAD_BASE_PATH = AppInfo.getApplication().filesDir.path + "/" + DOWNLOAD_RESOURCE
    
    @Volatile
    var isDownloading = false
    
    /**
     * Set only while a network download runs and reset in the finally block, so it stays null when
     * a request is served from the local copy.
     */
    private var currentFileId: String? = null
    
    /**
     * The last ID accepted by startDownload. It is assigned even when the resource turns out to be
     * cached, and nothing here clears it.
     */
    @Volatile
    var postId: String? = null
    
    private val mutex = Mutex()
    
    /**
     * 发送下载事件的统一方法
     */
    private suspend fun sendDownloadEvent(fileId: String?, status: String, progress: Int = 0) {
        // 对于完成或失败状态的事件，延迟100ms后再发送
        if (status == "SUCCESS" || status == "ERROR") {
            // Only SUCCESS and ERROR are delayed by 100 ms; START, BUSY and PROGRESS go out at
            // once. The delay suspends the calling coroutine, so the caller's next step waits as
            // well.
            delay(100)
        }
        
        // 发送DownloadEvent对象
        LiveEventBus.send(DownloadEvent(fileId ?: "", status, progress), false)
    }
    
    /**
     * 检查并开始下载
     * 使用Mutex确保线程安全
     * @param url 下载地址
     * @param fileId 文件ID
     * @param onResult 回调结果：true表示可以开始下载，false表示其他文件正在下载
     */
    suspend fun startDownload(url: String, fileId: String, onResult: (Boolean) -> Unit) {
        // Fast path without the lock: it rejects with a BUSY event, a toast and onResult(false),
        // without waiting on the mutex.
        if (isDownloading) {
            sendDownloadEvent(fileId, "BUSY")
            ToastUtils.showToast("正在下载中...")
            onResult(false)
            return
        }
        
        mutex.withLock {
            // Checked again under the lock because another coroutine may have set the flag between
            // the first check and acquiring the mutex. This branch shows no toast.
            if (isDownloading) {
                sendDownloadEvent(fileId, "BUSY")
                onResult(false)
                return
            }
            
            postId = fileId
            
            // The caller hears true as soon as the request is accepted, before it is known whether
            // anything will actually be fetched.
            onResult(true)
            
            // A complete local copy short-circuits: SUCCESS at 100 is sent without touching the
            // network or the busy flag.
            if (checkResource(fileId)) {
               sendDownloadEvent(fileId, "SUCCESS", 100)
                return
            }
            
            // From here until the finally block, other callers are turned away as BUSY.
            isDownloading = true
            currentFileId = fileId
            
            // 发送下载开始事件
            sendDownloadEvent(fileId, "START")
            
            // downloadFileRequest sends its own ERROR events for the failures it catches. This
            // catch handles exceptions that escape it, such as one from creating the base
            // directory.
            try {
                withContext(Dispatchers.IO) {
                    createDownloadDirs()
                    downloadFileRequest(url, fileId)
                }
            } catch (e: Exception) {
                // 发送下载异常失败事件
                sendDownloadEvent(fileId, "ERROR")
                ToastUtils.showToast("下载失败")
            } finally {
                // Reset in finally so that a failed download never leaves the manager stuck in the
                // busy state.
                isDownloading = false
                currentFileId = null
            }
        }
    }
    
    /**
     * Streams the response into <id>.temp, renames it to <id>.zip, then extracts it into
     * <id>_extracted. Progress runs 0–90 for the transfer, 95 after the rename and 100 after
     * extraction. Failures are caught here and reported as ERROR with a toast rather than thrown,
     * and the two success flags decide what the finally block deletes.
     */
    private suspend fun downloadFileRequest(url: String, fileId: String) {
        withContext(Dispatchers.IO) {
            val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }
            
            val tempFile = File(fileDir, "$fileId.temp")
            val targetFile = File(fileDir, "$fileId.zip")
            val extractedDir = File(fileDir, "${fileId}_extracted")
            
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var downloadSuccess = false
            var extractSuccess = false
            
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                connection.connect()
                
                // Any status other than 200, redirects included, goes to the else branch and is
                // reported as ERROR.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // This is -1 when the server sends no length; no transfer progress is then
                    // emitted, only the 95 and 100 steps.
                    val contentLength = connection.contentLength.toLong()
                    inputStream = connection.inputStream
                    outputStream = FileOutputStream(tempFile)
                    
                    val buffer = ByteArray(4096)
                    var totalBytesRead = 0L
                    var bytesRead: Int
                    var lastProgressUpdate = 0L
                    
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead
                        
                        // 计算实际下载进度（0-90）
                        if (contentLength > 0 && totalBytesRead >= 0) {
                            // 每500ms更新一次进度
                            val currentTime = System.currentTimeMillis()
                            // lastProgressUpdate starts at 0, so the first chunk always emits;
                            // after that, at most one event goes out per 500 ms.
                            if (currentTime - lastProgressUpdate >= 500) {
                                // The transfer maps onto 0–90, leaving the rest for rename and
                                // unzip. Multiplying before dividing in Long keeps precision.
                                // Example: 500,000 of 2,000,000 bytes gives 90 * 500000 / 2000000
                                // = 22.
                                val progress = (90 * totalBytesRead / contentLength).toInt()
                                if (progress >= 0 && progress < 91) {
                                    sendDownloadEvent(fileId, "PROGRESS", progress)
                                    lastProgressUpdate = currentTime
                                }
                            }
                        }
                    }
                    
                    // 发送百分之90的进度事件
                    if (contentLength > 0) {
                        sendDownloadEvent(fileId, "PROGRESS", 90)
                    }
                    
                    downloadSuccess = true
                    
                    // The streams are closed and their references nulled before the rename, so the
                    // finally block does not close them again.
                    inputStream?.close()
                    outputStream.close()
                    connection.disconnect()
                    
                    // 清理所有资源的引用
                    inputStream = null
                    outputStream = null
                    connection = null
                    
                    if (tempFile.exists()) {
                        // The result of renameTo is not checked. If the zip does not appear,
                        // opening it below throws and the extraction catch reports ERROR.
                        tempFile.renameTo(targetFile)
                    }
                    
                    sendDownloadEvent(fileId, "PROGRESS", 95)
                    
                    // 直接进行解压操作
                    if (!extractedDir.exists()) {
                        extractedDir.mkdirs()
                    }
                    
                    try {
                        ZipInputStream(FileInputStream(targetFile)).use { zipInput ->
                            var zipEntry = zipInput.nextEntry
                            val fileNames = mutableSetOf<String>()
                            
                            while (zipEntry != null) {
                                // Directory entries and any name starting with the __MACOSX prefix
                                // are skipped.
                                if (!zipEntry.isDirectory && !zipEntry.name.startsWith("__MACOSX")) {
                                    // Only the last path segment is kept, so the archive's folder
                                    // structure is flattened into extractedDir.
                                    val entryFile = File(zipEntry.name)
                                    val fileName = entryFile.name
                                    
                                    // 过滤系统文件和重复文件
                                    if (fileName != ".DS_Store" && fileName != ".localized" && fileName != "Thumbs.db" && fileName != "desktop.ini" && !fileNames.contains(fileName)) {
                                        // Common OS metadata files are dropped. When two entries
                                        // share a base name, only the first one read is written;
                                        // for example, a/readme.txt wins over a later
                                        // b/readme.txt.
                                        fileNames.add(fileName)
                                        val outputFile = File(extractedDir, fileName)
                                        // copyTo reads only the current entry's bytes from the
                                        // ZipInputStream, and closeEntry then skips whatever is
                                        // left of it.
                                        FileOutputStream(outputFile).use { tempFileOutput ->
                                            zipInput.copyTo(tempFileOutput)
                                            
                                        }
                                    }
                                }
                                zipInput.closeEntry()
                                zipEntry = zipInput.nextEntry
                            }
                        }
                        
                        // Set only after every entry has been written; the finally block bases its
                        // cleanup on it.
                        extractSuccess = true
                        sendDownloadEvent(fileId, "PROGRESS", 100)
                        
                        sendDownloadEvent(fileId, "SUCCESS", 100)
                        ToastUtils.showToast("下载成功")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sendDownloadEvent(fileId, "ERROR")
                        ToastUtils.showToast("下载失败")
                    }
                } else {
                    sendDownloadEvent(fileId, "ERROR")
                    ToastUtils.showToast("下载失败")
                }
                
            } catch (e: Exception) {
                sendDownloadEvent(fileId, "ERROR")
                ToastUtils.showToast("下载失败")
            } finally {
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
                // 清理临时文件或不完整的文件
                if (!downloadSuccess || !extractSuccess) {
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    if (downloadSuccess && !extractSuccess && targetFile.exists()) {
                        targetFile.delete()
                    }
                    if (extractedDir.exists()) {
                        extractedDir.deleteRecursively()
                    }
                }
            }
        }
    }
    
    /**
     * 手动解压ZIP文件
     * 可以在下载完成后单独调用进行解压
     */
    suspend fun extractZipFile(fileId: String): Boolean {
        return withContext(Dispatchers.IO) {
            val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
            val zipFile = File(fileDir, "$fileId.zip")
            val extractedDir = File(fileDir, "${fileId}_extracted")
            
            if (!zipFile.exists()) {
                return@withContext false
            }
            
            // 创建解压目录
            if (!extractedDir.exists()) {
                extractedDir.mkdirs()
            }
            
            try {
                ZipInputStream(FileInputStream(zipFile)).use { zipInput ->
                    var zipEntry = zipInput.nextEntry
                    val fileNames = mutableSetOf<String>()
                    
                    while (zipEntry != null) {
                        if (!zipEntry.isDirectory && !zipEntry.name.startsWith("__MACOSX/")) {
                            val entryFile = File(zipEntry.name)
                            val fileName = entryFile.name
                            
                            // 过滤系统文件和重复文件
                            if (fileName != ".DS_Store" && fileName != ".localized" && fileName != "Thumbs.db" && fileName != "desktop.ini" && !fileNames.contains(fileName)) {
                                fileNames.add(fileName)
                                val outputFile = File(extractedDir, fileName)
                                FileOutputStream(outputFile).use { tempFileOutput ->
                                    zipInput.copyTo(tempFileOutput)

                                }
                            }
                        }
                        zipInput.closeEntry()
                        zipEntry = zipInput.nextEntry
                    }
                    
                    return@withContext true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
    }
    

    
/**
 * 检查文件夹内是否存在压缩包文件
 * 如果不存在，则需要重新下载
 */
fun checkResource(fileId: String): Boolean {
    val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
    val zipFile = File(fileDir, "$fileId.zip")
    val extractedDir = File(fileDir, "${fileId}_extracted")

    try {
        // 检查压缩包文件是否存在
        if (!FileUtils.checkFileExist(zipFile)) {
            return false
        }
        
        // 检查文件是否完整（文件大小不为0）
        if (zipFile.length() == 0L) {
            zipFile.delete()
            return false
        }
        
        // 检查解压文件夹是否存在
        return if (extractedDir.exists()) {
            val files = extractedDir.listFiles()
            // 如果目录存在但为空，需要重新解压
            files == null || files.isNotEmpty()
        } else {
            false
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
}
    
    /**
     * Returns the zip's absolute path if the file exists and is non-empty, else null. Unlike
     * checkResource, it ignores the extracted folder.
     */
    fun getLocalFilePath(fileId: String): String? {
        val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
        val zipFile = File(fileDir, "$fileId.zip")
        return if (zipFile.exists() && zipFile.length() > 0) {
            zipFile.absolutePath
        } else {
            null
        }
    }
    
    /**
     * 获取解压文件夹路径
     */
    fun getExtractedFolderPath(fileId: String): String {
        // Builds the path whether or not the folder exists.
        val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
        return File(fileDir, "${fileId}_extracted").absolutePath
    }
    
    /**
     * 检查文件是否已下载完成
     */
    fun isFileDownloaded(fileId: String): Boolean {
        // Same answer startDownload uses to skip the network, including the side effect of
        // deleting a zero-length zip.
        return checkResource(fileId)
    }
    
    /**
     * 删除文件及解压文件夹
     */
    fun deleteAllFiles(fileId: String): Boolean {
        // Removes the whole per-ID folder, zip and extracted files together. A missing folder
        // counts as success; false means deleteRecursively stopped partway or an exception was
        // thrown.
        try {
            val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
            return if (fileDir.exists()) {
                fileDir.deleteRecursively()
            } else {
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    
/**
 * 检查当前是否正在下载
 */
fun isCurrentlyDownloading(): Boolean {
    // Reads the volatile flag without the mutex, so the answer can change right after it returns.
    return isDownloading
}

/**
 * 获取当前下载的文件ID
 */
fun getCurrentDownloadFileId(): String? {
    return currentFileId
}

/**
 * 创建下载目录
 */
private fun createDownloadDirs() {
    // Creates only the base directory; downloadFileRequest creates the per-ID folder itself.
    val baseDir = File(DOWNLOAD_BASE_PATH)
    if (!baseDir.exists()) {
        baseDir.mkdirs()
    }
}

/**
 * 清理下载目录中残留的.temp临时文件
 */
fun cleanTempFiles() {
    // Looks one level down into each per-ID folder and deletes files ending in .temp. Zip files
    // and extracted folders are left alone, and errors are logged and swallowed.
    try {
        val baseDir = File(DOWNLOAD_BASE_PATH)
        if (baseDir.exists()) {
            // 遍历下载目录，清理所有.temp文件
            baseDir.listFiles()?.forEach { fileDir ->
                if (fileDir.isDirectory) {
                    // 清理.temp文件
                    fileDir.listFiles { file ->
                        file.isFile && file.name.endsWith(".temp")
                    }?.forEach { tempFile ->
                        tempFile.delete()
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
    
    /**
     * 获取解压后的文件列表
     */
    fun getExtractedFileList(fileId: String): List<ResourceInfo> {
        // Lists only regular files directly inside the extracted folder. Each uses the file name
        // as both id and name, a formatted size and the extension with its original case. A
        // missing folder, a null listing or an exception all give an empty list.
        return try {
            val extractedDir = File(DOWNLOAD_BASE_PATH, "$fileId/${fileId}_extracted")
            if (!extractedDir.exists() || !extractedDir.isDirectory) {
                return emptyList()
            }
            
            val files = extractedDir.listFiles() ?: return emptyList()
            files.filter { file ->
                file.isFile
            }.map { file ->
                ResourceInfo(
                    fileId = file.name,
                    fileName = file.name,
                    fileSize = FileSizeUtils.formatFileSize(file.length()),
                    fileType = file.name.getFileExtension()
                )
            }.toList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
    
    /**
     * 分享解压后的文件
     */
    fun shareFile(context: Context, fileId: String, fileName: String) {
        // Shares one extracted file through a FileProvider content URI. The authority must match a
        // provider declared for the app, or getUriForFile throws and the failure toast is shown.
        try {
            val fileDir = File(DOWNLOAD_BASE_PATH, fileId)
            val extractedDir = File(fileDir, "${fileId}_extracted")
            val targetFile = File(extractedDir, fileName)
           
            if (!targetFile.exists() || !targetFile.isFile) {
                ToastUtils.showToast("文件不存在")
                return
            }
            
            val fileUri = FileProvider.getUriForFile(
                context,
                "com.tmall.campus.ui.fileprovider",
                targetFile
            )
            
            // 根据文件扩展名获取MIME类型
            val mimeType = getMimeType(fileName)
            
            val shareIntent = Intent(Intent.ACTION_SEND).apply {

                type = mimeType
                putExtra(Intent.EXTRA_STREAM, fileUri)
                // Without this flag the receiving app could not read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            
            // The chooser is titled with the file name.
            context.startActivity(Intent.createChooser(shareIntent, fileName))
            
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("分享失败")
        }
    }

    private fun getMimeType(fileName: String): String {
        val extension = fileName.getFileExtension().lowercase()
        return when (extension) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg" -> "image/*"
            "mp4", "avi", "mov", "wmv", "flv", "mkv" -> "video/*"
            "mp3", "wav", "aac", "flac", "ogg" -> "audio/*"
            "pdf" -> "application/pdf"
            "doc", "docx" -> "application/msword"
            "xls", "xlsx" -> "application/vnd.ms-excel"
            "ppt", "pptx" -> "application/vnd.ms-powerpoint"
            "txt" -> "text/plain"
            "csv" -> "text/csv"
            "html", "htm" -> "text/html"
            "xml" -> "text/xml"
            "json" -> "application/json"
            "md", "markdown" -> "text/markdown"
            "zip", "rar", "7z", "tar", "gz" -> "application/zip"
            "apk" -> "application/vnd.android.package-archive"
            else -> "*/*"
        }
    }

/**
 * Returns the text after the last dot, or an empty string when there is no dot or the dot is first
 * (.nomedia) or last (name.). Example: archive.tar.gz gives gz.
 */
private fun String.getFileExtension(): String {
        val lastDotIndex = this.lastIndexOf('.')
        return if (lastDotIndex > 0 && lastDotIndex < this.length - 1) {
            this.substring(lastDotIndex + 1)
        } else {
            ""
        }
    }
}
