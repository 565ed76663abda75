package com.tmall.campus.map.service

import android.content.Context
import com.amap.api.services.core.AMapException
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.route.bean.LocationInfo

/**
 * 定位与 poi 查询服务接口
 */
interface ILocationService {
    /**
     * 获取我的位置
     */
    suspend fun getMyLocation(context: Context, timeout: Long = 2000): LatLon?

    /**
     * 通过第三方获取我的实时位置
     */
    suspend fun getMyLocationByThirdParty(context: Context, listener: ((latLon: LatLon?) -> Unit)?)

    /**
     * 定义获取我附近的poi
     */
    @Throws(AMapException::class)
    suspend fun searchPoiNearby(
        context: Context,
        lat: Double,
        lon: Double,
        keyWord: String,
        poiCode: String,
        city: String = "",
        size: Int = 20,
        radius: Int = 7000
    ): List<LocationInfo>?

    /**
     * 根据关键字查询获取全国的poi
     * @param size 返回数量
     * @param radius 搜索半径
     */
    @Throws(AMapException::class)
    suspend fun searchPoiNationwide(
        context: Context,
        keyWord: String,
        poiCode: String,
        size: Int = 20,
        radius: Int = 7000
    ): List<LocationInfo>?

    /**
     * 根据关键字查询获取城市的poi
     * @param size 返回数量
     * @param radius 搜索半径
     */
    suspend fun searchPoiByKeyword(
        context: Context,
        keyWord: String,
        poiCode: String,
        city: String = "",
        size: Int = 20,
        radius: Int = 7000
    )

    /**
     * 计算两个点的距离
     *
     * @param latLon1 第一个点
     * @param latLon2 第二个点
     * @return 相隔距离
     */
    fun calculateDistance(latLon1: LatLon, latLon2: LatLon): Float

}
