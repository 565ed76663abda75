/*
 * Wraps the AMap MapView in one-call helpers. Each drawing, camera and search method builds a
 * short-lived helper around the same map and returns the objects it drew, so callers can later
 * pass them back to the clear methods. Map settings and the info window adapter are applied once,
 * from the constructor. One location updater is created on first start and kept for later reads
 * and stops. The marker click and camera listeners read and write the top-level originMarkers list
 * and currZoomLevel, which the embed view fills, so marker ids and zoom events depend on that
 * shared state.
 */
package com.tmall.campus.map.widget

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.util.AttributeSet
import android.util.Log

import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Tip
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.Constants
import com.tmall.campus.map.bean.CauseByType
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.map.bean.MarkerInfo
import com.tmall.campus.map.bean.PolygonInfo
import com.tmall.campus.map.bean.PolylineInfo
import com.tmall.campus.map.bean.event.CameraPositionEvent
import com.tmall.campus.map.bean.mapper.MarkerOptionsMapper
import com.tmall.campus.map.bean.mapper.PolygonOptionsMapper
import com.tmall.campus.map.bean.mapper.PolylineOptionsMapper
import com.tmall.campus.map.wrapper.impl.AreaDrawer
import com.tmall.campus.map.wrapper.impl.BluePointInitializer
import com.tmall.campus.map.wrapper.impl.CenterSwitcher
import com.tmall.campus.map.wrapper.impl.IconMarker
import com.tmall.campus.map.wrapper.impl.LocationUpdater
import com.tmall.campus.map.wrapper.impl.POISearch
import com.tmall.campus.map.wrapper.impl.PathDrawer
import com.tmall.campus.map.wrapper.impl.ZoomSwitcher
import com.tmall.campus.permission.RTPermissions

import org.json.JSONArray

class CampusMapView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MapView(context, attributeSet, defStyleAttr) {

    init {
        setupMap()
    }

    companion object {
        const val TAG = "CampusMapView"
        const val INTERVAL_TIME_DEFAULT = 1000L
    }

    /**
     * Null until startLocationUpdater first runs; before then registerOnceListener and
     * stopLocationUpdater do nothing and getCurrentLocation returns null.
     */
    private var locationUpdater: LocationUpdater? = null
    /**
     * Camera target from the last finished camera change that kept the zoom, compared with the
     * next target to tell a drag.
     */
    private var centerPoint: LatLng? = null
    /**
     * Null until the first finished camera change that keeps the zoom, then true; that first
     * finish only arms drag detection and sends no event.
     */
    private var isFirstChange: Boolean? = null

    /**
     * 定位到我的位置
     */
    fun locateMyLocation(showLocation: Boolean = true): Boolean {
        // Only checks the permission and never requests it, so without fine location access
        // nothing is set up and false is returned.
        if (RTPermissions.checkPermission(context, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))) {
            // 初始化定位蓝点
            BluePointInitializer(map).init(showLocation)
            return true
        }
        return false
    }

    fun setLogoBottomMargin(margin: Int) {
        map.uiSettings.setLogoBottomMargin(margin)
    }

    /**
     * 初始化定位蓝点
     */
    fun initBluePoint() {
        BluePointInitializer(map).init()
    }

    /**
     * 中心点切换到
     */
    fun centerSwitchTo(latLng: LatLng, zoomLevel: Float?) {
        CenterSwitcher(map).switchTo(latLng, zoomLevel)
        Logger.d(TAG, "centerSwitchTo: $latLng")
    }

    /**
     * 绘制标记
     */
    fun drawMarkers(markerInfoList: List<MarkerInfo>): List<Marker>? {
        // The mapped options are cast to ArrayList before IconMarker adds them; the returned
        // markers are what clearMarkers later takes.
        val markers = MarkerOptionsMapper(context).transform(markerInfoList) as ArrayList<MarkerOptions>
        return IconMarker(map).mark(markers)
    }

    /**
     * 绘制路线
     */
    fun drawPath(
        data: JSONArray,
        width: Float = 10f,
        color: Int = Color.BLUE,
    ) {
        PathDrawer(map).draw(data, width, color)
    }

    /**
     * 绘制路线
     */
    fun drawPath(
        polylineList: List<PolylineInfo>,
    ): List<Polyline> {
        return PathDrawer(map).draw(PolylineOptionsMapper().transform(polylineList))
    }

    /**
     * 开始定位
     */
    fun startLocationUpdater() {
        // The updater is created once and kept after stop, so repeated starts reuse the same
        // instance.
        if (locationUpdater == null) {
            locationUpdater = LocationUpdater(map)
        }
        locationUpdater?.startUpdate()
    }

    fun registerOnceListener(listener: (location: Location) -> Unit) {
        locationUpdater?.registerOnceListener(listener)
    }

    /**
     * 停止定位
     */
    fun stopLocationUpdater() {
        locationUpdater?.stop()
    }

    fun getCurrentLocation(): Location? {
        return locationUpdater?.location
    }

    fun location2LatLng(location: Location?): LatLng? {
        // A null location yields null; otherwise latitude and longitude are copied unchanged into
        // an AMap LatLng.
        return location?.let { LatLng(location.latitude, it.longitude) }
    }

    /**
     * 绘制多边形
     */
    fun drawArea(
        data: JSONArray,
        strokeWidth: Float = 10f,
        strokeColor: Int = Color.RED,
        fillColor: Int = Color.TRANSPARENT,
    ) {
        // data为空
        if (data.length() == 0) {
            // An empty array is logged and nothing is passed to AreaDrawer.
            Logger.e(TAG, "drawArea: data is empty!")
            return
        }
        AreaDrawer(map).draw(data, strokeWidth, strokeColor, fillColor)
    }


    /**
     * 绘制多边形
     */
    fun drawArea(
        polygonInfoList: List<PolygonInfo>
    ): List<Polygon> {
        return AreaDrawer(map).draw(
            PolygonOptionsMapper().transform(polygonInfoList)
        )
    }

    /**
     * 调整地图视角，到指定的坐标，并设置缩放等级
     */
    fun switchZoom(latLng: LatLng, zoomLevel: Float?) {
        // A null zoom falls back to Constants.ZOOM_LEVEL_DEFAULT, whereas centerSwitchTo passes a
        // null zoom straight through.
        ZoomSwitcher(map).switchTo(latLng, zoomLevel ?: Constants.ZOOM_LEVEL_DEFAULT)
    }

    /**
     * 根据关键字，市，返回模糊搜索tips
     */
    suspend fun getInputTips(
        keyword: String,
        city: String,
    ): List<Tip> {
        // A null result from POISearch becomes an empty list, so callers see no matches and a null
        // lookup alike.
        return POISearch(map).getInputTips(context, keyword, city) ?: emptyList()
    }

    /**
     * 清除地图上的元素
     */
    fun clear() {
        map.clear()
    }

    /**
     * 清除地图上指定的Markers
     */
    fun clearMarkers(markerList: List<Marker>?) {
        markerList?.forEach {
            // Markers whose period is 20 are skipped and stay on the map; every other marker in
            // the list is removed.
            if (it.period != 20) {
                Log.d(TAG, "clearMarkers: ${it.period}")
                it.remove()
            }
        }
    }

    /**
     * 清除指定polyline
     */
    fun clearPolyline(polyLineList: List<Polyline>?) {
        polyLineList?.forEach {
            it.remove()
        }
    }

    /**
     * 清除指定多边形
     */
    fun clearPolygons(polygonList: List<Polygon>?) {
        polygonList?.forEach {
            it.remove()
        }
    }

    /**
     * 根据关键字和市区搜索
     */
    @Throws(AMapException::class)
    suspend fun search(
        keyword: String,
        city: String,
    ): List<PoiItem> {
        // Declared to throw AMapException; a null result becomes an empty list.
        return POISearch(map).search(context, keyword, city) ?: emptyList()
    }

    /**
     * 配置map层面的一些设置，仅仅初始化的时候调用
     */
    fun setupMap() {
        // ui settings
        val uiSettings = map.uiSettings
        // 放大缩小按钮
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isRotateGesturesEnabled = false

        // 设置语言
        map.setMapLanguage("zh_cn")
        // 设置3d效果和楼块等
        map.showBuildings(false)

        // The adapter supplies the views for marker info windows, which the embed view shows or
        // hides per marker.
        map.setInfoWindowAdapter(CInfoWindowAdapter(context))
    }


    /**
     * 注册地图加载完成回调
     */
    fun registerMapLoadedListener(listener: () -> Unit) {
        // Setting this listener replaces any map-loaded listener set earlier on the same map,
        // including one set directly on map.
        map.setOnMapLoadedListener {
            listener()
        }
    }

    /**
     * 点击外部，Marker的回调事件
     */
    fun registerMarkerClickListener(
        listener: (markerId: String) -> Unit,
    ) {
        // Example: with three originMarkers, periods 10000 to 10002 map to indexes 0 to 2, while a
        // marker with period 20 or 10003 is ignored. The lambda returns true for every marker, so
        // each click is reported as handled.
        map.setOnMarkerClickListener {
            // originMarkers 中的 Marker 使用 10000 + index 作为 period
            // 下标范围为 [ 10000 , 10000 + len(originMarkers) )
            val markerCount = originMarkers.size
            // 获取marker的period，判断是否属于 originMarkers
            val period = it.period
            // 属于 originMarkers 的时候回调
            if (period in 10000 until 10000 + markerCount) {
                val markerInfo = originMarkers[it.period - 10000]
                // markerInfo的id不为空
                markerInfo.id?.let { id ->
                    listener(id)
                }
            }
            true
        }
    }

    /**
     * 注册地图点击监听器
     */
    fun registerMapClickListener(listener: (lng: LatLng) -> Unit) {
        map.setOnMapClickListener {
            listener(it)
        }
    }

    /**
     * 注册相机变化的回调
     */
    fun registerCameraChangeListener(listener: (event: CameraPositionEvent) -> Unit) {
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // Moves still in progress are ignored; events fire only when a move finishes.
            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                Log.d(TAG, "onCameraChangeFinish: $cameraPosition")
                
                // 缩放变化时触发
                val preZoom = currZoomLevel
                // Trace: with currZoomLevel 16, a finish at zoom 17 stores 17, sends a SCALE event
                // and returns early, so centerPoint keeps its old value and the next finish at
                // zoom 17 compares its target against that older point.
                if (preZoom != cameraPosition?.zoom) {
                    currZoomLevel = cameraPosition?.zoom
                    listener(CameraPositionEvent(
                        "end", CauseByType.SCALE.value, 
                        cameraPosition?.target?.let { LatLon(it.latitude, it.longitude) }))
                    return
                }
                
                // 第一次触发要忽略
                if (isFirstChange != true) {
                    isFirstChange = true
                } else if (centerPoint != cameraPosition?.target) {
                    // 经纬度变化时触发
                    listener(CameraPositionEvent(
                        "end", CauseByType.DRAG.value, 
                        cameraPosition?.target?.let { LatLon(it.latitude, it.longitude) }))
                }
                centerPoint = cameraPosition?.target
            }
        })
    }

    /**
     * 设置最小的缩放等级
     */
    fun setMinZoomLevel(minLevel: Float) {
        map.minZoomLevel = minLevel
    }

    /**
     * 设置最大的缩放等级
     */
    fun setMaxZoomLevel(maxLevel: Float) {
        map.maxZoomLevel = maxLevel
    }
}
