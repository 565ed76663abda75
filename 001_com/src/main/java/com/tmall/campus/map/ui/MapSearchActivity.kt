/*
 * Lets the user pick a place on a map. Nearby points of interest around the device or the map
 * center, or keyword matches in the user's city, fill a list, and tapping a row records it as the
 * choice. onCreate builds the map and the list, wires the listeners, then locates the device and
 * loads the nearby list. Text edits, camera moves and the location callback each start an
 * asynchronous POI search, and every result arrives in onPoiSearched. The shared isInputSearch
 * flag decides whether camera moves and row taps act on the map, and no result is shown until
 * myLocation is set.
 */
package com.tmall.campus.map.ui

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.map.Constants
import com.tmall.campus.map.LocationMapper
import com.tmall.campus.map.R
import com.tmall.campus.map.service.ILocationService
import com.tmall.campus.map.widget.CampusMapView
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.route.bean.LocationInfo
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.widget.CleanableEditText
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.dp
import com.tmall.campus.utils.extensions.launch
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.SoftHideKeyBoardUtil

/**
 * The activity is itself the POI search listener and the keyboard listener, so every search built
 * here reports back to onPoiSearched.
 */
@Router(path = "/map/search")
class MapSearchActivity : BaseScreenshotActivity(), PoiSearch.OnPoiSearchListener,
    SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {
    /**
     * The views are resolved lazily on first use, which must come after setContentView in
     * onCreate.
     */
    val flContainer by lazy { findViewById<FrameLayout>(R.id.fl_container) }
    /**
     * The map is created in code rather than inflated; initMapView adds it to flContainer, and the
     * lifecycle overrides below forward to it.
     */
    val mapView: CampusMapView by lazy { CampusMapView(this) }
    val cetSearch by lazy { findViewById<CleanableEditText>(R.id.cet_search) }
    val rvLocation by lazy { findViewById<RecyclerView>(R.id.rv_location) }
    val ivCurrentLoc by lazy { findViewById<ImageView>(R.id.iv_current_loc) }
    val ivLocate by lazy { findViewById<ImageView>(R.id.iv_locate) }
    private val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val tvConfirm by lazy { findViewById<TextView>(R.id.tv_confirm) }
    /**
     * This is null when the router returns no service of this type; initMapView then skips the
     * city lookup and myCity stays null.
     */
    val locationService by lazy {
        DRouter.build(ILocationService::class.java).service as? ILocationService
    }

    private var searchJob: Job? = null

    private var adapter: SearchLocationAdapter? = null

    /**
     * Set by the location fix in getLocationListNearby; onPoiSearched drops every result while
     * this is null, because LocationMapper needs it.
     */
    private var myLocation: LatLng? = null

    /**
     * Filled asynchronously from the geocoder; keyword searches made before it arrives, or after
     * the lookup fails, pass an empty city.
     */
    private var myCity: String? = null

    /**
     * Holds the last row picked in the list; confirm hands back nothing while it is still null.
     */
    private var chooseLocation: LocationInfo? = null

    /**
     * Null until the first text change; every check uses != true, so null behaves like false,
     * which is nearby mode.
     */
    private var isInputSearch: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_search)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        SoftHideKeyBoardUtil(this)
        initView(savedInstanceState)
        initEvents()
        startWorkTask()
    }

    fun initView(savedInstanceState: Bundle?) {
        initMapView(savedInstanceState)
        initLocationList()
    }

    private fun initEvents() {
        registerEditTextChange()
        registerLocateEvent()
        registerMapChangeListener()
        registerKeyBoardChangeListener()
        // Captured once here; both buttons write their result to this intent before finishing.
        val startIntent: Intent? = intent
        ivBack.setOnThrottleClickListener {
            startIntent?.let { WVCallbackManager.setCallbackResult(it, null as String?) }
            finish()
        }
        // Confirming without a chosen row finishes without setting any result.
        tvConfirm.setOnThrottleClickListener {
            if (startIntent != null) {
                chooseLocation?.let {
                    WVCallbackManager.setCallbackResult(startIntent, mutableMapOf(
                        KEY_LAT to it.latitude,
                        KEY_LON to it.longitude,
                        KEY_FEATURE_NAME to it.featureName,
                        KEY_ADDRESS to it.address
                    ))
                }
            }
            finish()
        }
    }

    fun initMapView(savedInstanceState: Bundle?) {
        // The map must be attached and given onCreate before any other map call.
        flContainer.addView(mapView)
        mapView.setLogoBottomMargin(13.dp.toInt())
        mapView.onCreate(savedInstanceState)
        launch(Dispatchers.Main) {
            // Only the city is kept from this location; myLocation comes from the map's own fix
            // instead.
            locationService?.getMyLocation(this@MapSearchActivity)?.let {
                Log.d(TAG, "initMapView: $it")
                myCity = withContext(Dispatchers.IO) { getMyCity(it.latitude, it.longitude) }
            }
        }
    }

    /**
     * Returns the locality of the first geocoder match, or null for no match, a null locality or
     * any exception.
     */
    fun getMyCity(lat: Double, lng: Double): String? {
        try {
            val locale = Locale.getDefault()
            val geocoder = Geocoder(this, locale)
            // A blocking lookup; initMapView runs it on the IO dispatcher.
            val places = geocoder.getFromLocation(lat, lng, 1)
            if (places?.isNotEmpty() == true) {
                return places[0].locality
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun initLocationList() {
        adapter = SearchLocationAdapter().apply {
            // In nearby mode a tap recenters the map on the row; in keyword mode the map stays
            // where it is and only the choice is recorded.
            onLocationSelected = {
                Log.d(TAG, "initLocationList: $it")
                if (isInputSearch != true) {
                    mapView.centerSwitchTo(LatLng(it.latitude, it.longitude), Constants.ZOOM_LEVEL_DEFAULT)
                }
                chooseLocation = it
            }
        }
        rvLocation.adapter = adapter
        rvLocation.layoutManager = LinearLayoutManager(this)
        rvLocation.itemAnimator = null
    }

    fun registerEditTextChange() {
        cetSearch.setTextChangeListener(object : CleanableEditText.EditTextChangeListener {
            override fun afterTextChanged(s: String?) {
                Log.d(TAG, "afterTextChanged: $s")
                // Each text change cancels the pending job and starts a new one; the leading
                // delay(100) lets rapid edits settle so only the latest text is searched.
                searchJob?.cancel()
                searchJob = launch(Dispatchers.Main) {
                    delay(100)
                    // Typing "a" and then "ab" within 100 ms cancels the first job, so only "ab"
                    // is searched. Clearing the box falls back to a nearby search from a new
                    // location fix.
                    if (s?.isNotEmpty() == true) {
                        isInputSearch = true
                        adapter?.setSearchType(true)
                        requestLocationListByKeyword(s)
                    } else {
                        isInputSearch = false
                        adapter?.setSearchType(false)
                        getLocationListNearby()
                    }
                }
            }

            override fun beforeTextChanged(s: String?) {}

            override fun onTextChanged(s: String?, count: Int) {}
        })
    }

    fun registerLocateEvent() {
        ivLocate.setOnClickListener {
            launch(Dispatchers.Main) {
                mapView.locateMyLocation()
            }
        }
    }

    fun registerMapChangeListener() {
        mapView.registerCameraChangeListener {
            it.centerLocation?.let { centerLatLon ->
                if (isInputSearch != true) {
                    requestLocationListByLatLon(
                        "",
                        centerLatLon.latitude,
                        centerLatLon.longitude
                    )
                }
            }
        }
    }

    fun startWorkTask() {
        // Centers the map on the device first, then loads the nearby list.
        launch(Dispatchers.Main) {
            mapView.locateMyLocation()
            getLocationListNearby()
        }
    }

    override fun getTrackPageName(): String {
        return "Page_MapSearch"
    }

    fun getLocationListNearby() {
        // Location updates are started before the listener is registered; a null location is
        // ignored and leaves the list unchanged.
        mapView.startLocationUpdater()
        mapView.registerOnceListener { location ->
            location?.let {
                Log.d(TAG, "getLocationListNearby: $it")
                requestLocationListByLatLon(
                    lat = it.latitude,
                    lon = it.longitude
                )
                // Set after the request is sent; the search answers asynchronously through
                // onPoiSearched, which needs this value to map the results.
                myLocation = LatLng(it.latitude, it.longitude)
            }
        }
    }

    fun requestLocationListByLatLon(keyWord: String? = "", lat: Double, lon: Double) {
        val query = PoiSearch.Query(keyWord, "", "")
        // Only the first page of 20 results is requested; later pages are never fetched.
        query.pageSize = 20
        query.pageNum = 0
        val poiSearch = PoiSearch(this, query)
        //设置搜索区域为以该坐标为圆心，其周围7000米范围
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(lat, lon), 7000)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    fun requestLocationListByKeyword(keyWord: String?) {
        // There is no search bound here, so results are limited by keyword and city instead of by
        // distance.
        val query = PoiSearch.Query(keyWord, "", myCity ?: "")
        query.pageSize = 20
        query.pageNum = 0
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, code: Int) {
        Log.d(TAG, "onPoiSearched: result: $result, size: ${result?.pois} code: $code")
        // A failed search leaves the current list as it is.
        if (code != AMapException.CODE_AMAP_SUCCESS)
            return
        result?.pois?.let { poi ->
            myLocation?.let { location ->
                LocationMapper(location).transform(poi)?.let {
                    // A new list starts again from its first row as the shown choice.
                    adapter?.selectedPosition = -1
                    adapter?.setData(it)
                }
            }
        }
    }

    /**
     * Only searchPOIAsyn is called in this class, so this single-item callback has nothing to
     * handle.
     */
    override fun onPoiItemSearched(item: PoiItem?, code: Int) {

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Checked only on ACTION_DOWN and before normal dispatch, so the touch still reaches the
        // map.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideKeyboard(ev)) {
                hideKeyboard(cetSearch.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns 0; the layout is set directly with setContentView in onCreate.
     */
    override fun getLayoutId() = 0

    /**
     * Compares raw screen coordinates with the map's on-screen rectangle, with the edges excluded.
     * A map at (0,300) sized 1080x1200 counts rawY from 301 up to 1499 as a hit.
     */
    fun isShouldHideKeyboard(event: MotionEvent?): Boolean {
        val leftTop = intArrayOf(0, 0)
        //获取地图控件在屏幕上的位置
        mapView.getLocationOnScreen(leftTop)
        val left = leftTop[0]
        val top = leftTop[1]
        val bottom = top + mapView.height
        val right = left + mapView.width
        return event != null && event.rawX > left && event.rawX < right
                && event.rawY > top && event.rawY < bottom
    }

    private fun hideKeyboard(token: IBinder?) {
        // A null token means the search box has no window, and then nothing changes, not even the
        // locate icon.
        if (token != null) {
            ivCurrentLoc.visible()
            cetSearch.clearFocus()
            val im = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun registerKeyBoardChangeListener() {
        SoftKeyBoardHelper(this).setListener(this)
    }

    /**
     * The current-location icon is hidden while the keyboard is up; hideKeyboard shows it again.
     */
    override fun keyBoardShow(height: Int) {
        ivCurrentLoc.gone()
    }

    override fun keyBoardHide(height: Int) {
        cetSearch.clearFocus()
        hideKeyboard(cetSearch.windowToken)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Location updates are stopped before the map itself is destroyed.
        mapView.stopLocationUpdater()
        mapView.onDestroy()
    }

    companion object {
        const val TAG = "MapSearchActivity"

        /**
         * These are the keys of the map that confirm hands back through WVCallbackManager.
         */
        const val KEY_LAT = "latitude"
        const val KEY_LON = "longitude"
        const val KEY_FEATURE_NAME = "name"
        const val KEY_ADDRESS = "address"

        /**
         * Starts the activity with a plain intent carrying no extras; back and confirm still write
         * their result to it.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MapSearchActivity::class.java))
        }
    }
}
