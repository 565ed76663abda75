/*
 * Static helpers for files, streams, hashing, unit conversion and HTTP downloads. copy, read and
 * digest read in 1024-byte chunks and leave the caller's input stream open; closeQuiet is how the
 * other methods close what they open. readData downloads a URL into a byte array through read.
 * checkUnZip compares an archive with a directory that unZip extracted it to, matching each
 * entry's MD5 against the extracted file's. The directory helpers recurse depth-first through
 * listFiles.
 */
package com.tmall.campus.utils

import android.text.TextUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.util.Arrays
import java.util.zip.ZipInputStream

object IOUtils {

    @Throws(IOException::class)
    fun createFile(file: File): Boolean {
        // An existing path returns true at once, whether it is a file or a directory.
        if (file.exists()) {
            return true
        }
        var parentPath = file.getParentFile()
        // A file with no parent path gets null here, so there is no directory to create.
        if (parentPath != null && !parentPath.exists() && !parentPath.mkdirs()) {
            return false
        }
        return file.createNewFile()
    }

    fun pathExist(path: String?): Boolean {
        // Null and empty strings both count as absent, so the !! below cannot fail.
        if (TextUtils.isEmpty(path)) {
            return false
        }
        val file = File(path!!)
        return file.exists()
    }

    fun toUnit(byteSize: Double, targetUnit: String): Double {
        var sizeTmp = byteSize
        if (byteSize == 0.0) {
            return sizeTmp
        }
        // Only a lowercase "b" picks bit units: "Kb" and "Mb" do, while "B", "KB" and "MB" pick
        // byte units.
        val byteFlag = targetUnit.contains("b")
        var units: List<String> = if (byteFlag) Arrays.asList(
            "b",
            "Kb",
            "Mb",
            "Gb"
        ) else Arrays.asList("B", "KB", "MB", "GB")

        var currentUnit = units[0]
        // A bit target first turns the byte count into bits, so 2048.0 with "Kb" becomes 16384
        // bits and ends as 16.0.
        if (byteFlag) {
            sizeTmp *= 8
        }
        var needCalc = units.contains(targetUnit)
        // With a listed target, each pass moves one unit up and divides by 1024 until currentUnit
        // equals the target: 2048.0 to "KB" gives 2.0 after one step. An unlisted target only
        // divides while the value exceeds 1024, at most three times.
        for (i in 1 until units.size) {
            if (sizeTmp > 1024 || needCalc) {
                if (!TextUtils.equals(targetUnit, currentUnit)) {
                    currentUnit = units[i]
                    sizeTmp /= 1024.0
                }
            }
        }
        return sizeTmp
    }

    @Throws(IOException::class)
    fun digest(content: String, algorithm: String?): String? {
        var input: ByteArrayInputStream? = null
        try {
            input = ByteArrayInputStream(content.toByteArray())
            return digest(input, algorithm)
        } finally {
            closeQuiet(input)
        }
    }

    @Throws(IOException::class)
    fun digest(input: InputStream, algorithm: String?): String? {
        try {
            // An unknown algorithm name raises a GeneralSecurityException subtype, which is
            // rethrown below as IllegalStateException; read errors still leave as IOException.
            val digest = MessageDigest.getInstance(algorithm)
            val buff = ByteArray(1024)
            var length = input.read(buff, 0, 1024)
            // Reads until read returns -1. On a ZipInputStream that is the end of the current
            // entry, which checkUnZip relies on.
            while (length > -1) {
                digest.update(buff, 0, length)
                length = input.read(buff, 0, 1024)
            }
            return bytesToHexString(digest.digest())
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Security exception", e)
        }
    }

    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder(128)
        if (src == null || src.size <= 0) {
            return null
        }
        for (i in src.indices) {
            val v = src[i].toInt() and 0xFF
            val hv = Integer.toHexString(v)
            // Each byte becomes two lowercase hex digits: 0x0A gives "a", padded to "0a", and -1
            // (0xFF) gives "ff".
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    fun hexStr2Bytes(src: String): ByteArray? {
        if (TextUtils.isEmpty(src)) {
            return null
        }
        // 两个16进制字符表示一个字节    
        val bytes = ByteArray(src.length / 2)
        println(bytes.size)
        for (i in bytes.indices) {
            val temp = src.substring(i * 2, i * 2 + 1) + src.substring(i * 2 + 1, i * 2 + 2)
            // Integer.decode reads "0x" plus the pair as hex, so "ff" gives 255, which toByte
            // turns into -1; a non-hex pair throws NumberFormatException.
            bytes[i] = Integer.decode("0x" + temp).toByte()
        }
        return bytes
    }

    fun getDirSize(file: File): Long {
        if (file.isFile) {
            return file.length()
        }
        // Sizes of all files below are summed recursively; when listFiles returns null, that
        // directory adds 0 bytes.
        val fileList = file.listFiles()
        var dirSize = 0L
        if (fileList != null) {
            for (i in fileList.indices) {
                dirSize = dirSize + getDirSize(fileList[i])
            }
        }
        return dirSize
    }

    fun listDir(file: File?): List<File>? {
        // Returns only the files found below the path, never directories. A missing path, an empty
        // directory or a tree with no files gives null rather than an empty list.
        if (file != null && file.exists()) {
            if (!file.isDirectory && file.exists()) {
                return listOf(file)
            }
            val files = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                var result: MutableList<File>? = null
                for (entry in files) {
                    val temp: List<File>? = listDir(entry)
                    if (temp != null && temp.isNotEmpty()) {
                        if (result == null) {
                            result = ArrayList()
                        }
                        result.addAll(temp)
                    }
                }
                return result
            }
        }
        return null
    }

    fun deleteDir(file: File?): Boolean {
        if (file == null || !file.exists()) {
            return true
        }
        if (!file.isDirectory) {
            return file.delete()
        }
        val files = file.listFiles() ?: return false
        // listFiles can return null, for example on an unreadable directory, and then the
        // directory cannot be deleted.
        for (entry in files) {
            // Deletion is depth-first and stops at the first failure, so entries already removed
            // stay removed and false is returned.
            if (!deleteDir(entry as File)) {
                return false
            }
        }
        return file.delete()
    }

    @Throws(IOException::class)
    fun copy(inputStream: InputStream?, outputStream: OutputStream?): Long {
        // A null stream gives -1, which cannot be confused with a zero-byte copy (0); neither
        // stream is closed here.
        if (inputStream == null || outputStream == null) {
            return -1
        }
        val buffer = ByteArray(1024)
        var readLength: Long = 0
        var read: Int
        while (((inputStream.read(buffer)).also { read = it }) != -1) {
            outputStream.write(buffer, 0, read)
            readLength += read.toLong()
        }
        outputStream.flush()
        return readLength
    }

    @Throws(IOException::class)
    fun read(inputStream: InputStream?): ByteArray? {
        if (inputStream == null) {
            return null
        }
        var outputStream: ByteArrayOutputStream? = null
        try {
            outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            while ((inputStream.read(buffer).also { len = it }) != -1) {
                outputStream.write(buffer, 0, len)
            }
            // The whole stream is held in memory. Only the internal buffer is closed; the caller
            // still owns inputStream.
            return outputStream.toByteArray()
        } finally {
            closeQuiet(outputStream)
        }
    }

    fun closeQuiet(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (ignore: IOException) {
            // ignored
        }
    }

    @Throws(IOException::class)
    fun readData(uri: String, connectTimeout: Int, readTimeout: Int): ByteArray? {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        try {
            var url: URL? = null
            url = URL(uri)
            connection = url.openConnection() as HttpURLConnection
            // Non-positive timeouts fall back to 3000 ms to connect and 60000 ms to read.
            connection.setConnectTimeout(if (connectTimeout > 0) connectTimeout else 3000)
            connection.setReadTimeout(if (readTimeout > 0) readTimeout else 60_000)
            inputStream = connection.getInputStream()
            return read(inputStream)
        } finally {
            connection?.disconnect()
            closeQuiet(inputStream)
        }
    }

    @Throws(IOException::class)
    fun unZip(inputStream: InputStream, destPath: String): Boolean {
        var unZipInputStream: ZipInputStream? = null
        var unZipOutputStream: FileOutputStream? = null
        try {
            unZipInputStream = ZipInputStream(inputStream)
            var zipEntry = unZipInputStream.getNextEntry()
            var buffer = ByteArray(1024)
            var count = 0
            var unZipFileTmp: File? = null
            while (zipEntry != null) {
                var unZipFileName = zipEntry.getName()
                // Entry names containing "../" are skipped and not written; other names are
                // resolved under destPath.
                if (unZipFileName.contains("../")) {
                    zipEntry = unZipInputStream.getNextEntry()
                    continue
                }
                unZipFileTmp = File(destPath, zipEntry.getName())
                if (!zipEntry.isDirectory()) {
                    if (!unZipFileTmp.getParentFile().exists()) {
                        unZipFileTmp.getParentFile().mkdirs()
                    }
                    unZipOutputStream = FileOutputStream(unZipFileTmp)
                    // ZipInputStream.read stops at the end of the current entry, so each output
                    // file gets only its own entry's bytes.
                    while ((unZipInputStream.read(buffer, 0, buffer.size)).also {
                            count = it
                        } > 0) {
                        unZipOutputStream.write(buffer, 0, count)
                    }
                    // Each file is closed as soon as it is written; finally only closes the last
                    // one if an exception left it open.
                    unZipOutputStream.close()
                } else {
                    unZipFileTmp.mkdirs()
                }
                zipEntry = unZipInputStream.getNextEntry()
            }
        } finally {
            closeQuiet(unZipOutputStream)
        }
        // Returns true whenever extraction finishes; failures come out as IOException rather than
        // false.
        return true
    }

    /**
     * Checks that destPath matches the archive. Each entry that is not skipped must exist there
     * with the same file-or-directory kind, and each file's MD5 must equal the entry's; otherwise
     * an IOException names the path. Entries are skipped by the same "../" rule as unZip.
     */
    @Throws(IOException::class)
    fun checkUnZip(inputStream: InputStream, destPath: String?) {
        var unZipInputStream: ZipInputStream? = null
        var unZipFileInputStream: FileInputStream? = null
        try {
            unZipInputStream = ZipInputStream(inputStream)
            var unZipFileTmp: File
            while (true) {
                val zipEntry = unZipInputStream.getNextEntry() ?: break
                var unZipFileName = zipEntry.getName()
                if (unZipFileName.contains("../")) {
                    continue
                }
                unZipFileName = zipEntry.getName()
                unZipFileTmp = File(destPath, unZipFileName)
                if (!unZipFileTmp.exists()) {
                    throw IOException(unZipFileTmp.getPath() + " is not exist")
                }
                if (zipEntry.isDirectory() != unZipFileTmp.isDirectory()) {
                    throw IOException(unZipFileTmp.getPath() + "'s type is incorrect")
                }
                if (unZipFileTmp.isDirectory()) {
                    continue
                }
                // The previous file stream is closed before the next one opens; the last one is
                // closed in finally.
                closeQuiet(unZipFileInputStream)
                unZipFileInputStream = FileInputStream(unZipFileTmp)
                // Hashing the zip stream reads only the current entry, so getNextEntry then moves
                // on to the next one; the local file is hashed in full.
                val unZipFileMd5: String? = digest(unZipInputStream, "MD5")
                val localFileMd5: String? = digest(unZipFileInputStream, "MD5")
                if (!TextUtils.equals(unZipFileMd5, localFileMd5)) {
                    throw IOException(unZipFileTmp.getPath() + "'s md5 is incorrect")
                }
            }
        } finally {
            closeQuiet(unZipFileInputStream)
        }
    }
}
