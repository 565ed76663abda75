/*
 * Prefetches post details into the detail cache in the background when the remote config flag
 * allows it. initialize() starts a background HandlerThread whose handler turns each
 * MSG_POST_DETAIL message into an IO coroutine calling getPostDetailInfo. sendPostDetailMessage
 * queues one message per post marked for preload. With preload enabled, initialize() must run
 * before sendPostDetailMessage, because workerHandler throws otherwise. quitSafely cancels running
 * fetches and stops the thread.
 */
package com.tmall.campus.community

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import com.alibaba.fastjson.JSON
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.community.post.track.PostDetailTracker
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.bean.PostInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

object PostDetailHandler {
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Throws IllegalStateException until initialize() has created the handler; with preload
     * disabled, initialize() never creates it.
     */
    val workerHandler: Handler
        get() = handler ?: error("PostDetailHandler not initialized. Call initialize() first.")

    const val MSG_POST_DETAIL = 1

    /**
     * Only this scope's children are cancelled, never the scope itself, so it can still launch
     * fetches after quitSafely().
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    const val ENABLE_POST_PREPARELOAD = "enable_post_prepareLoad"

    /**
     * Read once on first access; config changes after that are not seen for the rest of the
     * process.
     */
    val enablePreload: Boolean by lazy {
        ConfigUtils.readBoolConfig(ENABLE_POST_PREPARELOAD, true)
    }

    fun initialize() {
        if (!enablePreload) {
            return
        }
        // A new thread is created only when none exists or the previous one has stopped, for
        // example after quitSafely, so repeated calls reuse a running worker.
        if (handlerThread == null || handlerThread?.isAlive == false) {
            handlerThread = HandlerThread(
                "WorkerThread",
                Process.THREAD_PRIORITY_BACKGROUND
            ).apply {
                start()
            }
            // Each message carries a post id to prefetch into the detail cache
            handler = Handler(handlerThread!!.looper) { message: Message ->
                when (message.what) {
                    // obj must be the id as a String; a value that is not a String, or is not
                    // numeric, is dropped without a fetch.
                    MSG_POST_DETAIL -> {
                        (message.obj as? String)?.toLongOrNull()?.let { id ->
                            coroutineScope.launch {
                                getPostDetailInfo(id)
                            }
                        }
                    }
                }
                // Returning true marks every message as handled, including unknown what codes.
                true
            }
        }
    }

    fun sendPostDetailMessage(posts: List<PostInfo?>?) {
        if (!enablePreload) {
            return
        }
        // Only posts whose preload is exactly "true" qualify, because toBooleanStrictOrNull
        // rejects "TRUE" and other values; null posts are skipped.
        posts?.filter {
            it?.preload?.toBooleanStrictOrNull() == true
        }?.takeIf { it.isNotEmpty() }?.map { it?.id }?.forEach { id ->
            val message = workerHandler.obtainMessage(MSG_POST_DETAIL, id)
            workerHandler.sendMessage(message)
        }
    }

    /**
     * Returns early when the disk cache is closed or already holds this post under its id string,
     * so cached posts are not fetched again.
     */
    suspend fun getPostDetailInfo(postId: Long) {
        if (!PostDetailCacheHelper.isDiskCacheOpen()) {
            return
        }
        if (PostDetailCacheHelper.hasCacheForKey(postId.toString())) {
            return
        }
        val response = CommunityRepository.getPostDetail(postId, 1, 10)
        if (response?.isSuccessful() == true) {
            // This marks the cached data as coming from the preload path.
            response.data?.preloadTag = true
            PostDetailCacheHelper.put(
                postId.toString(),
                response.data
            )
            PostDetailTracker.reportSuccess(JSON.toJSONString(response))
        } else {
            // Both outcomes report the whole response as JSON; here the response may be null.
            PostDetailTracker.reportError(JSON.toJSONString(response))
        }
    }

    fun quitSafely() {
        // Running fetches are cancelled first, then the looper finishes the messages already
        // queued before it stops.
        coroutineScope.coroutineContext.cancelChildren()
        handlerThread?.let { if (it.isAlive) it.quitSafely() }
    }
}
