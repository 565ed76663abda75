package com.tmall.campus.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Follows connectivity changes and keeps the current network type ("wifi", "mobile", "ethernet",
 * "none" or "unknown") for log records.
 */
object NetworkReceiver : BroadcastReceiver() {

    @Volatile
    private var networkType: String = "unknown"

    @Volatile
    private var registered = false

    @Suppress("DEPRECATION")
    fun register(context: Context) {
        if (registered) return
        registered = true
        networkType = NetworkUtils.getNetworkName()
        context.applicationContext.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun getNetworkType(): String = networkType

    override fun onReceive(context: Context?, intent: Intent?) {
        networkType = NetworkUtils.getNetworkName()
    }
}
