/*
 * Resolves configuration keys through an ordered list of sources, Orange, then KV, then resources,
 * returning the first non-empty value. It also fans out change notifications: callers register
 * per-key listeners, the object registers itself with every source when a key gets its first
 * listener, and on a source callback it reloads the key through the whole chain before notifying
 * that key's listeners. When no listeners remain for any key, it unregisters from all sources.
 */
package com.tmall.campus.configcenter

import android.text.TextUtils
import com.tmall.campus.utils.AppInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object Configuration : IConfig, IConfigListener {
    const val DEFAULT_GROUP = "default_campus_group"
    val listenerListMap = ConcurrentHashMap<String, MutableList<IConfigListener>>()
    val configSourceList = ArrayList<IConfig>()

    init {
        // Insertion order is lookup priority: an Orange value shadows a KV value, which shadows a
        // resource value.
        configSourceList.add(OrangeConfig(DEFAULT_GROUP))
        configSourceList.add(KVConfig())
        configSourceList.add(ResConfig(AppInfo.getAppContext()))
    }

    /**
     * 读取失败返回默认值
     * @param key key
     * @param defaultValue default value
     * @return 读取到的值
     */
    fun load(key: String, defaultValue: String?): String? {
        return try {
            load(key)
        } catch (e: ConfigNotFoundException) {
            defaultValue
        }
    }

    @Throws(ConfigNotFoundException::class)
    override fun load(key: String): String? {
        for (config in configSourceList) {
            var result: String? = null
            // A failing source is logged and skipped, so one broken source does not block the
            // fallbacks after it.
            try {
                result = config.load(key)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (!TextUtils.isEmpty(result)) {
                return result
            }
        }
        throw ConfigNotFoundException()
    }

    @Synchronized
    override fun observe(key: String, configListener: IConfigListener) {
        var list = listenerListMap[key]
        // internalObserve runs only when the key has no list yet, and it registers this object,
        // not the caller, with every source.
        if (list == null) {
            list = CopyOnWriteArrayList()
            listenerListMap[key] = list
            //使用到才添加监听器
            internalObserve(key)
        }
        if (list.contains(configListener)) {
            // 接口只允许添加了一次监听器
            return
        }
        list.add(configListener)
    }

    fun internalObserve(key: String) {
        for (config in configSourceList) {
            config.observe(key, this)
        }
    }

    fun internalUnObserve() {
        for (config in configSourceList) {
            config.unObserve(this)
        }
    }

    @Synchronized
    override fun unObserve(configListener: IConfigListener) {
        for (key in listenerListMap.keys) {
            val value = listenerListMap[key]
            if (value != null && value.isNotEmpty()) {
                value.remove(configListener)

                //没有数据就不用在继续监听了
                if (value.isEmpty()) {
                    listenerListMap.remove(key)
                }
            } else {
                listenerListMap.remove(key)
            }
        }

        //没有监听了那么就取消事件监听
        if (listenerListMap.isEmpty()) {
            internalUnObserve()
        }
    }

    override fun onConfigChanged(config: String, value: String?) {
        val listenerList: MutableList<IConfigListener>? = listenerListMap[config]
        if (listenerList == null || listenerList.isEmpty()) {
            // 这条数据没有任何其他的监听，就忽略。
            return
        }

        // The value passed on is the winning value across all sources, not necessarily the one
        // from the source that fired; it is null when none remains.
        val result = try {
            load(config)
        } catch (e: ConfigNotFoundException) {
            null
        }

        listenerList.forEach {
            it.onConfigChanged(config, result)
        }
    }
}
