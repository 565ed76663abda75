/*
 * Keeps post detail data in a disk LRU cache under the app's cache directory, storing either plain
 * strings or Java-serialized objects under a key. init must run first: it opens the cache and sets
 * isCreated only when a journal file is found, and every other method returns early (no-op, null
 * or false) while that flag is false. Reads go through getInputStream, which opens the entry's
 * single value stream that getString and getObject then decode. I/O errors are caught inside each
 * method, so callers see a miss rather than an exception.
 */
package com.tmall.campus.community.post

import android.util.Log
import com.jakewharton.disklrucache.DiskLruCache
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.AppInfo
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter

internal object PostDetailCacheHelper {

    /**
     * Read once when the object is first used, so a later config change takes effect only in a new
     * process.
     */
    private val capacity = ConfigUtils.readLongConfig("post_disk_lru_cache_capacity", 0)
    /**
     * Gates every read and write; it stays false if init was never called, threw, or found no
     * journal file.
     */
    private var isCreated: Boolean = false
    private var diskLruCache: DiskLruCache? = null
    private const val CACHE_VER = 1

    fun isDiskCacheOpen() = ConfigUtils.readBoolConfig(
        "post_disk_lru_cache_switch", true
    )

    fun init() {
        try {
            val cacheDir = AppInfo.getAppContext().cacheDir
            if (!cacheDir.exists()) {
                cacheDir.mkdir()
            }
            // The third argument is the number of values per entry, so with CACHE_VER at 1 each
            // entry holds one value at index 0, which is why every stream here uses index 0.
            diskLruCache = DiskLruCache.open(
                cacheDir, 1, CACHE_VER, capacity
            )
            // isCacheExists looks in the same cacheDir that was just opened, so the flag reflects
            // whether a journal is present there.
            if (isCacheExists()) {
                isCreated = true
            }
        } catch (e: Exception) {
        }
    }

    fun put(key: String, value: String) {
        if (!isCreated) return
        var os: OutputStream? = null
        var bw: BufferedWriter? = null
        var editor: DiskLruCache.Editor? = null
        try {
            diskLruCache?.let {
                // Committing replaces any earlier value for the key; on a write error the catch
                // aborts the edit so no partial entry is published.
                editor = it.edit(key)
                os = editor?.newOutputStream(0)
                bw = BufferedWriter(
                    OutputStreamWriter(os)
                )
                bw?.write(value)
                bw?.flush()
                editor?.commit()
            }
        } catch (e: Exception) {
            editor?.abort()
        } finally {
            os?.close()
            bw?.close()
        }
    }

    fun <T> put(key: String, obj: T) {
        if (!isCreated) return
        var editor: DiskLruCache.Editor? = null
        var os: OutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            diskLruCache?.let {
                editor = it.edit(key)
                os = editor?.newOutputStream(0)
                oos = ObjectOutputStream(os)
                // obj must be Serializable (or null) for writeObject to succeed; otherwise the
                // exception is caught and the edit aborted.
                oos?.writeObject(obj)
                oos?.flush()
                editor?.commit()
            }
        } catch (e: Exception) {
            editor?.abort()
        } finally {
            os?.close()
            oos?.close()
        }
    }

    fun remove(key: String) {
        if (!isCreated) return
        try {
            diskLruCache?.remove(key)
        } catch (e: Exception) {
            // nothing
        }
    }

    fun getString(key: String): String? {
        if (!isCreated) return null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null

        val inputStream = getInputStream(key) ?: return null
        try {
            isr = InputStreamReader(inputStream, "UTF-8")
            br = BufferedReader(isr)
            val sb = StringBuilder()
            var line: String?
            try {
                // Line breaks are dropped, so a value containing newlines comes back joined; a
                // read error mid-stream returns null.
                while (br.readLine().also { line = it } != null) {
                    sb.append(line)
                }
            } catch (e1: Exception) {
                return null
            }
            return sb.toString()
        } catch (e: Exception) {
            // nothing
        } finally {
            inputStream.close()
            isr?.close()
            br?.close()
        }
        return null
    }

    fun <T> getObject(key: String): T? {
        if (!isCreated) return null
        val inputStream = getInputStream(key) ?: return null
        var ois: ObjectInputStream? = null
        try {
            ois = ObjectInputStream(inputStream)
            val result = ois.readObject()

            // T is erased, so this cast checks nothing here; a wrong type fails with
            // ClassCastException where the caller uses the result.
            @Suppress("UNCHECKED_CAST")
            return result as T
        } catch (e1: Exception) {
            Log.d("getObject", "getObject: " + e1.message)
        } finally {
            inputStream.close()
            ois?.close()
        }
        return null
    }

    fun hasCacheForKey(key: String?): Boolean {
        if (!isCreated) return false
        key.let {
            try {
                // A non-null snapshot means a committed entry exists; it is closed at once because
                // only its presence matters.
                diskLruCache?.get(it)?.apply {
                    close()
                    return true
                }
            } catch (e: Exception) {
                // nothing
            }
        }
        return false
    }

    private fun getInputStream(key: String): InputStream? {
        if (!isCreated) return null
        var inputStream: InputStream? = null
        try {
            // The snapshot itself is not kept; the caller owns the returned stream and closes it
            // in its own finally block.
            diskLruCache?.get(key)?.let {
                inputStream = it.getInputStream(0)
            }
        } catch (e: Exception) {
            // exception
        }
        return inputStream
    }

    private fun isCacheExists(): Boolean {
        val cacheFile = File(
            AppInfo.getAppContext().cacheDir.absolutePath +
                    File.separator +
                    "journal"
        )
        val cacheBkpFile = File(
            AppInfo.getAppContext().cacheDir.absolutePath +
                    File.separator +
                    "journal.bkp"
        )

        return (cacheFile.exists() || cacheBkpFile.exists())
    }
}
