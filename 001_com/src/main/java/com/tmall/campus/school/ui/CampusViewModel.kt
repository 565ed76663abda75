/*
 * Finds the user's location and turns stored campus records into a nearest campus, a nearby list
 * and keyword search results, all published through LiveData. requestMyCampusByLocate posts a
 * coordinate to myLocation. getNearbyCampusList takes a coordinate and reads every valid campus
 * from the repository. It keeps those within nearbyRadius through calculateDistance, sorts them by
 * distance and drops hidden ids, then splits the result into nearestCampus and nearbyCampusList.
 * The radii and the hidden-id list are read from config once, when the instance is built. Every
 * result goes out through postValue, so these suspend functions may run on any thread.
 */
package com.tmall.campus.school.ui

import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.baseschool.api.CampusDBRepository
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.baseschool.db.entity.CampusEntity
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.map.service.ILocationService
import com.tmall.campus.school.toCampusInfo
import com.tmall.campus.school.toCampusInfoList
import com.tmall.campus.utils.AppInfo

class CampusViewModel : ViewModel() {

    companion object {
        const val DEFAULT_LATITUDE = 39.909187
        const val DEFAULT_LONGITUDE = 116.397451

        const val NEARBY_RADIUS_CONFIG = "nearby_search_radius"
        const val CURRENT_RADIUS_CONFIG = "current_search_radius"
        const val DEFAULT_CURRENT_RADIUS = 5000
        const val DEFAULT_SURROUND_RADIUS = 20000

        /**
         * Scoped to the activity, so each caller in the same activity gets one shared instance and
         * the same LiveData.
         */
        fun get(activity: AppCompatActivity): CampusViewModel {
            return ViewModelProvider(activity)[CampusViewModel::class.java]
        }
    }

    /**
     * Holds the located coordinate, or the default coordinate when the location service reports
     * null.
     */
    val myLocation = MutableLiveData<LatLon>()
    val nearestCampus = MutableLiveData<CampusInfo?>()
    val nearbyCampusList = MutableLiveData<List<CampusInfo>?>()
    val searchCampusList = MutableLiveData<List<CampusInfo>?>()

    /**
     * Campus ids hidden from nearby and search results; it stays empty if parsing the config
     * throws.
     */
    private var filteredOutList = listOf<String>()

    /**
     * Resolved once, on first use; if it is null, locating posts nothing and every computed
     * distance is null.
     */
    private val locationService: ILocationService? by lazy {
        DRouter.build(ILocationService::class.java).getService()
    }

    /**
     * Read when the view model is built and used as the default radii of getNearbyCampusList, so
     * later config changes do not reach this instance.
     */
    private val mCurrentRadius =
        ConfigUtils.readIntConfig(CURRENT_RADIUS_CONFIG, DEFAULT_CURRENT_RADIUS)
    private val mNearbyRadius =
        ConfigUtils.readIntConfig(NEARBY_RADIUS_CONFIG, DEFAULT_SURROUND_RADIUS)

    init {
        val content = ConfigUtils.readStringConfig("filtered_out_campus_list", "")
        try {
            val result: List<String> = JSON.parseArray(content, String::class.java)
            filteredOutList = result
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun requestMyCampusByLocate(context: Context) {
        // The callback uses postValue, so observers receive the coordinate on the main thread
        // whichever thread the service calls back on.
        locationService?.getMyLocationByThirdParty(context) {
            if (it == null) {
                myLocation.postValue(LatLon(DEFAULT_LATITUDE, DEFAULT_LONGITUDE))
            } else {
                myLocation.postValue(it)
            }
        }
    }

    suspend fun getNearbyCampusList(
        lat: Double, lon: Double, currentRadius: Int = mCurrentRadius,
        nearbyRadius: Int = mNearbyRadius
    ) {
        val resultList = mutableListOf<CampusInfo>()
        try {
            val setUpListApiResult = CampusDBRepository.queryAllValidCampus()
            Log.d("CampusViewModel", "getNearbyCampusList: ${setUpListApiResult?.size}")
            // An empty repository result clears only the nearby list and leaves nearestCampus at
            // its previous value.
            if (setUpListApiResult.isNullOrEmpty()) {
                nearbyCampusList.postValue(null)
                return
            }
            for (item in setUpListApiResult) {
                val entityLat = item.latitude
                val entityLon = item.longitude
                if (entityLat.isNullOrEmpty() || entityLon.isNullOrEmpty()) {
                    continue
                }
                // Returns null for campuses beyond nearbyRadius or when the distance calculation
                // throws.
                val campusSchoolInfo = calculateDistance(lat, lon, entityLat, entityLon, nearbyRadius, item)
                if (campusSchoolInfo != null) {
                    resultList.add(campusSchoolInfo)
                }
            }
            Logger.d("CampusViewModel", "getNearbyCampusList: resultList:${resultList.size}")
            // sortBy orders ascending, and any null distance sorts first.
            if (resultList.size > 1) {
                resultList.sortBy { it.distance }
            }
            // Filtering after sorting keeps the ascending order, so data[0] is the closest
            // remaining campus.
            val data = filterNotTmallCampusSchool(resultList)
            if (data.isEmpty()) {
                nearbyCampusList.postValue(null)
                nearestCampus.postValue(null)
            } else if (data.size == 1) {
                //只有1个学校：在当前半径内则作为最近学校，否则放入附近列表
                if ((data[0].distance?.toInt() ?: nearbyRadius) <= currentRadius) {
                    nearbyCampusList.postValue(null)
                    nearestCampus.postValue(data[0])
                } else {
                    nearbyCampusList.postValue(data)
                    nearestCampus.postValue(null)
                }
            } else {
                // 多个学校则显示距离最近的
                if ((data[0].distance?.toInt() ?: nearbyRadius) <= currentRadius) {
                    // The nearest campus is left out of the list so it is not shown twice.
                    nearbyCampusList.postValue(data.subList(1, data.size))
                    nearestCampus.postValue(data[0])
                } else {
                    nearbyCampusList.postValue(data)
                    nearestCampus.postValue(null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            nearbyCampusList.postValue(null)
            nearestCampus.postValue(null)
        }
    }

    private fun calculateDistance(
        lat: Double,
        lon: Double,
        entityLat: String,
        entityLon: String,
        nearbyRadius: Int,
        item: CampusEntity
    ): CampusInfo? {
        try {
            // Coordinates that do not parse are replaced by 0.0, not skipped.
            val distance =
                locationService?.calculateDistance(
                    LatLon(lat, lon),
                    LatLon(entityLat.toDoubleOrNull() ?: 0.0, entityLon.toDoubleOrNull() ?: 0.0)
                )
            //大于配置的nearbyRadius 半径的学校 过滤掉
            if ((distance?.toInt() ?: 0) <= nearbyRadius) {
                return item.toCampusInfo().apply {
                    this.distance = distance
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return null
    }

    private fun filterNotTmallCampusSchool(campusList: List<CampusInfo>): List<CampusInfo> {
        // When the online dev flag is on, hidden campuses are returned too.
        return if (AppInfo.getOnlineDevEnable()) campusList else {
            val newCampusList = mutableListOf<CampusInfo>()
            campusList.forEach {
                if (!filteredOutList.contains(it.id)) {
                    newCampusList.add(it)
                }
            }
            newCampusList
        }
    }

    suspend fun queryCampusByKeyword(keyWord: String) {
        try {
            // Wraps the keyword in %, the SQL LIKE wildcard, so names containing it anywhere can
            // match.
            val queryKeyword = "%${keyWord}%"
            val result = CampusDBRepository.queryCampusByKeyword(queryKeyword)
            val data = result?.toCampusInfoList()
            // A null repository result posts null, while an exception leaves the previous search
            // list in place.
            searchCampusList.postValue(data?.let { filterNotTmallCampusSchool(it) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
