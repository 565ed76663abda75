/*
 * Keeps ConfigKV in step with one Orange group and notifies per-key listeners. onConfigUpdate
 * filters by group and configVersion, and resyncs ConfigKV when its stored version differs. Then,
 * for live updates with an unseen version, it reloads each observed key and calls that key's
 * listeners. observe and unObserve share listMap and the registered flag under one lock.
 */
package com.tmall.campus.configcenter

import android.util.Log
import com.taobao.orange.OConfigListener
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Mirrors one Orange group into ConfigKV and sends per-key changes to observers. It registers with
 * Orange when it is constructed, and again when a key is observed after all keys were dropped.
 */
internal class OrangeConfig(private val group: String) : IConfig, OConfigListener {

    /**
     * Maps each observed key to its listeners; copy-on-write lists let onConfigUpdate iterate
     * while observe or unObserve change them.
     */
    private val listMap = ConcurrentHashMap<String, MutableList<IConfigListener>>()
    /**
     * Last version sent to listeners; it is null until the first live update, so that update is
     * always dispatched.
     */
    private var version: String? = null
    private var registered = true

    init {
        com.taobao.orange.OrangeConfig.getInstance().registerListener(arrayOf(group), this, true)
    }

    override fun onConfigUpdate(
        group: String,
        map: Map<String, String>
    ) {
        if (group != this.group || map.isEmpty()) {
            return
        }
        // An update without configVersion is dropped whole, including the ConfigKV sync.
        val newVersion = map["configVersion"]
        if (newVersion.isNullOrEmpty()) {
            return
        }
        // Runs before the fromCache check, so cached values still fill ConfigKV.
        if (ConfigKV.getVersion() != newVersion) {
            syncAllConfigs2KV(newVersion)
        }
        // Only the exact string "true" marks a cached delivery; it skips listeners and leaves
        // version unchanged.
        if (map["fromCache"]?.toBooleanStrictOrNull() == true) {
            return
        }
        if (newVersion == version) {
            return
        }
        version = newVersion
        if (listMap.isEmpty()) {
            return
        }
        listMap.keys.forEach { key ->
            val wrappers = listMap[key]
            if (wrappers.isNullOrEmpty()) {
                return@forEach
            }
            // A key that Configuration can't find reaches its listeners as null.
            val newConfig = try {
                Configuration.load(key)
            } catch (e: ConfigNotFoundException) {
                null
            }
            wrappers.forEach {
                it.onConfigChanged(key, newConfig)
            }
        }
    }

    fun syncAllConfigs2KV(version: String) {
        // Cleared first; if the group has no configs, no version is stored, so the next update
        // resyncs again.
        ConfigKV.clear()
        val configs = com.taobao.orange.OrangeConfig.getInstance().getConfigs(group)
        if (configs.isNullOrEmpty()) {
            return
        }
        configs.forEach {
            ConfigKV.put(it.key, it.value)
        }
        ConfigKV.setVersion(version)
        Log.d(TAG, "syncAllConfigs2KV: $configs")
        if (AppInfo.isDebug()) {
            ToastUtils.showToast("syncAllConfigs2KV")
        }
    }

    override fun load(key: String): String? {
        return com.taobao.orange.OrangeConfig.getInstance().getConfig(group, key, null)
    }

    @Synchronized
    override fun observe(key: String, configListener: IConfigListener) {
        if (!registered) {
            com.taobao.orange.OrangeConfig.getInstance().registerListener(arrayOf(group), this, true)
            registered = true
        }
        val wrappers = listMap.getOrPut(key) {
            CopyOnWriteArrayList()
        }
        // Duplicates are judged by equals, while unObserve matches by identity.
        if (wrappers.any { it == configListener }) {
            return
        }
        wrappers.add(configListener)
    }

    @Synchronized
    override fun unObserve(configListener: IConfigListener) {
        // The listener is removed from every key's list, and keys left empty are pruned.
        listMap.keys.forEach { key ->
            val wrappers = listMap[key]
            if (wrappers.isNullOrEmpty()) {
                listMap.remove(key)
                return@forEach
            }
            wrappers.firstOrNull { it === configListener }?.let {
                wrappers.remove(it)
                if (wrappers.isEmpty()) {
                    listMap.remove(key)
                }
                return@forEach
            }
        }
        // Once no key is left, Orange updates stop reaching this instance until a key is observed again.
        if (listMap.isEmpty()) {
            com.taobao.orange.OrangeConfig.getInstance().unregisterListener(arrayOf(group), this)
            registered = false
        }
    }

    companion object {
        const val TAG = "OrangeConfig"
    }

}
