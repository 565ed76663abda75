/*
 * Hands out a logger and a thread pool by string name through the ServiceProxy interface. The
 * logger ignores every level except debug, where it picks job-timing lines out of messages and
 * passes their fields to the app Logger. The pool runs each submitted task on one shared cached
 * executor, and the context always comes from AppInfo.
 */
package com.tmall.campus.launcher.proxy

import android.content.Context
import com.alibaba.android.common.ILogger
import com.alibaba.android.common.IThreadPool
import com.alibaba.android.common.ServiceProxy
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Regex

class GlobalProxy : ServiceProxy {
    override fun getApplicationContext(): Context {
        return AppInfo.getAppContext()
    }

    /**
     * The passed context is dropped, because getApplicationContext reads AppInfo instead.
     */
    override fun setApplicationContext(applicationContext: Context?) {
    }

    override fun getParent(): ServiceProxy? {
        return null
    }

    /**
     * Only these two names resolve; any other name, including null, returns null.
     */
    override fun getService(serviceName: String?): Any? {
        return when (serviceName) {
            "common_logger" -> TempLogger
            "common_thread_pool" -> InitThreadPool
            else -> null
        }
    }

    object TempLogger : ILogger {
        const val TAG = "taskInit"

        private val regex1 = Regex("(\\w+)---Job list (\\d+), finish blocking job :(\\w+), time cost\\(ms\\): (\\d+)")
        /**
         * This differs from regex1 only by the double space and the absent word blocking. regex1
         * is tried first.
         */
        private val regex2 = Regex("(\\w+)---Job list (\\d+), finish  job :(\\w+), time cost\\(ms\\): (\\d+)")

        override fun logd(tag: String, msg: String) {
            parseLog(msg)
        }

        override fun logi(tag: String, msg: String) {
        }

        override fun logw(tag: String, msg: String) {
        }

        override fun loge(tag: String, msg: String) {
        }

        override fun loge(tag: String, msg: String, e: Exception?) {
        }

        fun parseLog(log: String) {
            // find matches anywhere in the message. For example, main---Job list 3, finish
            // blocking job :Push, time cost(ms): 42 gives process main, priority 3, task Push and
            // cost 42. A message that matches neither pattern is skipped.
            val matchResult = regex1.find(log) ?: regex2.find(log)

            matchResult?.let { result ->
                val process = result.groupValues[1]
                val priority = result.groupValues[2]
                val taskName = result.groupValues[3]
                val cost = result.groupValues[4]

                Logger.info(TAG, taskName, cost, priority, process)
                Logger.d(TAG, "process: $process, task name: $taskName, priority: $priority, cost: $cost ms")
            }
        }
    }

    object InitThreadPool : IThreadPool {
        private val threadIndex = AtomicInteger(0)
        private val threadFactory = ThreadFactory {
            Thread(it, "campus-init-${threadIndex.incrementAndGet()}")
        }
        /**
         * The cached pool reuses idle threads and creates new ones on demand, named campus-init-1,
         * campus-init-2 and so on.
         */
        private var pool: ExecutorService = Executors.newCachedThreadPool(threadFactory)

        /**
         * The priority argument is ignored in both submit overloads.
         */
        override fun <T : Any?> submit(task: Callable<T>, priority: Int): Future<T> {
            return pool.submit(task)
        }

        override fun submit(task: Runnable, priority: Int): Future<*>? {
            return pool.submit(task)
        }

        override fun shutdown() {
            pool.shutdown()
        }
    }

}
