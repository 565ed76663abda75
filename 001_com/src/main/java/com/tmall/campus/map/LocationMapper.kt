/*
 * Turns AMap POI search results into LocationInfo entries, each with a readable distance between
 * the POI and the point given to the constructor.
 */
package com.tmall.campus.map

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.tmall.campus.route.bean.LocationInfo
import com.tmall.campus.utils.BaseMapper
import java.math.RoundingMode
import java.text.DecimalFormat

class LocationMapper(@JvmField val currentPoint: LatLng) : BaseMapper<LocationInfo, PoiItem>() {

    override fun transform(data: PoiItem, index: Int): LocationInfo {
        return LocationInfo(
            featureName = data.title,
            latitude = data.latLonPoint.latitude,
            longitude = data.latLonPoint.longitude,
            distance = transformDistance(data.latLonPoint.run { LatLng(latitude, longitude) }
                , currentPoint),
            address = data.snippet
        )
    }

    /**
     * The straight-line distance is cut down to whole metres. Below 1000 it reads like 850米. From
     * 1000 up it is shown in kilometres with at most one decimal rounded up, so 1234 m gives 1.3公里
     * and 2000 m gives 2公里.
     */
    fun transformDistance(startPoint: LatLng, endPoint: LatLng): String {
        val distance = AMapUtils.calculateLineDistance(startPoint, endPoint).toInt()
        return if (distance >= 1000) {
            DecimalFormat("##########.#").run {
                // CEILING rounds any fraction upward, so 1001 m shows as 1.1 rather than 1.
                roundingMode = RoundingMode.CEILING
                var kilometres = distance / 1000.0
                "${format(kilometres)}公里"
            }
        } else {
            "${distance}米"
        }
    }
}
