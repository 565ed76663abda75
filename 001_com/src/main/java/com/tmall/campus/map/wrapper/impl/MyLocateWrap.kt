/*
 * Wraps the AMap location client so a coroutine can wait for one high-accuracy fix, and also acts
 * as the map's LocationSource. locate() registers this object with the map, creates the shared
 * locationClient and resumes on its first callback. activate() and deactivate() later reuse and
 * tear down that same client, so locate() must have created it first; otherwise activate's access
 * throws and is caught. destroy() stops and frees the client only if it exists.
 */
package com.tmall.campus.map.wrapper.impl

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.LocationSource
import com.amap.api.maps.LocationSource.OnLocationChangedListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.wrapper.MapWrapper
import com.tmall.campus.utils.AppInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MyLocateWrap(map: AMap) : MapWrapper(map), AMapLocationListener, LocationSource {
    /**
     * Replaced by a new client on each locate() call and shared by activate, deactivate and
     * destroy.
     */
    lateinit var locationClient: AMapLocationClient

    companion object {
        const val TAG = "MyLocateWrap"
    }

    /**
     * Suspends until the first location callback arrives; if setup throws, the exception is
     * printed and the coroutine resumes with null.
     */
    suspend fun locate() = suspendCoroutine<AMapLocation?> { cont ->
        try {
            //设置定位资源。
            map.setLocationSource(this)

            locationClient = AMapLocationClient(AppInfo.getAppContext())
            locationClient.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    if (location == null) {
                        Logger.d(TAG, "定位到我的位置失败!")
                    }

                    // Resumes with null as well as with a fix, so callers must check the result
                    // for null.
                    cont.resume(location)
                }
            })

            val mLocationOption = AMapLocationClientOption()

            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            // Requests a single latest fix rather than continuous updates, matching the one resume
            // the continuation allows.
            mLocationOption.setOnceLocationLatest(true)
            locationClient.setLocationOption(mLocationOption)

            // Stopping first ends any run already in progress so the new option applies from the
            // start.
            locationClient.stopLocation()
            locationClient.startLocation()
        } catch (e: Exception) {
            e.printStackTrace()
            cont.resume(null)
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: OnLocationChangedListener?) {
        try {
            val mLocationOption = AMapLocationClientOption()

            // Replaces the locate() listener with this object, so later fixes no longer reach that
            // continuation.
            locationClient.setLocationListener(this)
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            // Continuous mode with 2000 ms between fixes, unlike the single fix locate() asks for.
            mLocationOption.setInterval(2000)

            locationClient.setLocationOption(mLocationOption)
            locationClient.startLocation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Has no body, so fixes that arrive after activate() are discarded.
     */
    override fun onLocationChanged(loc: AMapLocation?) {
    }

    override fun deactivate() {
        locationClient.stopLocation()
        locationClient.onDestroy()
    }

    override fun destroy() {
        // Lets destroy() run safely even when locate() was never called.
        if (!::locationClient.isInitialized) return
        locationClient.stopLocation()
        locationClient.onDestroy()
    }
}
