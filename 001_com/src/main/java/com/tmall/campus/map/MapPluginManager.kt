/*
 * Sets up the map plugin. It first records privacy consent and disclosure with the AMap location
 * SDK, then registers the embedded map view.
 */
package com.tmall.campus.map

import com.tmall.campus.map.widget.EmbedMapView
import com.tmall.campus.utils.AppInfo

object MapPluginManager {
    fun init() {
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(
            AppInfo.getAppContext(),
            true
        )
        com.amap.api.location.AMapLocationClient.updatePrivacyShow(
            AppInfo.getAppContext(),
            true,
            true
        )
        EmbedMapView.register()
    }
}
