/*
 * Supplies the base overlay with the walking path's points in order. The optional start comes
 * first, then every step's polyline points in step order, then the optional end. A null start or
 * end is left out.
 */
package com.tmall.campus.map.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath

/** A walking route on the map. */
class WalkRouteOverlay(
    context: Context,
    map: AMap,
    private val walkPath: WalkPath,
    start: LatLonPoint?,
    end: LatLonPoint?
) : RouteOverlay(context, map, start, end) {

    override fun routePoints(): List<LatLonPoint> =
        listOfNotNull(startPoint) + walkPath.steps.flatMap { it.polyline } + listOfNotNull(endPoint)
}
