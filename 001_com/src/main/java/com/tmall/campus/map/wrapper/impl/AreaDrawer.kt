/*
 * Draws polygon areas on the AMap, either from a JSON array of coordinate objects or from prepared
 * polygon options.
 */
package com.tmall.campus.map.wrapper.impl

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.tmall.campus.map.wrapper.MapWrapper

import org.json.JSONArray

/**
 * Description: 地图上绘制区域
 * @param 	map 参考 [MapWrapper.map]
 */
class AreaDrawer(map: AMap) : MapWrapper(map) {


    /**
     * 标记区域
     * @param 	arr 一组区域坐标
     * @param 	strokeWidth 线宽
     * @param 	strokeColor 线色
     * @param 	fillColor 填充色
     */
    fun draw(arr: JSONArray, strokeWidth: Float, strokeColor: Int, fillColor: Int) {
        // Each element must be an object with numeric "lat" and "lng"; otherwise getJSONObject or
        // getDouble throws JSONException. For example, {"lng":120.1,"lat":30.2} becomes
        // LatLng(30.2, 120.1).
        val points = arrayListOf<LatLng>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            val lon = obj.getDouble("lng")
            val lat = obj.getDouble("lat")
            points.add(LatLng(lat, lon))
        }

        // The added polygon is not returned, so the caller cannot remove it later, unlike the list
        // overload.
        PolygonOptions()
            .addAll(points)
            .strokeWidth(strokeWidth)
            .strokeColor(strokeColor)
            .fillColor(fillColor)
            .apply {
                map.addPolygon(this)
            }
    }

    /**
     * Returns the polygons in the same order as their options, so the caller can remove or update
     * them later.
     */
    fun draw(polygonOptions: List<PolygonOptions>): List<Polygon> {
        val list = arrayListOf<Polygon>()
        polygonOptions.forEach {
            list.add(map.addPolygon(it))
        }
        return list
    }

}
