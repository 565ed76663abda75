/*
 * Computes MD5 digests of strings, files and content URIs as hex text, and provides a print cache
 * folder under the app cache. encodeHex turns each byte into two characters from a lowercase or
 * uppercase table. md5 and getFileMd5 produce lowercase hex, while getFileMd5AndSaveToCache
 * produces uppercase and also copies the content into the print cache under a name built from that
 * digest.
 */
package com.tmall.campus.utils

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest

object MD5Utils {
    @JvmField
    val DIGITS_LOWER = charArrayOf(
        '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    )
    @JvmField
    val DIGITS_UPPER = charArrayOf(
        '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F'
    )
    const val PRINT_CACHE = "print_cache"

    fun encodeHex(data: ByteArray): CharArray? {
        return encodeHex(data, true)
    }

    fun encodeHex(data: ByteArray, toLowerCase: Boolean): CharArray? {
        return encodeHex(data, if (toLowerCase) DIGITS_LOWER else DIGITS_UPPER)
    }

    fun encodeHex(data: ByteArray, toDigits: CharArray): CharArray {
        val l = data.size
        // Each byte needs two hex characters, so a 16-byte MD5 gives 32 chars.
        val out = CharArray(l shl 1)
        // two characters form the hex value.
        var i = 0
        var j = 0
        while (i < l) {
            // Masking removes the sign extension from toInt: byte 0xAB becomes 0xFFFFFFAB, & 0xF0
            // gives 0xA0, shifted to 10 ('a'), and & 0x0F gives 11 ('b').
            out[j++] = toDigits[(0xF0 and data[i].toInt()) ushr 4]
            out[j++] = toDigits[0x0F and data[i].toInt()]
            i++
        }
        return out
    }

    /**
     * 对文本内容做MD5处理
     */
    fun md5(content: String): String {
        return try {
            // Empty input, and any failure, yields an empty string instead of a digest.
            if (TextUtils.isEmpty(content)) {
                return ""
            }
            val messageDigest = MessageDigest.getInstance("MD5")
            val bytes = messageDigest.digest(content.toByteArray(Charset.forName("utf-8")))
            String(encodeHex(bytes)!!)
        } catch (tr: Throwable) {
            Log.e("MD5Util", "md5:" + tr.message)
            ""
        }
    }

    @Throws(IOException::class)
    fun getFileMd5(file: File): String? {
        var fis: FileInputStream? = null
        return try {
            fis = FileInputStream(file)
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(1024 * 8)
            var readLen: Int
            // Reads 8 KiB chunks so large files are hashed without loading them whole; finally
            // closes the stream even on failure.
            while (fis.read(buffer).also { readLen = it } != -1) {
                digest.update(buffer, 0, readLen)
            }
            val md5Bytes = digest.digest()
            encodeHex(md5Bytes, true)?.let { String(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            fis?.close()
        }
    }

    /**
     * 使用独立的缓存目录
     */
    fun getPrintCacheDir(): File? {
        return try {
            // 使用应用缓存目录（不需要存储权限）
            val cacheDir = File(AppInfo.appContext.cacheDir.toString() + "/$PRINT_CACHE")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            cacheDir
        } catch (e: Exception) {
            // If creating the subdirectory throws, the plain cache directory is used.
            AppInfo.appContext.cacheDir
        }
    }

    fun getFileMd5AndSaveToCache(uri: Uri): String? {
        return try {
            // 直接使用缓存目录，不需要权限
            val cacheDir = getPrintCacheDir()
            // Content is written under a timestamped name first because the digest is only known
            // after the whole stream is read.
            val tempFile = File(cacheDir, "temp_${System.currentTimeMillis()}.tmp")

            try {
                FileOutputStream(tempFile).use { fos ->
                    UriUtils.getUriInputStream(uri)?.use { inputStream ->
                        val digest = MessageDigest.getInstance("MD5")
                        val buffer = ByteArray(1024 * 8)
                        var readLen: Int

                        while (inputStream.read(buffer).also { readLen = it } != -1) {
                            digest.update(buffer, 0, readLen)
                            fos.write(buffer, 0, readLen)
                        }

                        val md5Bytes = digest.digest()
                        // A URI with no input stream yields null; otherwise the final name is the
                        // uppercase digest plus ".tmp", so identical content maps to the same file.
                        val md5 = encodeHex(md5Bytes, false)?.let { String(it) } ?: return@use null

                        // 重命名为最终文件名
                        val finalFile = File(cacheDir, "$md5.tmp")
                        try {
                            // Any existing file with that name is deleted first so the rename can
                            // take it.
                            if (finalFile.exists()) {
                                finalFile.delete()
                            }
                        } catch (e: Exception) {
                        }
                        tempFile.renameTo(finalFile)

                        md5
                    }
                }
            } finally {
                tempFile.delete()
            }
        } catch (e: Exception) {
            null
        }
    }

}
