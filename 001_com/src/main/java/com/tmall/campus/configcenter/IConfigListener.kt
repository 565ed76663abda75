/*
 * Callback receiving a config key and its newly resolved value, possibly null.
 */
package com.tmall.campus.configcenter

interface IConfigListener {
    fun onConfigChanged(config: String, value: String?)
}
