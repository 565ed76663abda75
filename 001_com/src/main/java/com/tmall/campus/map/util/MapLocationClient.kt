/*
 * Wraps an AMap location client to get one high-accuracy fix and pass it to a callback as a
 * LatLng, or as null on error. The constructor builds the client and its options and registers
 * this object as the listener. startLocation applies the options, starts locating and stores the
 * callback. onLocationChanged turns each result into a LatLng or null. destroy stops the client
 * and releases it.
 */
package com.tmall.campus.map.util

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.tmall.campus.logger.Logger

class MapLocationClient constructor(context: Context) : AMapLocationListener {
    lateinit var locationClient: AMapLocationClient
    val locationOptions: AMapLocationClientOption = AMapLocationClientOption()
    var listener: ((LatLng?) -> Unit)? = null

    init {
        locationClient = AMapLocationClient(context)
        locationOptions.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 返回单次定位结果
        locationOptions.isOnceLocation = true
        // 返回最高精度定位结果
        locationOptions.isOnceLocationLatest = true
        locationClient.setLocationListener(this)
    }

    fun startLocation(listener: (LatLng?) -> Unit) {
        // The options are applied on each start, so changes made to locationOptions after
        // construction take effect on the next call.
        locationClient.setLocationOption(locationOptions)
        locationClient.startLocation()
        this.listener = listener
    }

    /**
     * 定位回调
     * AMapLocation 类继承自 Location，如果location==null或者errorCode ！=0, 则不正常
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // A null result is dropped without calling the callback, so in that case the caller hears
        // nothing.
        amapLocation?.let {
            if (amapLocation.errorCode == 0) {
                listener?.invoke(LatLng(amapLocation.latitude, amapLocation.longitude))
            } else {
                Logger.e("AmapError",
                    "location Error, ErrCode:${amapLocation.errorCode}, errInfo:${amapLocation.errorInfo}")
                // The error code and error info are logged first, then the caller gets null to
                // mark the failure.
                listener?.invoke(null)
            }
        }
    }

    fun destroy() {
        locationClient.stopLocation()
        locationClient.onDestroy()
    }
}
