/*
 * Provides device location, POI search, distance and reverse geocoding behind ILocationService.
 * The POI searches wrap AMap's callback-based PoiSearch in suspendCoroutine, which resumes once
 * with a list built by LocationMapper around an origin point, or with null on failure.
 * getMyLocation starts from the last-known GPS and network fixes, then collects live updates until
 * its timeout ends, using isBetterLocation to choose among them. The winning fix is converted by
 * convertLocation. searchPoiNationwide calls getMyLocation first, so its search starts only after
 * that wait.
 */
package com.tmall.campus.map

import android.content.Context
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.didi.drouter.annotation.Service
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.map.service.ILocationService
import com.tmall.campus.map.util.MapLocationClient
import com.tmall.campus.route.bean.LocationInfo
import com.tmall.campus.utils.AppInfo

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Registers this class with DRouter as the implementation returned for ILocationService lookups.
 */
@Service(function = [ILocationService::class])
class LocationService : ILocationService {

    /**
     * The search is bounded to radius around (lat, lon), and the same point is handed to
     * LocationMapper as the origin for the mapped results.
     */
    override suspend fun searchPoiNearby(
        context: Context,
        lat: Double,
        lon: Double,
        keyWord: String,
        poiCode: String,
        city: String,
        size: Int,
        radius: Int
    ): List<LocationInfo>? =
        suspendCoroutine {
            val query = PoiSearch.Query(keyWord, poiCode, city)
            query.pageSize = size
            // Only page 0 is requested, and no further pages are fetched, so at most size items
            // come back.
            query.pageNum = 0
            val poiSearch = PoiSearch(context, query)
            poiSearch.bound =
                PoiSearch.SearchBound(LatLonPoint(lat, lon), radius)
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                
                // Only onPoiSearched is used by this search; single-item callbacks are ignored.
                override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                
                }
                
                override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                    // Failures resume with null rather than throwing, so callers must treat null
                    // as an error or as no data.
                    if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                        it.resume(null)
                        return
                    }
                    // A result whose query differs from the one sent is discarded, so a callback
                    // for another request cannot complete this one.
                    if (result == null || query != result.query) {
                        it.resume(null)
                        return
                    }
                    it.resume(
                        LocationMapper(
                            LatLng(
                                lat, lon
                            )
                        ).transform(result.pois)
                    )
                }
            })
            // The coroutine stays suspended until onPoiSearched resumes it, and a continuation may
            // be resumed only once; a second resume throws IllegalStateException.
            poiSearch.searchPOIAsyn()
        }
    
    /**
     * No city is given. The bound around the device is applied only when a location was found;
     * otherwise the query runs without a bound.
     */
    override suspend fun searchPoiNationwide(
        context: Context,
        keyWord: String,
        poiCode: String,
        size: Int,
        radius: Int
    ): List<LocationInfo>? {
        // This suspends for the whole getMyLocation timeout, or returns at once with null on a
        // SecurityException.
        val location = getMyLocation(context = context)
        return suspendCoroutine {
            val query = PoiSearch.Query(keyWord, poiCode, "")
            query.pageSize = size
            query.pageNum = 0
            val poiSearch = PoiSearch(context, query)
            if (location != null) {
                poiSearch.bound = PoiSearch.SearchBound(
                    LatLonPoint(
                        location.latitude,
                        location.longitude
                    ), radius
                )
            }
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                
                override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                
                }
                
                override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                    if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                        it.resume(null)
                        return
                    }
                    if (result == null || query != result.query) {
                        it.resume(null)
                        return
                    }
                    // When no location is known there is no origin for distances, so the search
                    // ends with null.
                    if (location != null) {
                        it.resume(
                            LocationMapper(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                )
                            ).transform(result.pois)
                        )
                    } else {
                        it.resume(null)
                    }
                }
            })
            poiSearch.searchPOIAsyn()
        }
    }
    
    /**
     * Seeds bestLocation from last-known fixes, listens for live fixes for timeout milliseconds,
     * then unregisters the listeners and converts the best fix. It returns null when location
     * permission is refused or when no fix was ever accepted.
     */
    override suspend fun getMyLocation(context: Context, timeout: Long): LatLon? {
        // The system service comes from the application context; the passed context is used only
        // by convertLocation.
        val locationManager =
            AppInfo.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var bestLocation: Location? = null
        // This flag is set whenever a non-null fix is accepted, and it gates the final conversion.
        var alreadySendResult = false
        try {
            // The best provider is only logged; the provider checks below do not use it.
            Log.d(TAG, "getMyLocation: ${locationManager.getBestProvider(Criteria(), true)}")
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                // While bestLocation is still null, any non-null GPS fix is accepted.
                if (isBetterLocation(location, bestLocation)) {
                    bestLocation = location
                    if (location != null) {
                        alreadySendResult = true
                    }
                }
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                Log.d(TAG, "getMyLocation: location: $location bestlOCATION: $bestLocation")
                // The network fix replaces the GPS one only if isBetterLocation prefers it, for
                // example when it is more than two minutes newer.
                if (isBetterLocation(location, bestLocation)) {
                    bestLocation = location
                    if (location != null) {
                        alreadySendResult = true
                    }
                }
                Log.d(TAG, "getMyLocation: $location $bestLocation")
            }
            var gpsListener: LocationListener? = null
            var networkListener: LocationListener? = null
            var result: LatLon? = null
            // The GPS listener is one-shot. On its first fix it unregisters itself, converts the
            // best fix so far and stops the network listener, because a result is then available.
            gpsListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    if (isBetterLocation(location, bestLocation)) {
                        bestLocation = location
                    }
                    Log.d(TAG, "on gps LocationChanged: $location $bestLocation")
                    locationManager.removeUpdates(this)
                    // Clearing the reference keeps the finally block from removing this listener a
                    // second time.
                    gpsListener = null
                    bestLocation?.also { location ->
                        result = convertLocation(context, LatLng(location.latitude, location.longitude))
                        alreadySendResult = true
                        networkListener?.let { locationManager.removeUpdates(it) }
                    }
                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
                
                }

                override fun onProviderEnabled(provider: String) {
                
                }

                override fun onProviderDisabled(provider: String) {
                
                }
            }
            
            // The network listener is also one-shot, but it leaves the GPS listener running, since
            // a later GPS fix may still win.
            networkListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    if (isBetterLocation(location, bestLocation)) {
                        bestLocation = location
                        alreadySendResult = true
                    }
                    locationManager.removeUpdates(this)
                    networkListener = null
                    Log.d(TAG, "on network LocationChanged: $location $bestLocation")
                }
    
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                
                }
    
                override fun onProviderEnabled(provider: String) {
                
                }
    
                override fun onProviderDisabled(provider: String) {
                
                }
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d(TAG, "getMyLocation: gps provided")
                gpsListener?.let {
                    // Updates are requested at most every 1000 ms and 10 m. Callbacks are
                    // delivered on the main looper whatever thread this coroutine runs on.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000, 10f, it, Looper.getMainLooper()
                    )
                }
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log.d(TAG, "getMyLocation: network provided")
                networkListener?.let {
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 1000, 10f, it, Looper.getMainLooper()
                    )
                }
            }

            // Give the listeners time to deliver fresher fixes before answering
            try {
                // delay is cancellable. The finally block unregisters any listener still held even
                // when the coroutine is cancelled.
                delay(timeout)
            } finally {
                gpsListener?.let { locationManager.removeUpdates(it) }
                networkListener?.let { locationManager.removeUpdates(it) }
            }
            // Converting here overwrites any result set by the GPS listener, so the returned value
            // reflects the last bestLocation.
            if (alreadySendResult) {
                bestLocation?.let { location ->
                    result = convertLocation(context, LatLng(location.latitude, location.longitude))
                }
                Log.d(TAG, "getMyLocation: result: $result")
            }
            return result
        } catch (e: SecurityException) {
            return null
        }
    }
    
    override suspend fun getMyLocationByThirdParty(
        context: Context,
        listener: ((LatLon?) -> Unit)?
    ) {
        // The client is created and started inside the IO dispatcher context.
        withContext(Dispatchers.IO) {
            val locationClient = MapLocationClient(context = context)
            // The listener receives a new LatLon copy, or null when the client reports nothing.
            // The client is destroyed after that callback.
            locationClient.startLocation { latLon ->
                latLon?.also {
                    listener?.invoke(LatLon(latLon.latitude, latLon.longitude))
                } ?: listener?.invoke(null)
              
                locationClient.destroy()
            }
        }
    }
    
    /**
     * Returns the straight-line distance in metres between the two points, as computed by
     * AMapUtils.
     */
    override fun calculateDistance(latLon1: LatLon, latLon2: LatLon): Float =
        AMapUtils.calculateLineDistance(
            LatLng(
                latLon1.latitude, latLon1.longitude
            ), LatLng(latLon2.latitude, latLon2.longitude)
        )
    
    // Weighs fix age, accuracy and provider to decide whether the new fix should replace the current one
    fun isBetterLocation(location: Location?, currentBestLocation: Location?): Boolean {
        if (location == null) return false
        if (currentBestLocation == null) {
            return true
        }
        // Example: a new fix with time 300000 against a current fix with time 100000 gives a delta
        // of 200000, which exceeds 120000, so it is accepted whatever its accuracy.
        val timeDelta = location.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > TWO_MINUTES
        val isSignificantlyOlder = timeDelta < -TWO_MINUTES
        val isNewer = timeDelta > 0
        if (isSignificantlyNewer) {
            return true
        } else if (isSignificantlyOlder) {
            return false
        }
        // Accuracy is a radius in metres, and lower is better. toInt truncates the difference, so
        // 10.4 against 10.0 gives 0, and that fix counts as neither more nor less accurate.
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200
        val isFromSameProvider = location.provider == currentBestLocation.provider
        if (isMoreAccurate) {
            return true
        } else if (isNewer && !isLessAccurate) {
            return true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true
        }
        return false
    }

    /**
     * Returns the feature name of the first address found. Geocoder.getFromLocation blocks while
     * it looks the address up, so this should run off the main thread. Any exception, or an empty
     * match list, yields null.
     */
    fun getLocationByLatLon(context: Context, lat: Double, lon: Double) : String? {
        try {
            val gcd = Geocoder(context, Locale.getDefault())
            val addresses = gcd.getFromLocation(lat, lon, 1)
            if (!addresses.isNullOrEmpty()) {
                return addresses[0].getFeatureName()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    
    override suspend fun searchPoiByKeyword(
        context: Context,
        keyWord: String,
        poiCode: String,
        city: String,
        size: Int,
        radius: Int
    ) {
    }

    /**
     * Converts WGS-84 GPS coordinates into AMap's coordinate system. convert() runs twice, once
     * for each of latitude and longitude.
     */
    fun convertLocation(context: Context, sourceLatLng: LatLng) : LatLon {
        val converter = CoordinateConverter(context)
        converter.from(CoordinateConverter.CoordType.GPS)
        converter.coord(sourceLatLng)
        return LatLon(converter.convert().latitude, converter.convert().longitude)
    }
    
    companion object {
        const val TAG = "LocationService"
        /**
         * The value is in milliseconds, the same unit as Location.time, so it can be compared
         * directly with time deltas.
         */
        const val TWO_MINUTES = 1000 * 60 * 2
    }
}
