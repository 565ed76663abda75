package com.tmall.campus.scancode

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The background thread of a scan screen: opened when the screen starts scanning, closed when it
 * goes away. Work posted while closed is dropped.
 */
object ScanExecutor {
    private var executor: ExecutorService? = null

    @JvmStatic
    @Synchronized
    fun open() {
        if (executor == null || executor!!.isShutdown) {
            executor = Executors.newSingleThreadExecutor { r -> Thread(r, "scan-executor") }
        }
    }

    @JvmStatic
    @Synchronized
    fun execute(task: Runnable) {
        executor?.takeIf { !it.isShutdown }?.execute(task)
    }

    @JvmStatic
    @Synchronized
    fun close() {
        executor?.shutdownNow()
        executor = null
    }
}
