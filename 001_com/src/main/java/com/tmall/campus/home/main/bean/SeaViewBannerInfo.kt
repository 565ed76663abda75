/*
 * Banner settings: two image URLs, a jump link, a time window, and a show limit defaulting to
 * three.
 */
package com.tmall.campus.home.main.bean

data class SeaViewBannerInfo(
    val bigImageUrl: String? = null,
    val smallImageUrl: String? = null,
    val jumpUrl: String? = null,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val showLimit: Int = 3,
    val minVersion: String? = null,
    val activityId: String? = null,
) {
    companion object
}
