/*
 * An Android service that refuses binding and maps a bridge plugin name to the plugin class that
 * handles it.
 */
package com.tmall.campus.baseapi.storage

import web.bridge.api.plugin.JsBridgePlugin
import web.bridge.api.plugin.PluginClassResolver
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.storage.api.bridge.impl.StorageJsBridgePlugin

class WVPluginService : Service(), PluginClassResolver {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Only the exact name "StorageJsBridge" resolves; any other name, and null, gives null.
     */
    override fun resolvePluginClass(name: String?): Class<out JsBridgePlugin>? = when (name) {
        "StorageJsBridge" -> StorageJsBridgePlugin::class.java
        else -> null
    }

}
