/*
 * Keeps a persisted, capped FIFO list of retracted pinned-post ids under one KVPreferences key,
 * stored as a fastjson array. Each public call first reloads the deque through resolvePost, then
 * checks or edits it, and writes it back after any change.
 */
package com.tmall.campus.ui.widget.community

import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.kv.KVPreferences
import kotlin.collections.ArrayDeque

/**
 * 置顶帖回收管理器
 */
object TopPostRetractManager {

    const val MAX_SIZE = 100

    const val KEY_TOPPING_POSTS = "topping_posts"

    @JvmField
    val postArrayDeque = ArrayDeque<String>()

    fun addRetractPost(postId: String) {
        resolvePost()
        if (postArrayDeque.contains(postId)) {
            return
        }
        // At 100 ids, adding another drops the oldest, so that post then reads as not retracted.
        if (postArrayDeque.size == MAX_SIZE) {
            postArrayDeque.removeFirst()
        }
        postArrayDeque.addLast(postId)
        KVPreferences.put(KEY_TOPPING_POSTS, JSON.toJSONString(postArrayDeque))
    }

    fun isRetracted(postId: String): Boolean {
        resolvePost()
        return postArrayDeque.contains(postId)
    }

    /**
     * A failed read or parse is swallowed, leaving the deque as it is.
     */
    fun resolvePost() {
        try {
            val postIdStr = KVPreferences.get(KEY_TOPPING_POSTS, "")
            JSON.parseArray(postIdStr, String::class.java).let {
                postArrayDeque.clear()
                postArrayDeque.addAll(it)
            }
        } catch (e: Exception) {
        }
    }

    fun removeRetractPost(postId: String) {
        resolvePost()
        if (!postArrayDeque.contains(postId)) {
            return
        }
        postArrayDeque.remove(postId)
        KVPreferences.put(KEY_TOPPING_POSTS, JSON.toJSONString(postArrayDeque))
    }
}
