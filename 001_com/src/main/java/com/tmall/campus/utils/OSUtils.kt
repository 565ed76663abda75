/*
 * Guesses the vendor system from the manufacturer and brand strings: each check matches any of its
 * names inside either string.
 */
package com.tmall.campus.utils

import android.os.Build

/**
 * Which vendor system the device runs, judged from the build's manufacturer and brand.
 */
object OSUtils {

    private fun vendor(vararg names: String): Boolean {
        // Lowercased substring matching lets "Redmi" or "HUAWEI" match, and a null string becomes
        // empty and matches nothing.
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        val brand = Build.BRAND?.lowercase() ?: ""
        return names.any { manufacturer.contains(it) || brand.contains(it) }
    }

    fun isEmui(): Boolean = vendor("huawei", "honor")

    fun isMiui(): Boolean = vendor("xiaomi", "redmi")

    /**
     * Renamed on the JVM so the getter does not clash with isMiui().
     */
    val isMiui: Boolean @JvmName("isMiuiProperty") get() = isMiui()

    fun isFlyme(): Boolean = vendor("meizu")

    fun isOppo(): Boolean = vendor("oppo", "realme", "oneplus")

    fun isVivo(): Boolean = vendor("vivo", "iqoo")
}
