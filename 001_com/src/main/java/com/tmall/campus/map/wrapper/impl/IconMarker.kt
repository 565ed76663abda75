/*
 * Puts icon markers that cannot be dragged on the map, one at a time from a drawable resource or
 * in bulk from ready-made options.
 */
package com.tmall.campus.map.wrapper.impl

import androidx.annotation.DrawableRes
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.tmall.campus.map.wrapper.MapWrapper

/**
 * Description: 地图上标记符号
 * @param 	map 参考 [MapWrapper.map]
 */
class IconMarker(map: AMap) : MapWrapper(map) {

    companion object {
        const val TAG = "IconMarker"
    }

    /**
     * The created marker is not returned, so the caller keeps no handle to remove it.
     */
    fun mark(latLng: LatLng, @DrawableRes drawableResId: Int) {
        MarkerOptions()
            .icon(BitmapDescriptorFactory.fromResource(drawableResId))
            .position(latLng)
            .draggable(false)
            .apply {
                map.addMarker(this)
            }
    }

    /**
     * Returns the added markers, which the caller needs in order to remove or change them later.
     */
    fun mark(markerOptionsList: ArrayList<MarkerOptions>): List<Marker>? {
        return map.addMarkers(markerOptionsList, false)
    }

}
