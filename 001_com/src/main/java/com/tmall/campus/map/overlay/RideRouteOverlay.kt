/*
 * Supplies the base overlay with the riding path's points in order. The optional start comes
 * first, then every step's polyline points in step order, then the optional end. A null start or
 * end is left out.
 */
package com.tmall.campus.map.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RidePath

/** A riding route on the map. */
class RideRouteOverlay(
    context: Context,
    map: AMap,
    private val ridePath: RidePath,
    start: LatLonPoint?,
    end: LatLonPoint?
) : RouteOverlay(context, map, start, end) {

    override fun routePoints(): List<LatLonPoint> =
        listOfNotNull(startPoint) + ridePath.steps.flatMap { it.polyline } + listOfNotNull(endPoint)
}
