/*
 * Downloads an image over HTTP into a target directory and names the file by the MD5 of its URL.
 * The object's init creates the ai_real directory under the app's files directory on first access,
 * so AI_REAL_PATH exists before callers pass it as a target. downloadImage runs on the IO
 * dispatcher and streams the response body into a .temp file. It renames that file to the final
 * name only after the streams are closed, so the final name never points at a partial image.
 */
package com.tmall.campus.community.portrait.utils

import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.MD5Utils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AIPhotoDownloadUtils {
    const val AI_REAL = "ai_real"
    val AI_REAL_PATH = AppInfo.application.filesDir.path + "/" + AI_REAL

    init {
        createAppDirs()
    }

    fun createAppDirs() {
        File(AI_REAL_PATH).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }


    suspend fun downloadImage(url: String, path: String) {
        withContext(Dispatchers.IO) {
            val md5ImageName = MD5Utils.md5(url)
            val tempImageFile = File(path, "$md5ImageName.temp")
            val imageFile = File(path, md5ImageName)

            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var connection: HttpURLConnection? = null

            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connect()
                }
                // Any status other than 200 ends here before the temp file is opened, and the
                // finally block still disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    return@withContext
                }
                inputStream = connection.inputStream
                outputStream = FileOutputStream(tempImageFile)

                inputStream.copyTo(outputStream)
            } catch (e: Exception) {
                e.printStackTrace()
                // Returning here skips the rename, so a copy that fails midway leaves only the
                // .temp file.
                return@withContext
            } finally {
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
            }

            // the download is complete only once the streams are closed
            if (tempImageFile.exists()) {
                tempImageFile.renameTo(imageFile)
            }
        }
    }
}
