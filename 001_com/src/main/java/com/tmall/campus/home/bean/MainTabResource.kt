/*
 * Wraps a nullable list of resource frames, each pairing an id with its MainTabInfo.
 */
package com.tmall.campus.home.bean

import androidx.annotation.Keep

@Keep
data class MainTabResource(val resourceFrameList: List<MainTabData>?) {

    @Keep
    data class MainTabData(val planData: MainTabInfo?, val resourceFrameId: String?)
}
