/*
 * Keeps a small pool of ExoPlayer instances keyed by media URL, so a repeat request for the same
 * URL gets the same player back. getPlayer hands out players. It creates a new one while the pool
 * has room, and otherwise takes over the player of the earliest-inserted URL. releasePlayer and
 * releasePlayerByUrl only schedule a coroutine, which later drops the entry and releases the
 * player. The URL map, the pending-job map and POOL_SIZE are shared state, and each
 * check-then-change on them runs under this object's monitor. Each new player reads media through
 * a disk cache and can send a session cookie.
 */
package com.tmall.campus.player

import android.content.Context
import com.didi.drouter.api.DRouter
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.utils.UserCookieKV
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ExoPlayer 播放器池管理
 * 基于 URL 索引的播放器池，支持播放器复用与延迟释放
 */
object ExoPlayerPool {

    const val TAG_EXOPLAYER = "ExoPlayer"
    /**
     * Even at zero, the release runs only once the launched coroutine is dispatched on the main
     * thread, so a getPlayer call earlier in the same main-thread task can still cancel it.
     */
    const val RELEASE_DELAY_MS = 0L

    /**
     * Replaced in init by the remote config value, with 3 passed as the fallback.
     */
    private var POOL_SIZE = 3

    /**
     * 分配的播放器信息
     */
    data class PooledPlayer(
        val player: ExoPlayer,
        var url: String? = null
    )

    /** URL 到播放器的映射，保持插入顺序（最早插入的先被复用） */
    private val urlToPlayerMap = Collections.synchronizedMap(LinkedHashMap<String, PooledPlayer>())
    /** 待释放任务池 */
    private val pendingReleaseJobs = ConcurrentHashMap<String, Job>()
    /**
     * SupervisorJob keeps one failing release job from cancelling the scope and the other pending
     * jobs, and the Main dispatcher makes player.release() run on the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)


    init {
        POOL_SIZE = ConfigUtils.readIntConfig("exoplayer_pool_size", 3)
    }

    /** 获取播放器，优先复用或创建新播放器 */
    fun getPlayer(context: Context, url: String): PooledPlayer {
        // The pending release is cancelled first, under the same lock the release job takes, so a
        // release scheduled for this URL cannot destroy the player about to be returned.
        synchronized(this) {
            // 取消待释放任务
            pendingReleaseJobs[url]?.let { job ->
                job.cancel()
                pendingReleaseJobs.remove(url)
                PlayerTracker.d("取消延迟释放播放器，URL: $url")
            }

            // 复用相同 URL 的播放器
            urlToPlayerMap[url]?.let {
                PlayerTracker.d("复用现有播放器，URL: $url")
                // A URL that is requested again is not re-inserted and keeps its first position,
                // so eviction follows first insertion, not last use.
                return it
            }

            // 创建新播放器或复用最旧的播放器
            val pooledPlayer = if (urlToPlayerMap.size < POOL_SIZE) {
                // 播放器池未满，创建新播放器
                createPooledPlayer(context).also { player ->
                    PlayerTracker.d("创建新播放器，池大小: ${urlToPlayerMap.size + 1}/$POOL_SIZE")
                }
            } else {
                // 复用最旧的播放器
                val oldestEntry = urlToPlayerMap.entries.first()
                // Example: with POOL_SIZE 3 holding A, B, C in that order, a request for D takes
                // A's player, drops A and its pending release, and maps the same player to D,
                // leaving the order B, C, D.
                val oldestUrl = oldestEntry.key
                val pooledPlayer = oldestEntry.value

                // 从池中移除旧 URL
                urlToPlayerMap.remove(oldestUrl)

                // 取消旧 URL 的待释放任务
                pendingReleaseJobs[oldestUrl]?.cancel()
                pendingReleaseJobs.remove(oldestUrl)

                // 保持播放器实例不重置，只更新 URL 映射

                PlayerTracker.d("复用LRU播放器（从: $oldestUrl 到: $url），池大小: ${urlToPlayerMap.size + 1}/$POOL_SIZE")

                // The player is returned unchanged and still holds whatever media and playback
                // state it had for the old URL.
                pooledPlayer
            }

            // 添加到池中
            urlToPlayerMap[url] = pooledPlayer
            PlayerTracker.d("分配播放器成功，URL: $url")
            return pooledPlayer
        }
    }

    /** 释放播放器，延迟后从池中移除并销毁 */
    fun releasePlayer(player: Player?) {
        // Matches the first entry whose player equals the given one; a null or unknown player only
        // logs.
        synchronized(this) {
            // 查找并释放对应播放器
            urlToPlayerMap.entries.find { it.value.player == player }?.let { entry ->
                val url = entry.key
                val pooledPlayer = entry.value

                // 延迟释放播放器
                scheduleDelayedRelease(url, pooledPlayer)
            } ?: PlayerTracker.d( "releasePlayer忽略释放请求")
        }
    }

    /** 根据 URL 释放播放器，延迟后从池中移除并销毁 */
    fun releasePlayerByUrl(url: String?) {
        // A null URL has no entry, so there is nothing to release.
        if (url == null) return
        
        synchronized(this) {
            // 查找并释放对应 URL 的播放器
            val pooledPlayer = urlToPlayerMap[url]
            if (pooledPlayer != null) {
                // 延迟释放播放器
                scheduleDelayedRelease(url, pooledPlayer)
            } else {
                // URL 不在映射中，忽略
                PlayerTracker.d("${url}，releasePlayerByUrl忽略释放请求")
            }
        }
    }

    /** 安排延迟释放播放器 */
    private fun scheduleDelayedRelease(url: String, pooledPlayer: PooledPlayer) {
        // 取消已存在的延迟释放任务
        pendingReleaseJobs[url]?.cancel()

        // 创建新的延迟释放任务
        pendingReleaseJobs[url] = coroutineScope.launch {
            try {
                // 等待延迟时间
                delay(RELEASE_DELAY_MS)

                // Locks the pool object itself, because inside launch "this" is the coroutine
                // scope, a different monitor. The identity recheck below covers a getPlayer that
                // remapped or replaced this URL after the delay ended but before the lock was
                // taken.
                synchronized(this@ExoPlayerPool) {
                    // 再次检查播放器是否仍然存在（可能在延迟期间被重用）
                    if (urlToPlayerMap[url] == pooledPlayer) {
                        // 播放器仍然存在，从映射中移除并释放
                        urlToPlayerMap.remove(url)
                        // After release the ExoPlayer cannot be used again, and clearing url marks
                        // the wrapper as detached from the pool.
                        pooledPlayer.player.release()
                        pooledPlayer.url = null
                        PlayerTracker.d("延迟释放播放器成功，URL: $url")
                    } else {
                        PlayerTracker.d("播放器在延迟期间被重新使用，跳过释放，URL: $url")
                    }

                    // 清理延迟释放任务
                    pendingReleaseJobs.remove(url)

                    // JVM monitors are reentrant, so calling getPoolStatus here while this lock is
                    // already held does not block.
                    PlayerTracker.d(getPoolStatus())
                }
            } catch (e: CancellationException) {
                // 任务被取消（播放器被重用），不执行释放
                PlayerTracker.d("播放器延迟释放已取消，URL: $url")
            }
        }
    }

    /** 创建 PooledPlayer */
    fun createPooledPlayer(context: Context): PooledPlayer {
        val mediaSourceFactory = createMediaSourceFactory(context)
        // The application context keeps the long-lived pool from holding on to an Activity.
        val player = ExoPlayer.Builder(context.applicationContext)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        return PooledPlayer(player)
    }

    /** 创建 MediaSourceFactory，支持缓存和 Cookie */
    private fun createMediaSourceFactory(context: Context): DefaultMediaSourceFactory {
        // 创建支持认证的 HTTP 数据源工厂
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()

        // 通过用户中心服务获取用户 ID，再读取 Cookie
        try {
            // The cookie is read once, when the player is built. A player keeps that cookie, or
            // the lack of one, even after it is reused for other URLs or the user changes.
            val userCenterService = DRouter.build(IUserCenter::class.java).getService()
            if (userCenterService != null) {
                val uid = userCenterService.getUIDSync()
                // A null user ID is looked up as an empty key.
                val cookie = UserCookieKV.getCookie(uid ?: "")
                if (cookie.isNotEmpty()) {
                    // Sent on every HTTP request from this player as the header "Cookie:
                    // dd_sid=<value>".
                    httpDataSourceFactory.setDefaultRequestProperties(mapOf("Cookie" to "dd_sid=$cookie"))
                }
            }
        } catch (e: Exception) {
            // Any failure while looking up the service or cookie only skips the header, and the
            // player is still built.
            PlayerTracker.e("设置Cookie失败: ${e.message}")
        }

        // 创建默认数据源工厂
        val defaultDataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
        
        // 创建带缓存的数据源工厂
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(CacheManager.getCache())
            .setUpstreamDataSourceFactory(defaultDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        
        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes the source read from the
        // network instead of failing playback.
        return DefaultMediaSourceFactory(cacheDataSourceFactory)
    }

    /**
     * 获取播放器池状态（用于调试）
     */
    fun getPoolStatus(): String {
        synchronized(this) {
            val total = urlToPlayerMap.size
            val pending = pendingReleaseJobs.size
            return "播放器池状态 - 总数: $total/$POOL_SIZE, 待释放: $pending"
        }
    }
}
