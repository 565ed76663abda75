/*
 * Exposes CampusMapView to a WindVane web page as an embedded native view of type campusMap. Once
 * the map reports loaded after attach, the initial attributes are parsed and drawn and map events
 * are forwarded to the page. Later attribute changes arrive through onParamChanged, and page calls
 * arrive through execute, which dispatches to one method per action. Each overlay kind is kept
 * twice: the info parsed from the page sits in the origin lists, and the drawn AMap objects sit in
 * polylineList, polygonList and markerList, which the clear methods remove and empty together.
 * Markers and the current zoom live in top-level properties shared with CampusMapView's listeners.
 */
package com.tmall.campus.map.widget

import android.content.Context
import android.taobao.windvane.embed.BaseEmbedView
import android.taobao.windvane.embed.WVEVManager
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSON
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.Constants
import com.tmall.campus.map.LocationService
import com.tmall.campus.map.bean.DirectionType
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.map.bean.MarkerInfo
import com.tmall.campus.map.bean.PolygonInfo
import com.tmall.campus.map.bean.PolylineInfo
import com.tmall.campus.map.bean.event.ClickEvent
import com.tmall.campus.map.bean.event.LoadEvent
import com.tmall.campus.map.util.GCJ2WGS
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.parseBooleanParams
import com.tmall.campus.utils.extensions.parseDoubleParams
import com.tmall.campus.utils.extensions.parseFloatParams
import com.tmall.campus.utils.extensions.parseJsonArrayParams
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import com.tmall.campus.webview.base.WebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONArray

@Version(1)
class EmbedMapView : BaseEmbedView() {

    companion object {
        // 动作
        const val ACTION_REVERSE_GEOCODER = "reverseGeocoder" // 逆向地理编码(经纬度转换坐标描述)
        const val ACTION_MOVE_TO_LOCATION = "moveToLocation" // 移动到指定位置
        const val ACTION_CALCULATE_DISTANCE = "calculateDistance" // 计算到目标点多少距离
        const val ACTION_DIRECTION = "direction" // 路径规划
        const val ACTION_ADD_POLYGON = "addPolygons" // 绘制多边形区域[区域闭合，绘制框]
        const val ACTION_ADD_POLYLINE = "addPolyline" // 绘制路线
        const val ACTION_ADD_MARKERS = "addMarkers" // 绘制标注点
        const val ACTION_GET_MY_LOCATION = "getMyLocation" // 获取一次我的位置信息
        const val ACTION_CLEAR_ALL_POLYLINE = "clearAllPolyline" // 重置地图绘制路线
        // 事件
        const val EVENT_MAP_LOADED = "onLoadCompleted"
        const val EVENT_MAP_CLICK = "onClick"
        const val EVENT_MARKER_CLICK = "onMarkertap" // 点击标记点回调
        const val EVENT_CAMERA_CHANGED = "onRegionChange" // 地图区域变化回调

        const val KEY_LAT = "latitude"
        const val KEY_LON = "longitude"
        const val KEY_SCALE = "scale" // 缩放级别
        const val KEY_SHOW_LOCATION = "show-location" // 是否需要定位到自己位置
        const val KEY_MIN_SCALE = "min-scale" // 最小级别
        const val KEY_MAX_SCALE = "max-scale" // 最大级别
        const val KEY_POLYLINE = "polyline"
        const val KEY_POLYGON = "polygons"
        const val KEY_MARKERS = "markers"
        // -- params
        const val PARAM_FROM = "from" // 出发点
        const val PARAM_TO = "to" // 目的点
        const val PARAM_MODE = "mode" // 出行模式
        const val PARAM_MARKERS = "markers" // marker点
        const val PARAM_CLEAR = "clear" // 是否需要清理地图
        // -- result
        const val RESULT_DISTANCE = "distance"
        const val RESULT_RECOMMEND = "recommend"

        const val TAG = "EmbedMapView"

        const val TYPE = "campusMap"

        /**
         * 注册地图Embed
         */
        fun register() {
            // The false flag goes unchanged to WVEVManager.registerEmbedView; this must run before
            // WindVane can create this view for a campusMap element.
            WVEVManager.registerEmbedView(TYPE, EmbedMapView::class.java, false)
        }
    }

    override fun getViewType(): String {
        return TYPE
    }

    /**
     * Assigned in generateView; nearly every other member uses it, so none of them may run before
     * WindVane creates the view.
     */
    lateinit var mapView: CampusMapView
    /**
     * Stays null unless the initial attributes carried a non-zero latitude and longitude;
     * onParamChanged edits it in place, and the map recenters only while it is set.
     */
    var originLatLon: LatLon? = null
    var originShowLocation = false
    /**
     * Holds the latest route plan, so that a new plan, a new polyline set or clearAllPolyline can
     * remove the old route first.
     */
    var routePlanHelper: RoutePlanHelper? = null

    // 当前绘制polyline
    val originPolyLines = mutableListOf<PolylineInfo>()
    // 当前绘制的polygon
    val originPolygons = mutableListOf<PolygonInfo>()
    // 绘制过的polyline
    val polylineList = mutableListOf<Polyline>()
    // 绘制过的polygon
    val polygonList = mutableListOf<Polygon>()
    // 绘制过的marker
    val markerList = mutableListOf<Marker>()

    /**
     * Both defaults are overwritten from the max-scale and min-scale attributes in initParams
     * before updateLatLngAndZoom applies them.
     */
    var maxZoomLevel = 13f
    var minZoomLevel = 18f

    override fun generateView(context: Context): View {
        Logger.d(TAG, "generateView")
        mapView = CampusMapView(context)
        return mapView
    }

    /**
     * 地图事件监听
     */
    fun registerEventListener() {
        // The loaded event is sent here, from inside the map-loaded callback, before the click and
        // camera listeners are attached.
        val loadEvent = LoadEvent(true)
        webView.fireEvent(EVENT_MAP_LOADED, JSON.toJSONString(loadEvent))
        mapView.registerMarkerClickListener {
            webView.fireEvent(EVENT_MARKER_CLICK, JSON.toJSONString(ClickEvent(it)))
        }
        mapView.registerMapClickListener {
            // Map clicks reach the page with no payload; the tapped coordinate is dropped.
            webView.fireEvent(EVENT_MAP_CLICK, null)
        }
        mapView.registerCameraChangeListener {
            webView.fireEvent(EVENT_CAMERA_CHANGED, JSON.toJSONString(it))
        }
    }

    fun initParams() {
        Logger.d(TAG, "initParams")
        // Parsing runs on the main thread, like the bridge actions that share these lists;
        // updateMapView also switches to Main before any map call, so drawing must stay inside
        // that switch.
        webView.context.launch(Dispatchers.Main) {
            // The origin lists are reset, so the attributes replace earlier info rather than add
            // to it; originMarkers is the shared top-level list.
            originMarkers.clear()
            originPolyLines.clear()
            originPolygons.clear()
            val lat = parseDoubleParams(KEY_LAT)
            val lon = parseDoubleParams(KEY_LON)
            // A value of exactly 0.0 on either axis counts as absent: for 30.2 and 0.0,
            // originLatLon keeps its previous value, which is null on first load, so the map is
            // not centered.
            if (lat != 0.0 && lon != 0.0) {
                this@EmbedMapView.originLatLon = LatLon(lat, lon)
            }
            originShowLocation = parseBooleanParams(KEY_SHOW_LOCATION)
            // Written to the shared currZoomLevel, which the camera listener compares against, so
            // a finished move at this same level is not reported as a scale change.
            currZoomLevel = parseFloatParams(KEY_SCALE)
            // 最小级别
            minZoomLevel = parseFloatParams(KEY_MIN_SCALE)
            // 最大级别
            maxZoomLevel = parseFloatParams(KEY_MAX_SCALE)
            // polyline
            val polylineInfo = parseJsonArrayParams(KEY_POLYLINE, PolylineInfo::class.java)
            polylineInfo?.let {
                originPolyLines.addAll(it)
            }
            // polygons
            val polygons = parseJsonArrayParams(KEY_POLYGON, PolygonInfo::class.java)
            polygons?.let {
                originPolygons.addAll(it)
            }
            // markers
            val markers = parseJsonArrayParams(KEY_MARKERS, MarkerInfo::class.java)
            markers?.let {
                originMarkers.addAll(it)
            }

            updateMapView()
        }
    }

    suspend fun updateMapView() {
        // Overlays are drawn before the zoom bounds and center are applied; locateMyPosition only
        // launches a job and returns, so drawing does not wait for location setup.
        withContext(Dispatchers.Main) {
            locateMyPosition()
            updatePolygons()
            updatePolyline()
            updateMarkers()
            updateLatLngAndZoom()
        }
    }

    fun locateMyPosition(): Job {
        return webView.context.let { context ->
            context.launch(Dispatchers.Main) {
                // If fine location permission is missing, locateMyLocation returns false, but the
                // location updater is still started.
                mapView.locateMyLocation(originShowLocation)
                mapView.startLocationUpdater()
            }
        }
    }

    fun updateLatLngAndZoom() {
        // Zoom bounds are reapplied on every call, including after lat, lon or scale changes;
        // centering happens only when originLatLon is set, and uses the shared currZoomLevel.
        mapView.setMaxZoomLevel(maxZoomLevel)
        mapView.setMinZoomLevel(minZoomLevel)
        originLatLon?.let {
            mapView.centerSwitchTo(
                LatLng(it.latitude, it.longitude), currZoomLevel
            )
            Logger.d(TAG, "updateLatLng: ${it.latitude}, ${it.longitude}")
        }
    }

    fun updateMarkers() {
        // An empty originMarkers leaves earlier drawn markers in place. Otherwise every drawn
        // marker is removed and the whole list is redrawn, so markers added by addMarkers appear
        // alongside the ones already held.
        if (originMarkers.isNotEmpty()) {
            mapView.clearMarkers(markerList)
            markerList.clear()
            mapView.drawMarkers(originMarkers)?.let { markerList.addAll(it) }
            // Indexes markerList by the originMarkers index, which relies on drawMarkers returning
            // one marker per info in the same order. A callout that is null or serialised as the
            // string undefined hides the info window, and any other value shows it.
            originMarkers.forEachIndexed { index, markerInfo ->
                if (markerInfo.callout != null && markerInfo.callout.toString() != "undefined") {
                    markerList[index].showInfoWindow()
                } else {
                    markerList[index].hideInfoWindow()
                }
            }
        }
    }

    fun updatePolyline() {
        if (originPolyLines.isNotEmpty()) {
            // Appends without removing earlier lines, so callers that replace lines call
            // clearPolyline first.
            polylineList.addAll(mapView.drawPath(originPolyLines))
        }
    }

    fun updatePolygons() {
        Log.d(TAG, "updatePolygons: $originPolygons")
        if (originPolygons.isNotEmpty()) {
            // Appends to the drawn polygons; callers that replace polygons call clearPolygons
            // first.
            polygonList.addAll(mapView.drawArea(originPolygons))
        }
    }

    /**
     * 清理已经规划的路径
     */
    fun clearPlanedRoute() {
        routePlanHelper?.clearRoutePlan()
    }

    ////////////////////////////////////// View 生命周期 ////////////////////////////////////////////

    override fun onAttachedToWebView() {
        Logger.d(TAG, "onAttachedToWebView: $mapView")
        super.onAttachedToWebView()
        // onCreate runs with no saved state; the rest of the setup waits for the map-loaded
        // callback, which parses attributes, registers page events and resumes the map.
        mapView.onCreate(null)
        mapView.map.setOnMapLoadedListener {
            Logger.info("mixComponent", "map", Constants.EVENT_MAP_ATTACHED, true)
            initParams()
            registerEventListener()
            mapView.onResume()
        }
        (webView.context as? WebViewActivity)?.setEmbedWebViewUrl(true)
    }

    override fun onPause() {
        Logger.d(TAG, "onPause: $mapView")
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        Logger.d(TAG, "onResume: $mapView")
        super.onResume()
        mapView.onResume()
    }

    override fun onDetachedFromWebView() {
        Logger.d(TAG, "onDetachedFromWebView: $mapView")
        (webView.context as? WebViewActivity)?.setEmbedWebViewUrl(false)
        super.onDetachedFromWebView()
    }

    override fun onDestroy() {
        Logger.d(TAG, "onDestroy: $mapView")
        super.onDestroy()
        // release runs after the base onDestroy: it clears every list and overlay, stops location
        // updates, then pauses and destroys the map view.
        release()
    }

    /********************************************** 释放资源　*********************************************/

    fun release() {
        // This also empties the top-level originMarkers, which every instance shares.
        originMarkers.clear()
        originPolyLines.clear()
        originPolygons.clear()
        markerList.clear()
        polylineList.clear()
        polygonList.clear()
        mapView.clear()
        mapView.stopLocationUpdater()
        mapView.onPause()
        mapView.onDestroy()
    }

    /********************************************** JsBridge Action　*********************************************/

    override fun execute(
        action: String?,
        params: String?,
        callback: WVCallBackContext?
    ): Boolean {
        Logger.d(TAG, "execute: $action")
        when (action) {
            ACTION_GET_MY_LOCATION -> getMyLocation(callback)
            ACTION_ADD_MARKERS -> addMarkers(params, callback)
            ACTION_DIRECTION -> routePlan(params, callback)
            ACTION_MOVE_TO_LOCATION -> moveToLocation(params, callback)
            ACTION_CALCULATE_DISTANCE -> calculateDistance(params, callback)
            ACTION_ADD_POLYGON -> addPolygon(params, callback)
            ACTION_ADD_POLYLINE -> addPolyline(params, callback)
            ACTION_REVERSE_GEOCODER -> reverseGeocoder(params, callback)
            ACTION_CLEAR_ALL_POLYLINE -> clearAllPolyLine(callback)
            else -> {
                callback?.safeError("the action: $action is not supported!")
                return true
            }
        }
        // Every action is reported as handled; unknown actions get an error callback, and known
        // ones answer through their own callbacks, some of which send nothing when input is
        // missing.
        return true
    }

    fun getMyLocation(callback: WVCallBackContext?) {
        val wvResult = WVResult()
        callback?.launch(Dispatchers.Main) {
            // No callback is sent if the updater has no location yet.
            this@EmbedMapView.mapView.getCurrentLocation()?.let {
                wvResult.addData(KEY_LAT, it.latitude)
                wvResult.addData(KEY_LON, it.longitude)
                callback.safeSuccess(wvResult)
            }
        }
    }

    fun addMarkers(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        try {
            val jsonObject = JSON.parseObject(params)
            val markers = JSON.parseArray(
                jsonObject.getJSONArray(PARAM_MARKERS).toString(),
                MarkerInfo::class.java
            )
            val clear = jsonObject.getBoolean(PARAM_CLEAR)
            // Without clear, the new markers are added to those already held, and updateMarkers
            // redraws all of them.
            if (clear) clearMarkers()
            originMarkers.addAll(markers)
            updateMarkers()
            // Success only means at least one marker is on the map after redrawing, not that each
            // new marker was drawn.
            if (markerList.isNotEmpty()) {
                callback?.safeSuccess(wvResult)
            } else {
                callback?.safeError("markerList is Empty")
            }
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    fun moveToLocation(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        callback?.launch(Dispatchers.Main) {
            try {
                val jsonObject = JSON.parseObject(params)
                val lat = jsonObject.getDouble(KEY_LAT)
                val lon = jsonObject.getDouble(KEY_LON)
                when {
                    // When both coordinates are present the map moves there at currZoomLevel;
                    // otherwise the current device location is used, and if there is none no
                    // callback is sent.
                    lat != null && lon != null -> {
                        mapView.centerSwitchTo(LatLng(lat, lon), currZoomLevel)
                        callback.safeSuccess(wvResult)
                    }
                    else -> {
                        val currentLocation = mapView.getCurrentLocation()
                        currentLocation?.let {
                            mapView.centerSwitchTo(
                                LatLng(it.latitude, it.longitude),
                                currZoomLevel
                            )
                            callback.safeSuccess(wvResult)
                        }
                    }
                }
            } catch (e: Exception) {
                callback.safeError(e.message)
            }
        }
    }

    fun routePlan(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        try {
            val jsonObject = JSON.parseObject(params)
            val mode = jsonObject.getString(PARAM_MODE)

            val from = JSON.parseObject(
                jsonObject.getString(PARAM_FROM), MarkerInfo::class.java
            )
            val to = JSON.parseObject(
                jsonObject.getString(PARAM_TO), MarkerInfo::class.java
            )
            // A missing from or to returns without any callback.
            if (from == null || to == null) {
                return
            }
            // Any mode other than the walk value, including no mode, plans a bicycle route.
            val directionType = if (mode == DirectionType.WALK.value) {
                DirectionType.WALK
            } else {
                DirectionType.BICYCLE
            }
            // The previous route is removed before the new helper replaces it.
            routePlanHelper?.clearRoutePlan()
            routePlanHelper = RoutePlanHelper(mapView, listOf(from, to), directionType).apply {
                onRideRouteSearched = {
                    if (it != null) {
                        // The result is added to the shared wvResult under the distance key before
                        // success is sent.
                        wvResult.addData(RESULT_DISTANCE, it)
                        callback?.safeSuccess(wvResult)
                    } else {
                        callback?.safeError("ride route is null")
                    }
                }
                onWalkRouteSearched = {
                    if (it != null) {
                        wvResult.addData(RESULT_DISTANCE, it)
                        callback?.safeSuccess(wvResult)
                    } else {
                        callback?.safeError("walkRoute is null")
                    }
                }
            }
            routePlanHelper?.startQueryRoute()
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    fun addPolyline(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        try {
            val jsonObject = JSON.parseObject(params)
            val jsonArray = jsonObject.getJSONArray(KEY_POLYLINE).toString()
            val polyline = JSON.parseArray(jsonArray, PolylineInfo::class.java)
            if (polyline.isNullOrEmpty()) {
                callback?.safeError("invalid params, polyline doesn't exist")
                return
            }
            // A new polyline set replaces both the planned route and all earlier polylines.
            routePlanHelper?.clearRoutePlan()
            clearPolyline()
            polylineList.addAll(mapView.drawPath(polyline))
            if (polylineList.isNotEmpty()) {
                callback?.safeSuccess(wvResult)
            } else {
                callback?.safeError("polylineList is empty")
            }
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    fun clearPolyline() {
        originPolyLines.clear()
        mapView.clearPolyline(polylineList)
        polylineList.clear()
    }

    fun clearPolygons() {
        originPolygons.clear()
        mapView.clearPolygons(polygonList)
        polygonList.clear()
    }

    fun clearMarkers() {
        originMarkers.clear()
        mapView.clearMarkers(markerList)
        markerList.clear()
    }

    fun addPolygon(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        try {
            val jsonObject = JSON.parseObject(params)
            val polygonJsonString = jsonObject.getJSONArray(KEY_POLYGON).toString()
            val polygons = JSON.parseArray(polygonJsonString, PolygonInfo::class.java)
            if (polygons.isNullOrEmpty()) {
                callback?.safeError("invalid params, polygons doesn't exist")
                return
            }
            // Earlier polygons are removed only after the new list has parsed as non-empty, so an
            // invalid call leaves the map unchanged.
            clearPolygons()
            polygonList.addAll(mapView.drawArea(polygons))
            if (polygonList.isNotEmpty()) {
                callback?.safeSuccess(wvResult)
            } else {
                callback?.safeError("polygonList is Empty")
            }
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    fun calculateDistance(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        try {
            val jsonObject = JSON.parseObject(params)
            val mode = jsonObject.getString(PARAM_MODE)
            val fromMarker = JSON.parseObject(
                jsonObject.getString(PARAM_FROM), MarkerInfo::class.java
            )
            val toMarkers = JSON.parseArray(
                jsonObject.getString(PARAM_TO), MarkerInfo::class.java
            )
            // A missing start marker or empty target list returns without any callback to the
            // page.
            if (fromMarker == null || toMarkers.isNullOrEmpty()) return

            // Unlike routePlan, a non-walk mode here maps to DRIVE, which DistanceHelper sends as
            // type 1.
            val directionType: DirectionType =
                if (mode == DirectionType.WALK.value) DirectionType.WALK else DirectionType.DRIVE
            // The helper is held in no field; if the context is null, no query runs and no
            // callback is sent.
            mapView.context?.let {
                DistanceHelper(it, fromMarker, toMarkers, directionType).apply {
                    onDistanceResultReturn = { distances ->
                        if (distances?.isNotEmpty() == true) {
                            // Example: distances 812 and 1500 are sent as the JSON array
                            // [812,1500] under the distance key.
                            wvResult.addData(RESULT_DISTANCE, JSONArray(distances))
                            callback?.safeSuccess(wvResult)
                        } else {
                            callback?.safeError("distance result is null")
                        }
                    }
                    startQueryDistance()
                }
            }
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    fun reverseGeocoder(params: String?, callback: WVCallBackContext?) {
        val wvResult = WVResult()
        try {
            val jsonObject = JSON.parseObject(params)
            val originLat = jsonObject.getDouble(KEY_LAT)
            val originLon = jsonObject.getDouble(KEY_LON)
            // The page's coordinates go through GCJ2WGS.delta, and the latitude and longitude
            // entries of its result are what LocationService looks up.
            val delta = GCJ2WGS.delta(originLat, originLon)
            var locationStr: String? = null
            if (mapView.context != null) {
                val transformedLatitude = delta["latitude"]
                val transformedLongitude = delta["longitude"]
                // If either entry is missing, locationStr stays null and the page gets the
                // transformed-location error.
                if (transformedLatitude != null && transformedLongitude != null) {
                    locationStr = LocationService().getLocationByLatLon(
                        mapView.context!!, transformedLatitude,
                        transformedLongitude
                    )
                }
                if (locationStr != null) {
                    wvResult.addData(RESULT_RECOMMEND, locationStr)
                    callback?.safeSuccess(wvResult)
                } else {
                    callback?.safeError("transformed location error, location is null")
                }
            } else {
                callback?.safeError("mapView context is null")
            }
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    fun clearAllPolyLine(callback: WVCallBackContext?) {
        val wvResult = WVResult()
        // Clears the planned route and every polyline, and always reports success.
        clearPlanedRoute()
        clearPolyline()
        callback?.safeSuccess(wvResult)
    }

    override fun onParamChanged(keys: Array<out String?>?, values: Array<out String?>?) {
        super.onParamChanged(keys, values)
        try {
            // A single try wraps the whole loop, so a failure on one key skips every key after it,
            // and errors are only printed.
            keys?.forEachIndexed { index, key ->
                Logger.d(TAG, "onParamChanged: $key")
                when (key) {
                    KEY_MARKERS -> {
                        // Markers, polygons and polylines are each replaced as a whole: the old
                        // info and drawn objects are removed before the new array is parsed.
                        clearMarkers()
                        val value = values?.get(index)
                        val list = JSON.parseArray(value, MarkerInfo::class.java)
                        originMarkers.addAll(list)
                        updateMarkers()
                    }
                    KEY_POLYGON -> {
                        clearPolygons()
                        val value = values?.get(index)
                        val polygonInfo = JSON.parseArray(value, PolygonInfo::class.java)
                        originPolygons.addAll(polygonInfo)
                        updatePolygons()
                    }
                    KEY_POLYLINE -> {
                        // The planned route is cleared together with the polylines, as in
                        // addPolyline.
                        clearPolyline()
                        clearPlanedRoute()
                        val value = values?.get(index)
                        val polylineInfo = JSON.parseArray(value, PolylineInfo::class.java)
                        originPolyLines.addAll(polylineInfo)
                        updatePolyline()
                    }
                    KEY_LAT -> {
                        // Only edits an existing originLatLon; if none was set at init, the map is
                        // not recentered, though the zoom bounds are still reapplied. A value that
                        // is not a number becomes 0.0.
                        originLatLon?.let {
                            val latitude = values?.get(index)?.toDoubleOrNull() ?: 0.0
                            it.latitude = latitude
                        }
                        updateLatLngAndZoom()
                    }
                    KEY_LON -> {
                        originLatLon?.let {
                            val longitude = values?.get(index)?.toDoubleOrNull() ?: 0.0
                            it.longitude = longitude
                        }
                        updateLatLngAndZoom()
                    }
                    KEY_SCALE -> {
                        // A value that does not parse as a float falls back to
                        // Constants.ZOOM_LEVEL_DEFAULT before the map is recentered.
                        val zoomLevel = values?.get(index)?.toFloatOrNull() ?: Constants.ZOOM_LEVEL_DEFAULT
                        currZoomLevel = zoomLevel
                        updateLatLngAndZoom()
                    }
                    else -> {
                        val value = values?.get(index)
                        Logger.d(TAG, "onParamChanged: $value")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * 外嵌的原始Marker列表
 */
val originMarkers: MutableList<MarkerInfo> by lazy { mutableListOf() }

/**
 * 当前地图的缩放等级
 */
var currZoomLevel: Float? = Constants.ZOOM_LEVEL_DEFAULT
