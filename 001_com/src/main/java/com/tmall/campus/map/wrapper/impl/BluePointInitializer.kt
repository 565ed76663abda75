/*
 * Configures the map's built-in current-location marker and switches location display on.
 */
package com.tmall.campus.map.wrapper.impl

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.MyLocationStyle
import com.tmall.campus.map.wrapper.MapWrapper

/**
 * Description: 初始化高德自带蓝点
 * @param 	map 参考 [MapWrapper.map]
 */
class BluePointInitializer(map: AMap) : MapWrapper(map) {

    /**
     * Hides the location button and makes the accuracy circle's stroke and fill transparent;
     * showLocation decides whether the marker is drawn. The style is set before location is
     * enabled.
     */
    fun init(showLocation: Boolean = true) {
        val myLocationStyle = MyLocationStyle()
        map.uiSettings.isMyLocationButtonEnabled = false
        myLocationStyle.myLocationType(1)
        //自定义显示蓝点，是否显示蓝点
        myLocationStyle.showMyLocation(showLocation)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.myLocationType(5)
        map.setMyLocationStyle(myLocationStyle)
        map.isMyLocationEnabled = true
    }

}
