/*
 * Parses dotted version strings into four integer parts and orders them part by part, so "1.10"
 * ranks above "1.9", unlike a plain string comparison.
 */
package com.taobao.themis.utils.version

data class Version(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val build: Int
) : Comparable<Version> {

    /**
     * Returns the first nonzero difference, checking major, then minor, patch and build; only the
     * sign is meaningful.
     */
    override fun compareTo(other: Version): Int {
        var ret = major - other.major
        if (ret == 0) {
            ret = minor - other.minor
            if (ret == 0) {
                ret = patch - other.patch
                if (ret == 0) {
                    ret = build - other.build
                }

            }
        }

        return ret
    }

    companion object {
        /**
         * Non-numeric or missing parts become 0, and parts past the fourth are dropped, so
         * "2.x.5.1.9" gives 2.0.5.1.
         */
        fun fromString(versionString: String): Version {
            val versionArray =
                versionString.split(".").map { it.toIntOrNull() ?: 0 }

            return Version(
                versionArray.getOrNull(0) ?: 0,
                versionArray.getOrNull(1) ?: 0,
                versionArray.getOrNull(2) ?: 0,
                versionArray.getOrNull(3) ?: 0
            )
        }
    }
}
