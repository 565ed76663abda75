package com.tmall.campus.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * File helpers shared by the app: lookups by name, uri reads into the cache folder, sizes,
 * deletes and downloads through a temporary file.
 */
object FileUtils {

    private const val TAG = "FileUtils"

    /** The file in [dir] named [name], or named [name] with any extension; null when none. */
    fun findFile(dir: String?, name: String?): File? {
        if (dir.isNullOrEmpty() || name.isNullOrEmpty()) return null
        val exact = File(dir, name)
        if (exact.isFile) return exact
        return File(dir).listFiles()?.firstOrNull { it.isFile && it.nameWithoutExtension == name }
    }

    fun checkFileExist(file: File?): Boolean = file != null && file.exists() && file.isFile

    fun isFilePathExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    fun isUriExist(context: Context, uri: Uri): Boolean = try {
        context.contentResolver.openInputStream(uri)?.use { true } ?: false
    } catch (e: Exception) {
        false
    }

    /** Deletes a file or a folder with its content. */
    fun delete(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.exists() && file.deleteRecursively()
    }

    fun deleteFile(path: String?): Boolean = delete(path)

    /** Creates the file (and its folders); true when it exists afterwards. */
    fun create(file: File?): Boolean {
        if (file == null) return false
        return try {
            file.parentFile?.let { if (!it.exists()) it.mkdirs() }
            file.exists() || file.createNewFile()
        } catch (e: Exception) {
            false
        }
    }

    fun isStringAValidUri(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        val scheme = Uri.parse(value).scheme ?: return false
        return scheme == "content" || scheme == "file" || scheme == "android.resource"
    }

    fun getFileNameFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == "content") {
            try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (index >= 0) return it.getString(index)
                    }
                }
            } catch (e: Exception) {
                // fall back to the last path segment
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/')
    }

    fun getFileExtensionFromPath(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val name = path.substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.').lowercase() else null
    }

    /** The file's type as its callers compare it (PhotoSelector.isImage / isVideo): its suffix, e.g. "jpg". */
    fun getMimeType(context: Context, uri: Uri): String? = getFileExtensionFromUri(context, uri)

    fun getFileExtensionFromUri(context: Context, uri: Uri): String? {
        (if (uri.scheme == "content") context.contentResolver.getType(uri) else null)?.let { mime ->
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)?.let { return it }
        }
        return getFileExtensionFromPath(getFileNameFromUri(context, uri))
    }

    fun getFileSizeFromPath(path: String?): Long {
        if (path.isNullOrEmpty()) return 0L
        val file = File(path)
        return if (file.isFile) file.length() else 0L
    }

    /** Size of a plain path or of a content uri. */
    fun getFileSize(context: Context, pathOrUri: String?): Long {
        if (pathOrUri.isNullOrEmpty()) return 0L
        if (!isStringAValidUri(pathOrUri)) return getFileSizeFromPath(pathOrUri)
        val uri = Uri.parse(pathOrUri)
        if (uri.scheme == "file") return getFileSizeFromPath(uri.path)
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.SIZE)
                    if (index >= 0) it.getLong(index) else 0L
                } else 0L
            } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /** Copies the uri's content into the cache folder (file uris are used as they are); the path, or null. */
    fun readFileFromUri(context: Context, uri: Uri, sortOrder: String? = null): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        if (sortOrder != null) {
            // A media collection: the file path of the first row in the given order.
            return try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, sortOrder)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            } catch (e: Exception) {
                null
            }
        }
        return try {
            val name = getFileNameFromUri(context, uri)?.substringAfterLast('/')
                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "file_${System.currentTimeMillis()}"
            val dir = File(context.cacheDir, "uri_files").apply { mkdirs() }
            val target = File(dir, name)
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            } ?: return null
            target.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "readFileFromUri failed: ${e.message}")
            null
        }
    }

    /** Saves the bitmap as a JPEG in the cache folder; its path, or null. */
    fun saveBitmapToCacheFile(bitmap: Bitmap?, fileName: String): String? {
        bitmap ?: return null
        return try {
            val file = File(AppInfo.getAppContext().cacheDir, "$fileName.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    fun getCacheDirSizeStr(): String {
        val context = AppInfo.getAppContext()
        var size = IOUtils.getDirSize(context.cacheDir)
        context.externalCacheDir?.let { size += IOUtils.getDirSize(it) }
        return FileSizeUtils.formatFileSize(size)
    }

    fun clearCacheDir() {
        val context = AppInfo.getAppContext()
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Downloads into "<name>.tmp" beside [target] and renames it when complete; the file, or null. */
    fun downloadUseTemp(url: String?, target: File): File? {
        if (url.isNullOrEmpty()) return null
        val temp = File(target.parentFile, target.name + ".tmp")
        return try {
            target.parentFile?.mkdirs()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            try {
                if (connection.responseCode !in 200..299) return null
                connection.inputStream.use { input -> FileOutputStream(temp).use { input.copyTo(it) } }
            } finally {
                connection.disconnect()
            }
            if (target.exists()) target.delete()
            if (temp.renameTo(target)) target else null
        } catch (e: Exception) {
            Log.e(TAG, "download failed: $url ${e.message}")
            temp.delete()
            null
        }
    }

    fun readRemoteFile2Str(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                if (connection.responseCode !in 200..299) null
                else connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    private object Log {
        fun e(tag: String, msg: String) = android.util.Log.e(tag, msg)
    }
}
