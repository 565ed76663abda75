/*
 * Caches app and device details for log entries. init fills them from the context, Build fields
 * and helper utilities, while the remaining nullable fields stay null unless assigned from
 * outside.
 */
package com.tmall.campus.logger

import android.content.Context
import android.os.Build
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceInfo
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.StorageUtils

object LogGlobalData {
    /**
     * OS系统
     */
    const val os = "Android"

    /**
     * Bytes per gibibyte, 1073741824, which still fits in an Int.
     */
    const val B_TO_GB = 1024 * 1024 * 1024

    /**
     * These lateinit values throw UninitializedPropertyAccessException if they are read before
     * init runs.
     */
    lateinit var appName: String
    lateinit var appVersion: String
    lateinit var osVersion: String
    lateinit var romVersion: String
    lateinit var deviceModel: String
    lateinit var deviceBrand: String
    lateinit var utdid: String
    var ttid: String? = null
    /**
     * userid, nickname, phone and jsVersion are not set by init and start as null.
     */
    var userid: String? = null
    var nickname: String? = null
    /** 手机号 **/
    var phone: String? = null
    var storage: String? = null
    var apkBuildTime: String? = null
    var ram: String? = null
    var freeStorage: String? = null
    var jsVersion: String? = null

    fun init(context: Context) {
        appName = context.packageName
        appVersion = AppInfo.getAppVersionName()
        osVersion = Build.VERSION.RELEASE
        romVersion = Build.DISPLAY
        deviceModel = Build.MODEL
        deviceBrand = Build.BRAND
        ttid = AppInfo.getMTLChannelId()
        utdid = AppInfo.getUtdid()
        apkBuildTime = ResourceUtils.getConfig(context, "apkBuildTime")
        // Storage and RAM are written in GB units, while free storage uses StorageUtils' own size
        // format.
        storage = "${DeviceInfo.rom / B_TO_GB}GB"
        ram = "${DeviceInfo.ram / B_TO_GB}GB"
        freeStorage = StorageUtils.formatByteSize(DeviceInfo.freeRom)
    }
}
