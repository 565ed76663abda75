/*
 * Packs a list of files into one ZIP archive in the app's external cache directory, running on the
 * IO dispatcher. Each input string is read through the content resolver when FileUtils accepts it
 * as a URI, and otherwise as a plain file path. Each input is copied into its own entry, named
 * after the source file. The call returns true only when every input that yields both a name and a
 * stream was written; any exception stops the loop and returns false.
 */
package com.tmall.campus.utils

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CompressFileUtils {

    suspend fun compressFile(
        context: Context,
        inputUris: List<String>?,
        fileName: String
    ): Boolean = withContext(Dispatchers.IO) {
        // Null or empty input yields false before any file is created.
        if (inputUris.isNullOrEmpty()) return@withContext false

        var outputStream: FileOutputStream? = null
        var zipOut: ZipOutputStream? = null
        return@withContext try {
            // 创建输出ZIP文件
            val outputFile = File(context.externalCacheDir, fileName)
            // If the resolver's stream is not a FileOutputStream, the call ends with false.
            outputStream = context.contentResolver.openOutputStream(
                Uri.fromFile(outputFile)
            ) as? FileOutputStream ?: return@withContext false

            zipOut = ZipOutputStream(outputStream)
            val buffer = ByteArray(4096)

            for (uriString in inputUris) {
                var inputStream: InputStream? = null
                try {
                    // 从URI获取文件名
                    val fileName = if (FileUtils.isStringAValidUri(uriString)) {
                        FileUtils.getFileNameFromUri(context, uriString.toUri())
                    } else {
                        File(uriString).name
                    }
                        ?: continue

                    // 打开输入流
                    inputStream = if (FileUtils.isStringAValidUri(uriString)) {
                        context.contentResolver.openInputStream(uriString.toUri())
                    } else {
                        FileInputStream(File(uriString))
                    }
                        ?: continue

                    // 添加ZIP条目
                    zipOut.putNextEntry(ZipEntry(fileName)) // 直接使用文件名

                    // 复制文件内容
                    var len: Int
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        zipOut.write(buffer, 0, len)
                    }
                    zipOut.closeEntry()
                } catch (e: Exception) {
                    return@withContext false
                } finally {
                    inputStream?.close()
                }
            }
            true
        } catch (e: Exception) {
            false
        } finally {
            // Closing zipOut also writes the end of the archive; errors while closing are ignored
            // so they cannot change the result.
            try {
                zipOut?.close()
                outputStream?.close()
            } catch (_: Exception) {
            }
        }
    }

}
