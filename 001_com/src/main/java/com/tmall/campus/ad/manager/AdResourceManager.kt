/*
 * Keeps an on-disk cache of ad images under the app's internal files directory, storing each one
 * under the MD5 of its URL. downloadImage takes the full list of wanted URLs, fetches only those
 * that are missing or empty on disk, then prunes files not in that list. A shared mutex lets only
 * one batch run at a time. The check methods use the same MD5 naming to tell callers whether a
 * URL, or any URL in a list, is already cached.
 */
package com.tmall.campus.ad.manager

import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.MD5Utils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object AdResourceManager {


    val AD_BASE_PATH = "${AppInfo.application.filesDir.path}/$AD_RESOURCE"
    private const val AD_RESOURCE = "ad_resource"

    /**
     * Failures for a single URL are printed and skipped, so one bad URL does not stop the rest of
     * the batch.
     */
    suspend fun downloadImage(urlList: List<String>) {
        //同一时间只有一个下载任务在执行
        mutex.withLock {
            withContext(Dispatchers.IO) {
                // 创建目标目录
                createAppDirs()
                urlList.forEach {
                    try {
                        if (!checkResource(it, AD_BASE_PATH)) {
                            downloadImageRequest(it)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // 删除不使用的缓存
                CoroutineScope(Dispatchers.IO).launch {
                    deleteOldFile(urlList)
                }
            }
        }
    }

    /**
     * Writes to "<md5>.temp" and renames it to "<md5>" only after the copy completes, so a
     * half-written download never has the name that checkResource looks for. A response other than
     * 200 writes nothing. The finally block closes the streams and connection again, which covers
     * the case where an exception interrupts the copy.
     */
    private suspend fun downloadImageRequest(url: String) {
        withContext(Dispatchers.IO) {
            val fileName = MD5Utils.md5(url)
            val tempFile = File(AD_BASE_PATH, "$fileName.temp")
            val file = File(AD_BASE_PATH, fileName)

            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var urlConnection: HttpURLConnection? = null

            try {
                // 创建 URL 对象并连接
                urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connect()

                // 检查响应码
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    // 下载到临时文件，完成后再重命名
                    inputStream = urlConnection.inputStream
                    outputStream = FileOutputStream(tempFile)
                    inputStream.copyTo(outputStream)
                    inputStream.close()
                    outputStream.close()
                    // 关闭连接
                    urlConnection.disconnect()
                    if(tempFile.exists()){
                        tempFile.renameTo(file)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // 关闭流
                inputStream?.close()
                outputStream?.close()
                urlConnection?.disconnect()
            }
        }
    }


    /**
     * Keeps only files whose name is exactly the MD5 of a URL in list; any other file, including
     * leftover ".temp" files, is deleted. Subdirectories are left alone. With an empty list, every
     * plain file in the directory is removed.
     */
    private fun deleteOldFile(list: List<String>) {
        try {
            val file = File(AD_BASE_PATH)
            if (!file.exists()) {
                return
            }
            val files = file.listFiles()
            if (files.isNullOrEmpty()) {
                return
            }
            val md5List = ArrayList<String>(list.size)
            list.forEach {
                md5List.add(MD5Utils.md5(it))
            }
            for (i in files) {
                if (i.isFile) {
                    if (md5List.contains(i.name)) {
                        if (i.name.endsWith(".temp")) {
                            i.delete()
                        }
                        continue
                    }
                    i.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true at the first URL whose cached file exists; an empty list gives false.
     */
    fun checkAtLeastOneResource(list: List<String>): Boolean {
        list.forEach {
            val fileName = MD5Utils.md5(it)
            val file = File(AD_BASE_PATH, fileName)
            if (FileUtils.checkFileExist(file)) {
                return true
            }
        }
        return false
    }

    /**
     * A zero-length file counts as missing and is deleted, so downloadImage fetches it again.
     */
    fun checkResource(url: String, filePath:String): Boolean {
        try {
            val fileName = MD5Utils.md5(url)
            val file = File(filePath, fileName)
            if (!FileUtils.checkFileExist(file)) {
                return false
            }
            if(file.length() == 0L){
                file.delete()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    private fun createAppDirs() {
        // 检查目标目录是否存在，不存在则创建
        val targetDir = File(AD_BASE_PATH)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
    }

    /**
     * Shared by every downloadImage call; a second call suspends until the first batch has
     * finished its downloads.
     */
    private val mutex = Mutex()

}
