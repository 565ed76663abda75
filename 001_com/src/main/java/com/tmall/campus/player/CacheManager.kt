/*
 * Holds one process-wide ExoPlayer SimpleCache in the app cache directory, capped at 200 MB with
 * least-recently-used eviction and metadata kept in a standalone database. getCache builds it
 * lazily under a lock and falls back to a randomly suffixed directory if the first build throws.
 * releaseCache frees it under the same lock and clears the reference, so the next getCache builds
 * a new one. getCacheSize reads the live instance without locking.
 */
package com.tmall.campus.player

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.tmall.campus.utils.AppInfo

import java.io.File

import kotlin.random.Random

/**
 * 视频缓存管理器
 * 提供单例的SimpleCache实例，支持应用级别的缓存共享
 * 包含释放功能，在需要时释放缓存资源
 */
object CacheManager {
    // 缓存目录名称
    const val CACHE_DIR = "video_cache"
    // 缓存大小限制：200MB
    const val CACHE_SIZE = 200L * 1024 * 1024

    // 缓存单例实例
    @Volatile
    private var cacheInstance: Cache? = null

    /**
     * 获取缓存实例的单例方法
     *
     * 使用双重检查锁定模式确保线程安全
     * 首次调用时创建缓存实例，后续调用返回已存在的实例
     * 创建失败时释放旧实例，并换用随机后缀的目录重新创建
     *
     * @return Cache缓存实例
     */
    fun getCache(): Cache {
        // The unlocked first check lets the common path skip synchronization; @Volatile makes an
        // instance published by another thread visible here.
        if (cacheInstance == null) {
            synchronized(this) {
                // Checked again inside the lock because another thread may have created the cache
                // while this one waited.
                if (cacheInstance == null) {
                    try {
                        // 创建缓存目录
                        val cacheDirectory = File(AppInfo.getAppContext().cacheDir, CACHE_DIR)

                        // 创建LRU（最近最少使用）缓存淘汰器，设置200MB大小限制
                        val evictor = LeastRecentlyUsedCacheEvictor(CACHE_SIZE)

                        // 创建数据库提供者用于缓存元数据存储
                        val databaseProvider = StandaloneDatabaseProvider(AppInfo.getAppContext())

                        // 创建并保存缓存实例
                        cacheInstance = SimpleCache(cacheDirectory, evictor, databaseProvider)
                        PlayerTracker.d("Video cache initialized $cacheInstance")
                    } catch (e: Exception) {
                        // After a failed build, any stored instance is released; the nested
                        // synchronized in releaseCache re-enters the lock this thread already
                        // holds, so it does not block.
                        PlayerTracker.e("Failed to initialize video cache: ${e.message}")

                        // 释放缓存实例
                        releaseCache()

                        // The fallback uses a new directory name, video_cache followed by a random
                        // int, so it avoids the folder the first attempt failed on; a failure here
                        // is not caught and reaches the caller.
                        cacheInstance = SimpleCache(
                            File(
                                AppInfo.getAppContext().cacheDir,
                                CACHE_DIR + Random.nextInt()
                            ), LeastRecentlyUsedCacheEvictor(
                                CACHE_SIZE
                            ), StandaloneDatabaseProvider(AppInfo.getAppContext())
                        )
                        PlayerTracker.d("Video cache initialized $cacheInstance")
                    }
                }
            }
        }
        return cacheInstance!!
    }

    /**
     * 释放缓存资源
     *
     * 当不再需要缓存时调用
     * 会释放缓存占用的系统资源和文件句柄
     */
    fun releaseCache() {
        // Shares the lock with getCache, so a release cannot interleave with a build; the finally
        // clears the reference even if release throws, which lets the next getCache recreate the
        // cache.
        synchronized(this) {
            cacheInstance?.let {
                try {
                    // 确保在release时不会与getCache()冲突
                    it.release()
                    PlayerTracker.d("Video cache released successfully")
                } catch (e: Exception) {
                    PlayerTracker.e("Failed to release video cache: ${e.message}")
                } finally {
                    // 确保初始化状态被重置
                    cacheInstance = null
                }
            }
        }
    }

    /**
     * 获取当前缓存使用情况
     *
     * @return 缓存当前大小（字节），如果缓存实例不存在则返回0
     */
    fun getCacheSize(): Long {
        // Returns 0 when no cache has been built or after a release, and never triggers creation.
        return cacheInstance?.cacheSpace ?: 0L
    }
}
