package com.tmall.campus.map.overlay

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint

/**
 * Draws one planned route on the map: a line through the steps of the path, from start to target.
 */
abstract class RouteOverlay(
    protected val context: Context,
    protected val map: AMap,
    protected val startPoint: LatLonPoint?,
    protected val endPoint: LatLonPoint?
) {
    val allPolyLines = mutableListOf<Polyline>()

    protected open val routeColor: Int = Color.parseColor("#FF4A90E2")
    protected open val routeWidth: Float = 18f

    /** The route's points in order, from the path's steps. */
    protected abstract fun routePoints(): List<LatLonPoint>

    fun addToMap() {
        val points = routePoints().map { LatLng(it.latitude, it.longitude) }
        if (points.size < 2) return
        allPolyLines.add(map.addPolyline(PolylineOptions().addAll(points).width(routeWidth).color(routeColor)))
    }

    fun removeFromMap() {
        allPolyLines.forEach { it.remove() }
        allPolyLines.clear()
    }

    /** Moves the camera to the middle of the route. */
    fun zoomToSpan() {
        val points = routePoints()
        if (points.isEmpty()) return
        val builder = LatLngBounds.builder()
        points.forEach { builder.include(LatLng(it.latitude, it.longitude)) }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
    }
}
