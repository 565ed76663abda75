package com.tmall.campus.utils

import android.content.Context
import android.net.Uri
import java.io.InputStream

/**
 * Reads content and file uris: stream, display name, size and a local file path (content is
 * copied into the cache folder when the uri has no path of its own).
 */
object UriUtils {

    fun getUriInputStream(uri: Uri?): InputStream? {
        uri ?: return null
        return try {
            AppInfo.getAppContext().contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        }
    }

    fun getFileName(uri: Uri?): String? {
        uri ?: return null
        return FileUtils.getFileNameFromUri(AppInfo.getAppContext(), uri)
    }

    fun getFileSize(uri: Uri?): Long {
        uri ?: return 0L
        return FileUtils.getFileSize(AppInfo.getAppContext(), uri.toString())
    }

    fun getFilePathByUri(context: Context, uri: Uri?): String? {
        uri ?: return null
        return FileUtils.readFileFromUri(context, uri)
    }
}
