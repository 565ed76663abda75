/*
 * Maps AGenUI surface instance ids to weakly held SurfaceManager objects, so code without a direct
 * reference can push data-model chunks into a live surface. Each surface registers and unregisters
 * itself by instanceId, and a collected manager reads as absent. Both update and append build a
 * small JSON chunk and deliver it as text on the main thread.
 */
package com.tmall.campus.assistant.agenui

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.amap.agenui.render.surface.SurfaceManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * SurfaceManager 弱引用注册表，供 Function 等外部代码向指定 surface 的
 * data model 发更新消息使用。
 */
object AgenSurfaceRegistry {

    val managers =
        ConcurrentHashMap<Int, WeakReference<SurfaceManager>>()

    fun register(surfaceManager: SurfaceManager) {
        // A second registration with the same instanceId replaces the earlier reference.
        managers[surfaceManager.instanceId] = WeakReference(surfaceManager)
    }

    fun unregister(instanceId: Int) {
        managers.remove(instanceId)
    }

    fun get(instanceId: Int): SurfaceManager? = managers[instanceId]?.get()

    /**
     * 把一条 `{"updateDataModel": {...}}` chunk 推给指定 surface。
     */
    fun updateDataModel(instanceId: Int, surfaceId: String, path: String, value: Any?) {
        // If the surface is unknown or already collected, the call returns without doing anything.
        val manager = get(instanceId) ?: return
        val msgJson = JSONObject().apply {
            put("surfaceId", surfaceId)
            put("path", path)
            put("value", value)
        }
        val chunk = JSONObject().apply { put("updateDataModel", msgJson) }
        // 在主线程投递 chunk。
        if (Looper.myLooper() == Looper.getMainLooper()) {
            manager.receiveTextChunk(chunk.toString())
        } else {
            // The posted task looks the manager up again instead of capturing it, so a surface
            // that was unregistered or collected before the main thread runs is skipped.
            Handler(Looper.getMainLooper()).post {
                get(instanceId)?.receiveTextChunk(chunk.toString())
            }
        }
    }

    /**
     * 把一条 `{"appendDataModel": {...}}` chunk 推给指定 surface。
     */
    fun appendDataModel(instanceId: Int, surfaceId: String, path: String, value: Any?) {
        val manager = get(instanceId) ?: return
        val msgJson = JSONObject().apply {
            put("surfaceId", surfaceId)
            put("path", path)
            put("value", value)
        }
        // Follows the same flow as updateDataModel; only the top-level key differs.
        val chunk = JSONObject().apply { put("appendDataModel", msgJson) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            manager.receiveTextChunk(chunk.toString())
        } else {
            Handler(Looper.getMainLooper()).post {
                get(instanceId)?.receiveTextChunk(chunk.toString())
            }
        }
    }
}
