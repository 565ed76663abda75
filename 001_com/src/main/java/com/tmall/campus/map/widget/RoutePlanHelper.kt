/*
 * Plans a route between two map points with the AMap route search service and draws it on the
 * campus map. The constructor builds the start/end pair from the first two markers and prepares
 * the query for the chosen mode. startQueryRoute sends that query asynchronously, and the listener
 * methods later receive the result, draw its first path as an overlay, zoom the map to it and
 * report its distance through a callback. Only riding and walking results are ever drawn or
 * reported, and clearRoutePlan removes the lines of the overlay built from the last result.
 */
package com.tmall.campus.map.widget

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.tmall.campus.map.bean.DirectionType
import com.tmall.campus.map.bean.MarkerInfo
import com.tmall.campus.map.overlay.RideRouteOverlay
import com.tmall.campus.map.overlay.WalkRouteOverlay

/**
 * Only points[0] and points[1] are read, so fewer than two markers throw
 * IndexOutOfBoundsException; a null mode builds no query, and startQueryRoute then does nothing.
 */
class RoutePlanHelper @Throws(AMapException::class) constructor(
    private val mapView: CampusMapView,
    points: List<MarkerInfo>,
    private val mode: DirectionType? = DirectionType.BICYCLE
) : RouteSearch.OnRouteSearchListener {

    /**
     * Registered with this helper as its listener, so every search result comes back through the
     * on...Searched overrides below.
     */
    private val routeSearch: RouteSearch
    // 起点终点
    private var fromAndTo: RouteSearch.FromAndTo
    // 步行
    private var walkRouteQuery: RouteSearch.WalkRouteQuery? = null
    // 骑行
    private var rideRouteQuery: RouteSearch.RideRouteQuery? = null
    // 驾车
    private var driveRouteQuery: RouteSearch.DriveRouteQuery? = null

    /**
     * Kept so clearRoutePlan can remove their polylines; each successful result replaces the
     * stored reference.
     */
    private var rideRouteOverlay: RideRouteOverlay? = null
    private var walkRouteOverlay: WalkRouteOverlay? = null

    /**
     * Receives the path distance after toInt, or null when the search fails, the result is null or
     * it holds no paths, so each completed search produces exactly one call.
     */
    var onWalkRouteSearched: ((distance: Int?) -> Unit)? = null
    var onRideRouteSearched: ((distance: Int?) -> Unit)? = null

    init {
        routeSearch = RouteSearch(mapView.context)
        routeSearch.setRouteSearchListener(this)
        // Latitude goes first: markers [A, B] give a route from A to B.
        val fromLatLng = LatLonPoint(points[0].latitude, points[0].longitude)
        val toLatLng = LatLonPoint(points[1].latitude, points[1].longitude)
        fromAndTo = RouteSearch.FromAndTo(fromLatLng, toLatLng)
        // Only the query field matching mode is set; the other two stay null.
        when (mode) {
            DirectionType.DRIVE -> {
                driveRouteQuery = RouteSearch.DriveRouteQuery()
            }

            DirectionType.BICYCLE -> {
                rideRouteQuery = RouteSearch.RideRouteQuery(fromAndTo)
            }

            DirectionType.WALK -> {
                walkRouteQuery = RouteSearch.WalkRouteQuery(fromAndTo)
            }

            else -> {}
        }
    }


    /**
     * Returns at once; the outcome arrives later through the listener. For DRIVE or null no
     * request is sent, so neither callback ever fires.
     */
    fun startQueryRoute() {
        when (mode) {
            DirectionType.BICYCLE -> {
                routeSearch.calculateRideRouteAsyn(rideRouteQuery)
            }

            DirectionType.WALK -> {
                routeSearch.calculateWalkRouteAsyn(walkRouteQuery)
            }

            else -> {}
        }
    }


    /**
     * 清空路线规划画线
     */
    fun clearRoutePlan() {
        // Removes only the drawn lines; the overlay reference stays, and nothing happens if no
        // result has arrived yet.
        when (mode) {
            DirectionType.BICYCLE -> {
                rideRouteOverlay?.allPolyLines?.forEach {
                    it.remove()
                }
            }

            DirectionType.WALK -> {
                walkRouteOverlay?.allPolyLines?.forEach {
                    it.remove()
                }
            }

            else -> {

            }
        }
    }


    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().isNotEmpty()) {
                    // Only the first returned path is drawn and measured; any alternatives are
                    // ignored.
                    val walkPath = walkRouteResult.getPaths()[0]
                    walkRouteOverlay = WalkRouteOverlay(
                        mapView.context,
                        mapView.map,
                        walkPath,
                        walkRouteResult.startPos,
                        walkRouteResult.targetPos
                    )

                    walkRouteOverlay?.removeFromMap()
                    walkRouteOverlay?.addToMap()
                    // Moves the camera so the whole drawn route fits on screen.
                    walkRouteOverlay?.zoomToSpan()

                    // toInt truncates, so a path distance of 1234.7 is reported as 1234.
                    onWalkRouteSearched?.invoke(
                        walkPath.distance.toInt()
                    )
                } else {
                    onWalkRouteSearched?.invoke(null)
                }
            } else {
                onWalkRouteSearched?.invoke(null)
            }
        } else {
            onWalkRouteSearched?.invoke(null)
        }
    }

    /**
     * Handles riding exactly as walking is handled above, using the ride overlay and the ride
     * callback.
     */
    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                if (rideRouteResult.getPaths().isNotEmpty()) {
                    val ridePath = rideRouteResult.getPaths().get(0)
                    rideRouteOverlay = RideRouteOverlay(
                        mapView.context,
                        mapView.map,
                        ridePath,
                        rideRouteResult.startPos,
                        rideRouteResult.targetPos
                    )

                    rideRouteOverlay?.removeFromMap()
                    rideRouteOverlay?.addToMap()
                    rideRouteOverlay?.zoomToSpan()

                    onRideRouteSearched?.invoke(
                        ridePath.distance.toInt()
                    )
                } else {
                    onRideRouteSearched?.invoke(null)
                }
            } else {
                onRideRouteSearched?.invoke(null)
            }
        } else {
            onRideRouteSearched?.invoke(null)
        }
    }

    /**
     * Bus and drive results are ignored, so no callback fires for them.
     */
    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {

    }

    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {

    }

}
