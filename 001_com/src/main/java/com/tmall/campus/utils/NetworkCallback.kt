/*
 * Keeps a coarse network type, "none", "wifi", "mobile" or "unknown", current from system
 * connectivity callbacks. After register hands this singleton to ConnectivityManager,
 * onCapabilitiesChanged and onLost recompute networkType via checkNetworkCapabilities, while the
 * other callbacks only log it. The field is volatile because callbacks arrive on a system thread
 * while other threads read it.
 */
package com.tmall.campus.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log

object NetworkCallback : ConnectivityManager.NetworkCallback() {
    const val TAG = "NetworkCallback"

    /**
     * 网络类型：
     * none - 无网络
     * wifi - WiFi网络
     * mobile - 手机网络
     * unknown - 未知
     */
    @Volatile
    var networkType: String = "unknown"


    /**
     * ConnectivityManager rejects registering the same callback object twice, so with this
     * singleton only one register call per process works.
     */
    fun register(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        connectivityManager.registerNetworkCallback(builder.build(), this)
    }


    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Log.d(TAG, "onAvailable, netType: $networkType")
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        Log.d(TAG, "onLosing, netType: $networkType")
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        val connectivityManager =
            AppInfo.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The lost network may not be the active one, so the type is rebuilt from the network now
        // active; with none it becomes "none", and if capabilities are unavailable the previous
        // value stays.
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork == null) {
            networkType = "none"
        }else{
            connectivityManager.getNetworkCapabilities(activeNetwork)?.apply {
                checkNetworkCapabilities(this)
            }
        }
        Log.d(TAG, "onLost, netType: $networkType")
    }

    override fun onUnavailable() {
        super.onUnavailable()
        Log.d(TAG, "onUnavailable, netType: $networkType")
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        val connectivityManager =
            AppInfo.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // As in onLost, the type is read from the active network, not from the network reported
        // here, which may be cellular kept up beside Wi-Fi; the active one may be a VPN, which is
        // never reported here.
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.apply {
            checkNetworkCapabilities(this)
        }
        Log.d(TAG, "onCapabilitiesChanged, netType: $networkType")
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties)
        Log.d(TAG, "onLinkPropertiesChanged, netType: $networkType")
    }

    fun checkNetworkCapabilities(networkCapabilities: NetworkCapabilities) {
        // Order matters: lacking INTERNET overrides any transport, Wi-Fi and Wi-Fi Aware count as
        // "wifi", and Ethernet is grouped with cellular as "mobile".
        networkType = if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            "none"
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)){
            "wifi"
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)){
            "mobile"
        }else{
            "unknown"
        }
    }
}
