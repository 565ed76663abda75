/*
 * Jumps the map camera straight to a given point and zoom level with moveCamera, so the change
 * happens at once without animation.
 */
package com.tmall.campus.map.wrapper.impl

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.tmall.campus.map.wrapper.MapWrapper

class ZoomSwitcher(map: AMap) : MapWrapper(map) {
    /**
     * 移动地图到指定的位置
     */
    fun switchTo(latLng: LatLng, zoomLevel: Float) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
    }
}
