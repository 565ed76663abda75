/*
 * Compares two dotted version strings numerically and returns a compareTo-style sign.
 */
package com.taobao.themis.utils.version

/**
 * Themis Version Utils
 */
object TMSVersionUtils {

    @JvmStatic
    fun compare(version1: String, version2: String): Int {
        return Version.fromString(version1).compareTo(Version.fromString(version2))
    }
}
