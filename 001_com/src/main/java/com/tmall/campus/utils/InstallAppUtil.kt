/*
 * Checks whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as not installed.
 */
package com.tmall.campus.utils

import android.content.pm.PackageManager

/**
 * 检测安装的 APP 中的工具方法
 */
object InstallAppUtil {


    // 检查应用程序是否已安装
    fun isAppInstalled(packageName: String): Boolean {
        return try {
            val appContext = AppInfo.appContext
            val packageManager = appContext.packageManager
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
