/*
 * Reads device state for the app: the current network kind as a CpNetEnum, total and free bytes of
 * the data partition, and total RAM. It also opens the system write-settings page. The netType
 * getter checks the active network's capabilities first. It only falls through to the telephony
 * path of getMobileNetType and convert2CusNetType when the network has internet capability and is
 * not Wi-Fi. Each member looks up its Context through AppInfo.getAppContext() or a passed Context
 * on every call, so nothing is cached and each read reflects the moment of the call.
 */
package com.tmall.campus.utils

import android.Manifest.permission
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN
import androidx.annotation.RequiresPermission
import java.io.File

object DeviceInfo {
    val netType: CpNetEnum
        get() {
            val context = AppInfo.getAppContext()
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val networkCapabilities = cm.getNetworkCapabilities(network)
            // With no active network the capabilities come back null, so this one check catches
            // both that case and a network lacking INTERNET capability, and both give TYPE_NONE.
            if (networkCapabilities == null || !isNetConnected(networkCapabilities)) {
                return CpNetEnum.TYPE_NONE
            }
            // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports
            // TYPE_WIFI. Any other transport, not only cellular, goes to the telephony lookup.
            if (isWifi(networkCapabilities)) {
                return CpNetEnum.TYPE_WIFI
            } else {
                return try {
                    getMobileNetType(context)
                } catch (e: SecurityException) {
                    CpNetEnum.TYPE_OTHER
                }
            }
        }


    /**
     * 获得手机的网络类型
     */
    @RequiresPermission(permission.READ_PHONE_STATE)
    fun getMobileNetType(ctx: Context): CpNetEnum {
        val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE)
                as TelephonyManager
        val netWorkType = telephonyManager.getDataNetworkType()
        return convert2CusNetType(netWorkType)
    }

    /**
     * Maps a TelephonyManager NETWORK_TYPE_* code onto the app's generation buckets, e.g. GPRS
     * gives TYPE_2G and HSPAP gives TYPE_3G. Any code not listed falls into TYPE_OTHER, so
     * TYPE_NONE, TYPE_WIFI and TYPE_5G never come from here.
     */
    fun convert2CusNetType(netWorkType: Int): CpNetEnum {
        return when (netWorkType) {
            NETWORK_TYPE_UNKNOWN -> CpNetEnum.TYPE_OTHER
            NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN -> CpNetEnum.TYPE_2G
            NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP -> CpNetEnum.TYPE_3G
            // 19: LTE_CA
            NETWORK_TYPE_LTE, 19 -> CpNetEnum.TYPE_4G
            else -> CpNetEnum.TYPE_OTHER
        }
    }

    fun isWifi(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun isCellular(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    fun isNetValidated(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * INTERNET only means the network is meant to reach the internet; isNetValidated is the
     * stricter check that connectivity was actually verified.
     */
    fun isNetConnected(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun startSettingsActivity() {
        val intent =
            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        // The package: URI opens the permission page for this app rather than the general list.
        intent.setData(Uri.parse("package:" + AppInfo.getAppContext().packageName))
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppInfo.getAppContext().startActivity(intent)
    }

    /**
     * 获取手机ROM
     *
     * @return ROM
     */
    val rom: Long
        get() {
            val path: File = Environment.getDataDirectory()
            val statFs = StatFs(path.path)
            val blockSize = statFs.blockSizeLong
            val totalBlocks = statFs.blockCountLong
            // Total bytes of the partition holding app data, e.g. 4096-byte blocks × 30,000,000
            // blocks = 122,880,000,000. Both factors are Long, so the product does not overflow
            // Int.
            return blockSize * totalBlocks
        }

    /**
     * 获取手机ROM剩余大小
     *
     * @return 剩余大小
     */
    val freeRom: Long
        get() {
            val statFs = StatFs(Environment.getDataDirectory().path)
            val blockSize = statFs.blockSizeLong
            // availableBlocksLong counts only blocks usable by apps, so this can be lower than the
            // raw free space.
            val availableBlocks = statFs.availableBlocksLong
            return blockSize * availableBlocks
        }

    /**
     * 获取手机RAM的总大小
     *
     * @return RAM
     */
    val ram: Long
        get() {
            val am = AppInfo.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            // getMemoryInfo fills the passed object in place; totalMem is in bytes.
            am.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem
        }

    /**
     * value is the numeric code for each kind; TYPE_NONE uses -1 so it stays apart from
     * TYPE_OTHER's 0.
     */
    enum class CpNetEnum(val value: Int) {
        TYPE_NONE(-1),
        TYPE_OTHER(0),
        TYPE_WIFI(1),
        TYPE_2G(2),
        TYPE_3G(3),
        TYPE_4G(4),
        TYPE_5G(5),
    }
}
