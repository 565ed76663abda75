/*
 * Caches images fetched by URL in a folder under the app's files directory, naming each file by
 * the MD5 of its URL. downloadImage holds a mutex for the whole batch, creates the folder, skips
 * URLs that already have a non-empty file, and passes the rest to downloadImageRequest. That
 * method streams each image into a ".temp" file and renames it to the final name only after a
 * clean copy. deleteOldFile prunes files that belong to no current URL, and
 * checkAtLeastOneResource reports whether any URL in a list is cached.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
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

/**
 * 社区资源管理器
 */
object CommunityResManager {

    const val COMMUNITY_RESOURCE = "community_resource"
    val COMMUNITY_RESOURCE_PATH = AppInfo.application.filesDir.path +"/"+ COMMUNITY_RESOURCE
    /**
     * Makes overlapping downloadImage calls wait for each other, so two batches never fetch the
     * same URL at once.
     */
    private val mutex = Mutex()


    @WorkerThread
    suspend fun downloadImage(urlList: List<String>) {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                createAppDirs()
                urlList.forEach {
                    try {
                        // The try sits inside the loop, so one failing URL does not stop the rest
                        // of the batch.
                        if (checkResource(it, COMMUNITY_RESOURCE_PATH)) return@forEach
                        downloadImageRequest(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    @WorkerThread
    suspend fun downloadImageRequest(url: String) {
        withContext(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var connection: HttpURLConnection? = null
            val md5 = MD5Utils.md5(url)
            // Writing to a separate temp name means a half-written image is never found under the
            // name that checkResource and checkAtLeastOneResource look for.
            val temFile = File(COMMUNITY_RESOURCE_PATH, "$md5.temp")
            val file = File(COMMUNITY_RESOURCE_PATH, md5)
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                connection.connect()
                // A non-200 reply returns before the temp file is created, so nothing is written.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    return@withContext
                }
                inputStream = connection.inputStream
                outputStream = FileOutputStream(temFile)
                inputStream.copyTo(outputStream)
            } catch (e: Exception) {
                e.printStackTrace()
                // This return skips the rename, so a partial temp file stays on disk until
                // deleteOldFile removes it.
                return@withContext
            } finally {
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
            }
            if (temFile.exists()) {
                temFile.renameTo(file)
            }
        }
    }

    @AnyThread
    fun deleteOldFile(urlList: List<String>){
        try{
            val file = File(COMMUNITY_RESOURCE_PATH)
            if (!file.exists()) return
            val files =file.listFiles()?:return
            val urlListMd5 = ArrayList<String>(urlList.size)
            for (url in urlList) {
                urlListMd5.add(MD5Utils.md5(url))
            }
            for (f in files) {
                if (f.isFile) {
                    // Only exact MD5 names from the list survive; temp files never match. For the
                    // list [a], md5(a) is kept, while md5(a).temp and md5(b) are deleted.
                    if (urlListMd5.contains(f.name) && !f.name.endsWith(".temp"))continue
                    f.delete()
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @AnyThread
    fun checkAtLeastOneResource(list: List<String>): Boolean {
        for (url in list) {
            // Returns true on the first cached file it finds.
            val file = File(COMMUNITY_RESOURCE_PATH, MD5Utils.md5(url))
            if (FileUtils.checkFileExist(file)) {
               return true
            }
        }
        return false
    }

    /**
     * 检查资源文件是否存在且非空，空文件会被删除
     */
    fun checkResource(url: String, filePath: String): Boolean {
        try {
            val md5 = MD5Utils.md5(url)
            val file = File(filePath, md5)
            if (!FileUtils.checkFileExist(file)) return false
            // An empty file counts as missing and is deleted, so the next download fetches it
            // again.
            if (file.length() == 0L) {
                file.delete()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
    /**
     * 创建资源文件夹
     */
    fun createAppDirs() {
        val dir = File(COMMUNITY_RESOURCE_PATH)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }
}
