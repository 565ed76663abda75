/*
 * Lazily builds one shared disk cache for streamed audio and gives it to the player's data
 * sources. getCache creates it under a lock on first use and retries once in a randomly suffixed
 * directory if that fails. releaseCache closes it and empties the slot. If both attempts fail,
 * null is returned and later calls try again.
 */
package com.tmall.campus.player

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.tmall.campus.utils.AppInfo
import java.io.File
import kotlin.random.Random

object AudioCacheManager {
    /**
     * Volatile so the unlocked fast-path read in getCache sees an instance published by another
     * thread.
     */
    @Volatile
    private var cacheInstance: Cache? = null

    fun getCache(): Cache? {
        val existing = cacheInstance
        if (existing != null) return existing
        synchronized(this) {
            val current = cacheInstance
            if (current != null) return current

            val created = try {
                createCache("exo_audio_cache")
            } catch (t: Exception) {
                PlayerTracker.e("Failed to initialize audio cache: ${t.message}")
                releaseCache()
                // Fall back to a fresh directory in case the default one is locked or corrupted
                try {
                    createCache("exo_audio_cache${Random.nextInt()}")
                } catch (t: Exception) {
                    PlayerTracker.e("Audio cache unavailable: ${t.message}")
                    null
                }
            }
            cacheInstance = created
            return created
        }
    }

    /**
     * Evicts least recently used content once the directory passes 300 * 1024 * 1024 = 314,572,800
     * bytes.
     */
    fun createCache(dirName: String): SimpleCache {
        val cacheDir = File(AppInfo.getAppContext().cacheDir, dirName)
        return SimpleCache(
            cacheDir,
            LeastRecentlyUsedCacheEvictor(300L * 1024L * 1024L),
            StandaloneDatabaseProvider(AppInfo.getAppContext())
        ).also {
            PlayerTracker.d("Audio cache initialized $it")
        }
    }

    fun releaseCache() {
        synchronized(this) {
            val cache = cacheInstance ?: return
            try {
                cache.release()
            } catch (t: Exception) {
                PlayerTracker.e("Failed to release audio cache: ${t.message}")
            } finally {
                cacheInstance = null
            }
        }
    }
}
