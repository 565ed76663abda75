/*
 * Shared keys and values for the campus map: module and point names, an error code, default zoom,
 * coordinate keys, a success code and an event code.
 */
package com.tmall.campus.map

object Constants {
    const val MODULE = "CampusMap"
    const val POINT_MAP = "map"
    const val POINT_POI_SEARCH_ERROR = "1001"

    const val ZOOM_LEVEL_DEFAULT = 16F
    const val MODULE_MIX = "mixComponent"

    const val LAT = "lat"
    const val LNG = "lng"

    const val SUCCESS = 1000

    // 地图挂载完成的事件
    const val EVENT_MAP_ATTACHED = 1500
}
