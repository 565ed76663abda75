/*
 * Adapts ConfigKV as a source; missing keys read as empty, and change observation does nothing.
 */
package com.tmall.campus.configcenter

internal class KVConfig : IConfig {
    override fun load(key: String): String {
        return ConfigKV.get(key, "")
    }

    override fun observe(key: String, configListener: IConfigListener) {
    }

    override fun unObserve(configListener: IConfigListener) {
    }
}
