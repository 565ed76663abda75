/*
 * Tracks how often posts are shown so they can be folded, keeping two capped FIFO lists of post
 * ids and one counter per post in KVPreferences, all as fastjson strings. addExposurePost reloads
 * the fold list and asks needExposureFold, which reloads the exempt list, whether the post may
 * fold, then bumps, starts or drops its counter. addUnFoldPost exempts a post in a background
 * coroutine and deletes its counter. Both deques act as caches that are refilled from storage
 * before they are read.
 */
package com.tmall.campus.ui.widget.community

import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.kv.KVPreferences
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 曝光管理
 */
object TopExposureManager {

    /**
     * Both deques share this cap; once a deque is full, its oldest id is evicted before a new one
     * is appended.
     */
    const val MAX_SIZE = 100
    const val KEY_EXPOSURE_COUNT = "exposure_post_id"
    const val KEY_EXPOSURE_POSTS = "exposure_posts"
    @JvmField
    val foldPostArrayDeque = ArrayDeque<String>()
    const val KEY_NEED_NOT_FOLD_POSTS = "needn't_exposure_fold_posts"
    @JvmField
    val unFoldPostArrayDeque = ArrayDeque<String>()


    /**
     * Example: a foldable post seen for the first time is appended with count 1, and its third
     * call raises the count to 3. An exempt post that is still listed loses its list entry and its
     * counter, and the shortened list is saved.
     */
    suspend fun addExposurePost(postId: String) {
        resolveFoldPost()
        val key = "${KEY_EXPOSURE_COUNT}_$postId"
        val needExposureFold = needExposureFold(postId)
        if (!needExposureFold) {
            if (foldPostArrayDeque.contains(postId)) {
                foldPostArrayDeque.remove(postId)
                KVPreferences.remove(key)
                KVPreferences.put(KEY_EXPOSURE_POSTS, JSON.toJSONString(foldPostArrayDeque))
            }
            return
        }
        if (foldPostArrayDeque.contains(postId)) {
            val exposureCount = getExposureCount(postId)
            KVPreferences.put(key, exposureCount + 1)
            return
        }
        // Evict the oldest post once the deque is full
        if (foldPostArrayDeque.size == MAX_SIZE) {
            val removedPostId = foldPostArrayDeque.removeFirst()
            // The evicted post's counter is deleted too, so counters exist only for ids still in
            // the list.
            KVPreferences.remove("${KEY_EXPOSURE_COUNT}_$removedPostId")
        }
        foldPostArrayDeque.addLast(postId)
        KVPreferences.put(key, 1)
        KVPreferences.put(KEY_EXPOSURE_POSTS, JSON.toJSONString(foldPostArrayDeque))
    }

    /**
     * Any exception is swallowed, so callers go on with whatever the deque holds.
     */
    fun resolveFoldPost() {
        try {
            val postIdStr = KVPreferences.get(KEY_EXPOSURE_POSTS, "")
            JSON.parseArray(postIdStr, String::class.java).let {
                foldPostArrayDeque.clear()
                foldPostArrayDeque.addAll(it)
            }
        } catch (e: Exception) {
        }
    }

     suspend fun resolveUnfoldPost(){
        withContext(Dispatchers.IO) {
            try {
                // Read and refill under one lock, so an add persisted meanwhile is not overwritten
                // with an older stored list.
                synchronized(unFoldPostArrayDeque) {
                    val cacheStr = KVPreferences.get(KEY_NEED_NOT_FOLD_POSTS, "")
                    JSON.parseArray(cacheStr, String::class.java).let {
                        unFoldPostArrayDeque.clear()
                        unFoldPostArrayDeque.addAll(it)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The stored value is read as a Number and narrowed to Int, and a post with no counter reads
     * as 0.
     */
    fun getExposureCount(postId: String): Int {
        return (KVPreferences.get("${KEY_EXPOSURE_COUNT}_$postId", 0) as Number).toInt()
    }

    /**
     * This returns before the id is stored, since the work runs in GlobalScope. A duplicate id is
     * ignored.
     */
    fun addUnFoldPost(postId: String) {
        GlobalScope.launch {
            resolveUnfoldPost()
            synchronized(unFoldPostArrayDeque) {
                if (unFoldPostArrayDeque.contains(postId)){
                    return@launch
                }
                if (unFoldPostArrayDeque.size == MAX_SIZE) {
                    unFoldPostArrayDeque.removeFirst()
                }
                unFoldPostArrayDeque.addLast(postId)
                KVPreferences.remove("${KEY_EXPOSURE_COUNT}_$postId")
                KVPreferences.put(KEY_NEED_NOT_FOLD_POSTS, JSON.toJSONString(unFoldPostArrayDeque))
            }
        }
    }

    /**
     * Returns true unless the id is on the exempt list, which is reloaded from storage first.
     */
    suspend fun needExposureFold(postId: String): Boolean {
        resolveUnfoldPost()
        return synchronized(unFoldPostArrayDeque) { !unFoldPostArrayDeque.contains(postId) }
    }
}
