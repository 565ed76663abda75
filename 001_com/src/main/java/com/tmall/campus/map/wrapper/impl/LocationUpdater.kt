/*
 * Tracks the device position the map reports. After startUpdate, each change is stored in location
 * and passed to every one-shot listener registered since the last change; those listeners are then
 * dropped. stop detaches the map listener, but location keeps its last value.
 */
package com.tmall.campus.map.wrapper.impl

import android.location.Location

import com.amap.api.maps.AMap
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.wrapper.MapWrapper

/**
 * Description: 地图自动更新当前位置点，故名定位器
 * @param 	map 参考 [MapWrapper.map]
 */
class LocationUpdater(map: AMap) : MapWrapper(map) {

    companion object {
        const val TAG = "LocationUpdater"
    }

    // 当前位置
    @Volatile
    var location: Location? = null

    /**
     * A listener added before startUpdate waits until updates begin.
     */
    private val onceLocationList = mutableListOf<((Location) -> Unit)>()

    fun startUpdate() {
        // Setting this replaces any listener already set on the map.
        map.setOnMyLocationChangeListener { location ->
            this.location = location
            onceLocationList.forEach {
                it.invoke(location)
            }
            // Cleared only after the loop, so every pending listener gets the same fix and each
            // one fires at most once.
            onceLocationList.clear()
            Logger.d(TAG, "curr location: ${this.location}")
        }
    }

    /**
     * 注册一次监听，成功获取下一次定位点后，不再继续监听
     */
    fun registerOnceListener(listener: (Location) -> Unit) {
        onceLocationList.add(listener)
    }

    fun stop() {
        map.setOnMyLocationChangeListener(null)
    }

}
