/*
 * Moves the map camera straight to a given point, without animation.
 */
package com.tmall.campus.map.wrapper.impl

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.tmall.campus.map.Constants
import com.tmall.campus.map.wrapper.MapWrapper

/**
 * Description: 地图切换中心点
 * @param 	map 参考 [MapWrapper.map]
 */
class CenterSwitcher(map: AMap) : MapWrapper(map) {

    /**
     * A null zoom falls back to Constants.ZOOM_LEVEL_DEFAULT. Tilt and bearing are both set to 0,
     * so a tilted or rotated map comes back flat and north-up.
     */
    fun switchTo(latLng: LatLng, zoomLevel: Float?) {
        val cameraPosition = CameraPosition(
            latLng,
            zoomLevel ?: Constants.ZOOM_LEVEL_DEFAULT,
            0f, 0f
        )
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        map.moveCamera(cameraUpdate)
    }

}
