/*
 * Detects screenshots by watching MediaStore external images with a ContentObserver whose
 * callbacks run on a private HandlerThread. Each change starts a coroutine on Main that reloads
 * the keyword list from config and reads a string for the URI through FileUtils on IO. If that
 * lowercased string contains any keyword, the coroutine notifies the listener and stores the URI
 * in KVPreferences. uriJobMap makes later changes for an already handled URI be ignored until
 * unRegisterScreenshotDetection clears it. Set the listener and call registerScreenshotDetection
 * before changes can be reported.
 */
package com.tmall.campus.ui.util

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ScreenshotDetectHelper constructor(val context: Context) {

    companion object {
        const val KEY_SCREENSHOT = "last_screenshot_uri"

        // 添加排序规则和查询条数限制的参数
        const val SORT_ORDER = "${MediaStore.Images.Media.DATE_ADDED} desc limit 1"
    }

    interface ScreenshotDetectionListener {
        fun onScreenCaptureSuccess()
    }

    private var listener: ScreenshotDetectionListener? = null

    private var uriChangeJob: Job? = null

    //检测handler
    private var handlerThread = HandlerThread("content_observer").apply { start() }

    //关键词
    private val pathKeywords = mutableListOf<String>()

    /**
     * 定义一个map来跟踪各个uri的处理状态，防止多次监听同一个uri变化
     */
    private val uriJobMap = ConcurrentHashMap<String, Boolean>()

    /**
     * The thread was started when handlerThread was initialised, which happens before this line,
     * so its looper exists here. onChange then runs on that thread, not the main thread.
     */
    private var handler: Handler? = Handler(handlerThread.looper)

    private val contentObserver =
        object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                if (uri == null) {
                    return
                }
                // The entry becomes true inside the launched coroutine, so once a URI's job has
                // started, repeated notifications for it stop here.
                if (uriJobMap.containsKey(uri.toString()) && uriJobMap[uri.toString()] == true) {
                    return
                }
                // A newer change cancels an earlier unfinished job, so only the latest
                // notification can go on to reach the listener.
                if (uriChangeJob != null && uriChangeJob?.isCompleted == false) {
                    uriChangeJob?.cancel()
                }
                // Main is used so that the listener call and the KV write in handleImageData
                // happen after withContext hands back to the main thread.
                uriChangeJob = context.launch(context = Dispatchers.Main) {
                    uriJobMap[uri.toString()] = true
                    val data = resolveContentUri(uri)
                    handleImageData(data, uri)
                }
            }
        }
    fun registerScreenshotDetection() {
        context.contentResolver?.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver,
        )
    }

    fun unRegisterScreenshotDetection() {
        uriJobMap.clear()
        context.contentResolver?.unregisterContentObserver(contentObserver)
    }


    /**
     * The keywords are read again on every change, on the IO dispatcher, before the query runs.
     */
    private suspend fun resolveContentUri(contentUri: Uri): String? = withContext(Dispatchers.IO) {
        safeParseKeyword()
        //这里只用查最新的一条
        return@withContext FileUtils.readFileFromUri(context, contentUri, sortOrder = SORT_ORDER)
    }

    private fun handleImageData(data: String?, uri: Uri) {
        data ?: return
        if (!isScreenshot(data)) {
            return
        }

        listener?.onScreenCaptureSuccess()
        KVPreferences.put(KEY_SCREENSHOT, uri.toString())
    }

    private fun safeParseKeyword() {
        try {
            // If parsing throws, the previous keywords are kept. If parsing returns null, clear
            // has already run when !! throws, so the list is left empty.
            val keywords = JSON.parseArray(
                ConfigUtils.readStringConfig(
                    "screenshot_keyword",
                    ""
                ), String::class.java
            )
            pathKeywords.clear()
            pathKeywords.addAll(keywords!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isScreenshot(data: String): Boolean {
        // Only the data is lowercased, so a keyword containing capitals never matches, and an
        // empty keyword list means nothing counts as a screenshot.
        val inputData = data.lowercase(Locale.ROOT)
        return pathKeywords.any { inputData.contains(it) }
    }

    fun setOnScreenshotListener(listener: ScreenshotDetectionListener) {
        this.listener = listener
    }
}
