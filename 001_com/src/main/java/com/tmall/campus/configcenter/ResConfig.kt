/*
 * Serves config values from the app's string resources by name; these values never change, so
 * observing does nothing.
 */
package com.tmall.campus.configcenter

import android.content.Context

/**
 * 就是将字符串放在了string.xml中
 */
internal class ResConfig(private val context: Context) : IConfig {

    override fun load(key: String): String {
        return getString(context, key)
    }

    override fun observe(key: String, configListener: IConfigListener) {
    }

    override fun unObserve(configListener: IConfigListener) {
    }

    companion object {

        fun getString(
            context: Context,
            resName: String?
        ): String {
            val resId = context.resources.getIdentifier(
                resName,
                "string",
                context.packageName
            )
            // A name that matches no string resource gives id 0 and throws ConfigNotFoundException
            // rather than returning a default.
            if (resId <= 0) {
                throw ConfigNotFoundException()
            }
            return context.resources.getString(resId)
        }
    }
}
