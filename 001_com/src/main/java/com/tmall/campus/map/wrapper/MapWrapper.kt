/*
 * Base for the map helpers: holds the shared AMap and a destroy hook that does nothing by default.
 */
package com.tmall.campus.map.wrapper

import com.amap.api.maps.AMap

abstract class MapWrapper(
    val map: AMap
) {

    open fun destroy() {
    }

}
