/*
 * Turns two AMap search callbacks into suspend functions: getInputTips returns keyword suggestions
 * for one city, and search returns the first page of POI results. Each call builds its own query
 * and service object, registers a one-time listener, starts the async request and resumes the
 * coroutine from the callback. Failure codes come back as null rather than as exceptions.
 */
package com.tmall.campus.map.wrapper.impl

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.wrapper.MapWrapper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class POISearch(map: AMap) : MapWrapper(map) {
    companion object {
        const val TAG = "POISearch"
    }

    suspend fun getInputTips(context: Context, keyword: String, city: String) =
        suspendCoroutine<List<Tip>?> { cont ->
            val inputTipsQuery = InputtipsQuery(keyword, city)
            // Restricts tips to the given city instead of only preferring it.
            inputTipsQuery.cityLimit = true

            val inputTips = Inputtips(context, inputTipsQuery)
            inputTips.setInputtipsListener(object : Inputtips.InputtipsListener {
                override fun onGetInputtips(tips: MutableList<Tip>?, code: Int) {
                    // Any non-success code yields null, so null means failure, not an empty list.
                    if (code == AMapException.CODE_AMAP_SUCCESS) {
                        cont.resume(tips)
                    } else {
                        cont.resume(null)
                    }
                }
            })

            inputTips.requestInputtipsAsyn()
        }

    /**
     * Exceptions thrown while building the search escape to the caller; failure codes from the
     * callback become null instead.
     */
    @Throws(AMapException::class)
    suspend fun search(context: Context, keyWord: String, city: String) =
        suspendCoroutine<List<PoiItem>?> { cont ->
            val query = PoiSearch.Query(keyWord, "", city)

            // Fetches page 0 only, at most 10 items; no further pages are requested.
            query.pageSize = 10
            query.pageNum = 0

            val search = PoiSearch(context, query)
            search.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                // The single-item callback is only logged and never resumes the coroutine.
                override fun onPoiItemSearched(item: PoiItem?, retCode: Int) {
                    Logger.d(TAG, "onPoiItemSearched")
                }

                override fun onPoiSearched(result: PoiResult?, retCode: Int) {
                    if (retCode != AMapException.CODE_AMAP_SUCCESS) {
                        Logger.error("CampusMap", "1001", retCode.toString())
                        cont.resume(null)
                        return
                    }

                    // Also covers a null result: result?.query is then null, which never equals
                    // query, so the call resumes with null.
                    if (query != result?.query) {
                        Logger.error("CampusMap", "1001", "query not match!")
                        cont.resume(null)
                        return
                    }

                    val poiItems = result.pois

                    cont.resume(poiItems)
                }
            })

            search.searchPOIAsyn()
        }
}
