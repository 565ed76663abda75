/*
 * Keeps a local cache of card images in the app's files directory, each file named by the MD5 of
 * its URL. downloadImage runs under a mutex on the IO dispatcher. It creates the directory, skips
 * URLs that already have a non-empty cached file, and downloads the rest into a .temp file that is
 * renamed when the copy ends. getLocalImagePath returns the cached path or falls back to the URL.
 * deleteOldFile removes files whose names match no URL in a given list, plus leftover .temp files.
 */
package com.tmall.campus.ui.manager

import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.MD5Utils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object CampusCardResManager {
    private val mutex = Mutex()
    const val CARD_RESOURCE = "card_resource"
    val CARD_RESOURCE_PATH = "${AppInfo.application.filesDir.path}/$CARD_RESOURCE"

    /**
     * The mutex serializes whole downloadImage batches. A failure on one URL is logged and the
     * loop moves on to the next.
     */
    suspend fun downloadImage(urlList: List<String>) = mutex.withLock {
        withContext(Dispatchers.IO) {
            createAppDirs()
            urlList.forEach { url ->
                try {
                    if (checkResource(url, CARD_RESOURCE_PATH)) return@forEach
                    downloadImageRequest(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    suspend fun downloadImageRequest(url: String) {
        withContext(Dispatchers.IO) {
            val fileName = MD5Utils.md5(url)
            val tempFileName = File(CARD_RESOURCE_PATH, "$fileName.temp")
            val fileFinalName = File(CARD_RESOURCE_PATH, fileName)
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                connection.connect()

                // Any status other than 200 leaves no file behind, so the URL is fetched again on
                // the next downloadImage.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    connection.disconnect()
                    return@withContext
                }

                inputStream = connection.inputStream
                outputStream = FileOutputStream(tempFileName)

                inputStream.copyTo(outputStream)
            } catch (e: Exception) {
                e.printStackTrace()
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
                return@withContext
            }
            inputStream?.close()
            outputStream?.close()
            connection?.disconnect()

            // The final MD5 name appears only after the copy returned without an exception. A
            // failed copy can leave a .temp file, which deleteOldFile later removes.
            if (tempFileName.exists()) tempFileName.renameTo(fileFinalName)
        }
    }

    fun deleteOldFile(imageUrlList: List<String>) {
        try {
            val file = File(CARD_RESOURCE_PATH)
            if (!file.exists()) {
                return
            }

            val files = (file.listFiles() ?: return)

            val localFileNameList = ArrayList<String>(imageUrlList.size)
            imageUrlList.forEach { url ->
                localFileNameList.add(MD5Utils.md5(url))
            }

            files.forEach {
                if (!it.isFile) return@forEach
                // Names are compared exactly, so a .temp file never matches an MD5 name and is
                // always deleted, even if its URL is still listed.
                if (!localFileNameList.contains(it.name) || it.name.endsWith(".temp"))
                    it.delete() //删除不存在的文件或者临时文件
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkAtLeastOneResource(imageUrlList: List<String>): Boolean {
        imageUrlList.forEach { url ->
            if (FileUtils.checkFileExist(File(CARD_RESOURCE_PATH, MD5Utils.md5(url)))) return true
        }
        return false
    }

    fun getLocalImagePath(imageUrl: String): String {
        if (checkResource(imageUrl, CARD_RESOURCE_PATH))
            return File(CARD_RESOURCE_PATH, MD5Utils.md5(imageUrl)).absolutePath
        return imageUrl
    }

    fun checkResource(url: String, filePath: String): Boolean {
        try {
            val file = File(filePath, MD5Utils.md5(url))
            return when {
                !FileUtils.checkFileExist(file) -> false
                // A zero-length file is deleted and reported as missing, so it is downloaded
                // again.
                file.length() == 0L -> {
                    file.delete()
                    false
                }
                else -> true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // If the check throws, the URL is reported as present. downloadImage then skips it, and
        // getLocalImagePath returns the cache path.
        return true
    }

    fun createAppDirs() {
        val file = File(CARD_RESOURCE_PATH)
        if (!file.exists()) {
            file.mkdirs()
        }
    }
}
