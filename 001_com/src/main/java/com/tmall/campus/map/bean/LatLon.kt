package com.tmall.campus.map.bean

import androidx.annotation.Keep

/**
 * A point in degrees, as the location service hands it out.
 */
@Keep
data class LatLon(
    var latitude: Double,
    var longitude: Double
)
