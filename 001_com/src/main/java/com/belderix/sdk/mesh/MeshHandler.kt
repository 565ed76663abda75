/*
 * Tracks pending mesh requests by key and times them out on one background looper thread.
 * addRunnable stores a sender in requestMaps and, if the sender can time out, posts a
 * TimeOutRunnable after timeoutMillis. removeRunnable drops both map entries and cancels that
 * post, and getMeshMsgSender finds a pending sender by its key.
 */
package com.belderix.sdk.mesh

import android.os.Handler
import android.os.HandlerThread
import com.belderix.sdk.mesh.bean.MeshMsgSender
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.nordicmesh.logger.MeshLogger

internal object MeshHandler {
    private val handlerThread = HandlerThread("BLEMeshModule")
    private var mHandler: Handler

    val requestMaps: MutableMap<String, MeshMsgSender> by lazy {
        mutableMapOf<String, MeshMsgSender>()
    }

    val runnableMaps: MutableMap<String, TimeOutRunnable> by lazy {
        mutableMapOf<String, TimeOutRunnable>()
    }

    init {
        handlerThread.start()
        // Timeout runnables run on this thread, not on the caller's.
        mHandler = Handler(handlerThread.looper)
    }

    @Synchronized
    fun removeRunnable(method: String) {
        requestMaps.remove(method)
        val timeOutRunnable = runnableMaps[method]
        timeOutRunnable?.also {
            mHandler.removeCallbacks(it)
            // Clearing isRetry means the same sender object, if added again, times out without a
            // resend.
            it.meshMsgSender.isRetry = false
            runnableMaps.remove(it.meshMsgSender.key)
            MeshLogger.info("MeshHandler", "remove callback key: $method")
        }
    }

    @Synchronized
    fun addRunnable(meshMsgSender: MeshMsgSender) {
        // Requests without a callback are never tracked, since nothing would receive their
        // timeout.
        if (meshMsgSender.callback == null) return
        // A new request with an existing key replaces the old one and cancels its pending timeout.
        removeRunnable(meshMsgSender.key)
        requestMaps[meshMsgSender.key] = meshMsgSender
        if (meshMsgSender.isTimeout) {
            val runnable = TimeOutRunnable(meshMsgSender)
            runnableMaps[meshMsgSender.key] = runnable
            mHandler.postDelayed(runnable, meshMsgSender.timeoutMillis)
            MeshLogger.info("MeshHandler", "add callback key: ${meshMsgSender.key}")
        }
    }

    fun getMeshMsgSender(meshMsgSenderKey: String): MeshMsgSender? {
        return requestMaps[meshMsgSenderKey]
    }


    class TimeOutRunnable(val meshMsgSender: MeshMsgSender) : Runnable {
        override fun run() {
            // With isRetry set, the first expiry resends once and clears the flag, so the second
            // expiry reports TIME_OUT; for example, timeoutMillis 3000 gives a resend at 3 s and
            // TIME_OUT at 6 s.
            synchronized(MeshHandler) {
                if (runnableMaps[meshMsgSender.key] !== this) return
                if (!meshMsgSender.isRetry) {
                    MeshLogger.error("MeshHandler", "mesh timeout key: " + meshMsgSender.key)
                    requestMaps[meshMsgSender.key]?.callback?.invoke(MeshState.TIME_OUT, null)
                    // Without auto removal, the sender stays in requestMaps after the timeout
                    // callback.
                    if (meshMsgSender.isAutoRemoveCallback) {
                        removeRunnable(meshMsgSender.key)
                    }
                } else {
                    MeshLogger.warn("MeshHandler", "mesh retry key: " + meshMsgSender.key)
                    MXMesh.sendMessage(
                        meshMsgSender.key,
                        meshMsgSender.dst,
                        meshMsgSender.message,
                        null
                    )
                    meshMsgSender.isRetry = false
                    mHandler.postDelayed(this, meshMsgSender.timeoutMillis)
                }
            }
        }
    }
}
