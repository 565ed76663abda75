/*
 * Backs the home screen. It builds a request for the home page framework, maps the reply into list
 * items, caches the raw reply in key-value storage and publishes the result through LiveData. A
 * caller can check for and load the cache first, then call refreshMainPageInfo, which fires
 * onSilentRefreshStart only when nothing is cached before it fetches. Quick links and the campus
 * validity check each publish to their own LiveData. Every result goes out through postValue, so
 * observers see it on the main thread after the call returns, not at once.
 */
package com.tmall.campus.home

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.api.CampusDBRepository
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.home.api.MainRepository
import com.tmall.campus.home.main.bean.HomeListItem
import com.tmall.campus.home.main.bean.MainPageInfo
import com.tmall.campus.home.main.bean.QuickLinkDetail
import com.tmall.campus.home.main.mapper.HomeListItemMapper
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MainViewModel : ViewModel() {
    private val homeListItemMapper = HomeListItemMapper()
    /**
     * Carries null when the cache is empty or unreadable, OK with items on success, EMPTY_DATA
     * when mapping yields nothing, or the server code and message on failure.
     */
    val mainFrameworkInfo: MutableLiveData<BaseResponse<List<HomeListItem>>> = MutableLiveData()
    val quickLinkDetail = MutableLiveData<BaseResponse<QuickLinkDetail>>()
    /**
     * Called by refreshMainPageInfo only when no cached page exists, and before the network
     * request starts.
     */
    var onSilentRefreshStart: (() -> Unit)? = null
    /**
     * Posted true when the campus lookup finds no record, false when it finds one.
     */
    val showInvalidCampusDialog = MutableLiveData<Boolean>()



    fun getPageId(): String {
        // The review page wins when the latest reported version equals the installed version name.
        // Otherwise env 0 picks the online page and any other env value picks the pre-release
        // page.
        return if (VersionManager.latestVersionInfo.value == AppInfo.appVersionName) {
            Logger.d(TAG, "hit preview env, use page id: $REVIEW_PAGE_ID")
            REVIEW_PAGE_ID
        } else {
            Logger.d(TAG, "not preview env, use env page id")
            if (AppInfo.env == 0) ONLINE_PAGE_ID else PRE_PAGE_ID
        }
    }

    /** 是否有缓存数据 */
    suspend fun hasCache(): Boolean {
        return withContext(Dispatchers.IO) {
            KVPreferences.get(KEY_MAIN_PAGE_INFO, "").isNotEmpty()
        }
    }

    /** 加载缓存数据，使用 postValue 分发 */
    suspend fun loadMainPageCache() {
        withContext(Dispatchers.IO) {
            val cache = KVPreferences.get(KEY_MAIN_PAGE_INFO, "")
            if (cache.isNotEmpty()) {
                try {
                    val currentCache = JSON.parseObject(
                        cache,
                        MainPageInfo::class.java
                    )
                    val res = homeListItemMapper.transform(currentCache)
                    // Posting is skipped when the mapped cache equals the items already held, so
                    // observers are not redrawn with the same list.
                    if (res != mainFrameworkInfo.value?.data) {
                        mainFrameworkInfo.postValue(BaseResponse(ErrorCode.OK, null, res))
                    }
                } catch (e: Exception) {
                    // A parse or mapping error is treated the same as having no cache.
                    mainFrameworkInfo.postValue(null)
                }
            } else {
                mainFrameworkInfo.postValue(null)
            }
        }
    }

    /** 刷新首页数据 */
    suspend fun refreshMainPageInfo(campusId: String?) {
        val pageId = getPageId()
        // 没缓存时，回调静默刷新开始
        if (!hasCache()) {
            onSilentRefreshStart?.invoke()
        }
        loadMainPageInfo(pageId, campusId)
    }



    private suspend fun loadMainPageInfo(pageId: String, campusId: String?) {
        Log.d(TAG, "loadMainPageInfo: ")
        val response = MainRepository.getMainPageFramework(
            pageId,
            isPreview = PreviewUtils.isMainPreviewInDebug(),
            draft = PreviewUtils.isMainDraftInDebug(),
            extParam = combineExtParam(campusId))
        Log.d(TAG, "loadMainPageInfo: $response")
        // A null response also lands in the else branch, which posts a BaseResponse with a null
        // code and a null message.
        if (response != null && response.isSuccessful) {
            // A successful reply whose data is null posts nothing, so observers keep their
            // previous value.
            if (response.data != null) {
                response.data?.run {
                    val mainFrameworkInfo = homeListItemMapper.transform(this)
                    // The raw reply is cached only when it maps to at least one item, so an empty
                    // page never overwrites a usable cache.
                    if (!mainFrameworkInfo.isNullOrEmpty()) {
                        KVPreferences.put(KEY_MAIN_PAGE_INFO, JSON.toJSONString(response.data))
                        this@MainViewModel.mainFrameworkInfo.postValue(
                            BaseResponse(ErrorCode.OK, response.message, mainFrameworkInfo)
                        )
                    } else {
                        this@MainViewModel.mainFrameworkInfo.postValue(
                            BaseResponse(ErrorCode.EMPTY_DATA, null, null)
                        )
                    }
                }
            }
        } else {
            this@MainViewModel.mainFrameworkInfo.postValue(
                BaseResponse(response?.code, response?.message, null)
            )
        }
    }

    /**
     * Builds extParam as a JSON string. campusId "12" with no signed-in user yields an object
     * holding campusId "12", platform "android" and clientVersion, but no campusUserId key.
     */
    private fun combineExtParam(campusId: String?): String {
        val json = JSONObject()
        campusId?.run {
            json.put(KEY_CAMPUS_ID, this)
        }
        val campusUserId = UserCenter.getUIDSync()
        if (!campusUserId.isNullOrEmpty()) {
            json.put(KEY_CAMPUS_USERID, campusUserId)
        }

        json.put(KEY_PLATFORM, PARAM_PLATFORM)
        json.put(KEY_VERSION, AppInfo.appVersionName)
        return json.toString()
    }

    suspend fun getCampusInfoCache(): CampusInfo? {
        return withContext(Dispatchers.IO) {
            // A missing entry passes an empty string to the parser.
            SchoolUtils.parseCampusInfo(KVPreferences.get(KEY_CAMPUS, ""))
        }
    }


    suspend fun loadQuickLinkDetail() {
        val response = MainRepository.getQuickLinkDetail()
        if (response != null && response.isSuccessful) {
            if (response.data != null) {
                quickLinkDetail.postValue(response)
            } else {
                this.quickLinkDetail.postValue(
                    BaseResponse(ErrorCode.EMPTY_DATA, null, null)
                )
            }
        } else {
            // On failure the response is forwarded as it is, and it may be null.
            this@MainViewModel.quickLinkDetail.postValue(response)
        }
    }

    /**
     * 检查当前校区校验是否有效
     */
    suspend fun checkCurCampusValid(campusInfo: CampusInfo) {
        withContext(Dispatchers.IO) {
            // 延迟 1 秒后查询校区
            delay(1000)
            // The lookup answers through a callback, and postValue lets that callback publish from
            // whichever thread it runs on.
            CampusDBRepository.queryCampusById(campusInfo.id) {
                showInvalidCampusDialog.postValue(it == null)
            }
        }

    }

    companion object {

        //上线页面
        const val ONLINE_PAGE_ID = "892011"

        //预发环境页面
        const val PRE_PAGE_ID = "885003"

        //预览环境页面
        const val REVIEW_PAGE_ID = "903001"

        private const val PARAM_PLATFORM = "android"
        private const val KEY_CAMPUS = "campus"
        private const val KEY_CAMPUS_ID = "campusId"
        private const val KEY_CAMPUS_USERID = "campusUserId"
        private const val KEY_PLATFORM = "platform"
        private const val KEY_VERSION = "clientVersion"
        /**
         * Storage key shared by hasCache, loadMainPageCache and loadMainPageInfo.
         */
        private const val KEY_MAIN_PAGE_INFO = "main_page"
        private const val TAG = "MainViewModel"

        private const val SP_DEBUG_TOOLS = "debug_tools"

    }

}
