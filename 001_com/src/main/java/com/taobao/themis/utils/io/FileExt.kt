/*
 * Extension functions that delete a file tree, total its size, read its last-modified time and
 * hash its contents. deleteRecursive walks directories depth-first and removes each entry through
 * deleteSafely, which refuses to delete the root path. getSha1 and getMD5 both go through
 * getDigest, which streams the file into a MessageDigest and hex-encodes the result with
 * FileSecurityUtils.bytes2Hex.
 */
package com.taobao.themis.utils.io

import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Date

fun File.deleteRecursive() : Boolean {
    // A missing file or the root path counts as success, so nothing is deleted and the caller
    // still sees true.
    if (!this.exists() || TextUtils.equals("/", this.absolutePath)) {
        return true
    }

    if (this.isFile) {
        return this.deleteSafely()
    }

    // When listFiles returns null (for example, an unreadable directory), the result is true and
    // the directory itself is left in place.
    val fileList = this.listFiles() ?: return true
    var isSuccess = true
    fileList.forEach {
        // The non-short-circuit `and` still attempts every child after a failure, and any single
        // failure makes the overall result false.
        isSuccess = isSuccess and it.deleteRecursive()
    }
    // The directory is deleted last because File.delete fails on a directory that is not empty.
    isSuccess = isSuccess and this.deleteSafely()
    return isSuccess
}

/**
 * @return 是否能够安全地删除该文件
 */
fun File.deleteSafely(): Boolean {
    // A missing file returns false here, whereas deleteRecursive treats the same case as success.
    if (!this.exists()) return false
    val canonicalPath: String
    canonicalPath = try {
        this.canonicalPath
    } catch (e: Exception) {
        return false
    }
    // Both the canonical path (with links resolved) and the absolute path are checked against root
    // before anything is deleted.
    if (TextUtils.equals(canonicalPath, "/")) {
        return false
    }
    val absolutePath: String
    absolutePath = try {
        this.absolutePath
    } catch (e: Exception) {
        return false
    }
    return if (TextUtils.equals(absolutePath, "/")) {
        false
    } else {
        this.delete()
    }
}

fun File.size(): Long {
    if (!this.exists())
        return 0
    if (this.isFile) {
        return this.length()
    }
    // A directory's size is the sum of all file lengths beneath it; a directory whose listing is
    // null adds 0.
    var size = 0L
    this.listFiles()?.forEach {
        size += it.size()
    }
    return size
}

fun File.getCreateTime() : Long {
    if (!this.exists())
        return 0
    // Wrapping the value in Date leaves it unchanged: the result is the last-modified time in
    // epoch milliseconds, not a creation time.
    return Date(this.lastModified()).time
}

fun File.getDigest(digest: String): String? {
    if (!this.exists() || this.isDirectory) {
        return null
    }
    var digestStr: String? = null
    val buf = IOUtils.getBuf(2048)
    val path = this.path
    ReadWriteLockMap.getReadLock(path)
    var fis: FileInputStream? = null
    try {
        fis = FileInputStream(this)
        val digester = MessageDigest.getInstance(digest) ?: return null
        var len: Int
        // read returns -1 at end of stream, which ends the loop; each chunk it reads is added to
        // the digest.
        while (fis.read(buf).also { len = it } > 0) {
            digester.update(buf, 0, len)
        }
        val digestBytes = digester.digest()
        digestStr = FileSecurityUtils.bytes2Hex(digestBytes)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // These steps run on every exit path, including the early return when no digest instance
        // is obtained.
        ReadWriteLockMap.releaseLock(path)
        IOUtils.returnBuf(buf)
        IOUtils.closeQuietly(fis)
    }
    // If an exception occurs, digestStr stays null and null is returned.
    return if (digestStr == null || digestStr.isEmpty()) {
        digestStr
    } else digestStr.trim { it <= ' ' }
}

fun File.getSha1(): String? {
    return this.getDigest("SHA-1")
}

fun File.getMD5(): String? {
    return this.getDigest("MD5")
}
