/*
 * Holds a nullable list of ad configurations made only of nullable strings; @Keep stops code
 * shrinking from removing or renaming these classes.
 */
package com.tmall.campus.ad.bean

import androidx.annotation.Keep

@Keep
data class AdConfigResource(
    val result: List<AdConfig>?
) {
    @Keep
    data class AdConfig(
        val advertisingResourceCode: String?,
        val androidIsOpen: String?,
        val hasOpenFatigue: String?,
        val dayFatigueNum: String?,
        val programAdType: String?,
        val androidAdId: String?,
        val carouselStatus: String?,
        val showFrames: String?,
        val framesDuration: String?,
        val isShow: String?,
        val programAdSourceType: String?
    ) {

        /**
         * 是否开启轮播
         */
        fun isCirculate(): Boolean {
            // Matches only the exact lowercase string "open", so null or "OPEN" gives false.
            return carouselStatus == "open"
        }

        fun getIsShow(): String? {
            return isShow
        }
    }
}
