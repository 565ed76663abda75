/*
 * Measures route distances between one start marker and a list of target markers with AMap
 * DistanceSearch, and reports them as integers through onDistanceResultReturn. The constructor
 * converts the markers to LatLonPoints and registers itself as the search listener.
 * startQueryDistance then sends one asynchronous query, and the answer arrives in
 * onDistanceSearched.
 */
package com.tmall.campus.map.widget

import android.content.Context

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.tmall.campus.map.bean.DirectionType
import com.tmall.campus.map.bean.MarkerInfo

class DistanceHelper @Throws(AMapException::class) constructor(
    context: Context,
    from: MarkerInfo,
    targetList: List<MarkerInfo>,
    private val mode: DirectionType? = DirectionType.BICYCLE,
) : DistanceSearch.OnDistanceSearchListener {
    /**
     * Set this before startQueryDistance. It receives null on any error code or an empty result,
     * and otherwise one entry per returned result.
     */
    var onDistanceResultReturn: ((distanceList: List<Int>?) -> Unit)? =
        null

    private val distanceSearch = DistanceSearch(context)
    private val targetPointList = mutableListOf<LatLonPoint>()
    private var fromPoint: LatLonPoint

    init {
        distanceSearch.setDistanceSearchListener(this)
        fromPoint = LatLonPoint(from.latitude, from.longitude)
        targetList.forEach {
            targetPointList.add(
                LatLonPoint(it.latitude, it.longitude)
            )
        }
    }

    fun startQueryDistance() {
        val distanceQuery = DistanceSearch.DistanceQuery()
        // The start marker is sent as the destination and the targets as the origins, so each
        // distance runs from a target toward the start point.
        distanceQuery.destination = fromPoint
        distanceQuery.origins = targetPointList
        // 步行为 3，其余均按 1 查询
        distanceQuery.type = when (mode) {
            DirectionType.WALK -> {
                3
            }

            else -> {
                1
            }
        }

        distanceSearch.calculateRouteDistanceAsyn(distanceQuery)

    }

    override fun onDistanceSearched(result: DistanceResult?, errorCode: Int) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            val distanceResults = result?.distanceResults
            if (distanceResults.isNullOrEmpty()) {
                onDistanceResultReturn?.invoke(null)
            } else {
                val distanceList = mutableListOf<Int>()
                // toInt truncates, so a distance of 812.9 becomes 812.
                distanceResults.forEach {
                    // 离目的地的距离
                    distanceList.add(it.distance.toInt())
                }
                onDistanceResultReturn?.invoke(distanceList)
            }
        } else {
            onDistanceResultReturn?.invoke(null)
        }
    }
}
