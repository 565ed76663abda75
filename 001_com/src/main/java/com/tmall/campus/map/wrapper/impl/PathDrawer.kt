/*
 * Adds polylines to the map, either one line from a JSON array of points or one line per
 * ready-made PolylineOptions, returned in input order.
 */
package com.tmall.campus.map.wrapper.impl

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.tmall.campus.map.wrapper.MapWrapper
import org.json.JSONArray

class PathDrawer(map: AMap) : MapWrapper(map) {
    fun draw(
        arr: JSONArray,
        width: Float,
        color: Int,
    ) {
        val pathPoints = mutableListOf<LatLng>()

        // Each element needs numeric lng and lat; a missing key throws JSONException before
        // anything is drawn.
        for (i in 0 until arr.length()) {
            val item = arr.getJSONObject(i)
            val lng = item.getDouble("lng")
            val lat = item.getDouble("lat")

            // LatLng takes latitude first, so {lng:120.1, lat:30.2} becomes LatLng(30.2, 120.1).
            pathPoints.add(LatLng(lat, lng))
        }

        val opt =
            PolylineOptions()
                .addAll(pathPoints)
                .width(width)
                .color(color)

        map.addPolyline(opt)
    }

    fun draw(polylineOptionsList: List<PolylineOptions>): List<Polyline> {
        val ret = mutableListOf<Polyline>()
        polylineOptionsList.forEach {
            ret.add(map.addPolyline(it))
        }

        return ret
    }
}
