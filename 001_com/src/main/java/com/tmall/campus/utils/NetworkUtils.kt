/*
 * Answers connectivity questions about the device's active network through the app context's
 * ConnectivityManager. capabilities() supplies the capabilities that the wifi, mobile and name
 * checks read transports from, and isNetworkConnected also consults the older NetworkInfo.
 */
package com.tmall.campus.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Connection state of the device's active network.
 */
object NetworkUtils {

    /**
     * Null when the service is missing, no network is active, or no capabilities are returned;
     * callers then answer false or "none".
     */
    private fun capabilities(): NetworkCapabilities? {
        val manager = AppInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null
        val network = manager.activeNetwork ?: return null
        return manager.getNetworkCapabilities(network)
    }

    fun isNetworkConnected(): Boolean {
        val manager = AppInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // True if either source says connected, so a device whose capabilities lack the internet
        // flag can still pass through activeNetworkInfo.
        @Suppress("DEPRECATION")
        return capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true ||
            manager.activeNetworkInfo?.isConnected == true
    }

    fun isWifiConnected(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    /**
     * The JVM name differs from the function's, since both would otherwise compile to
     * isWifiConnected().
     */
    val isWifiConnected: Boolean @JvmName("isWifiConnectedProperty") get() = isWifiConnected()

    fun isMobileConnected(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true

    /** "wifi", "mobile", "ethernet", "none" or "unknown". */
    fun getNetworkName(): String {
        val caps = capabilities() ?: return "none"
        // Transports are tested in this order, so a network reporting both wifi and cellular is
        // named "wifi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "unknown"
        }
    }
}
