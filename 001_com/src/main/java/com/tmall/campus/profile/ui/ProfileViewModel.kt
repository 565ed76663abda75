/*
 * Caches the profile page's framework data as JSON in key-value storage and publishes either the
 * cached or the fresh copy through one LiveData. refreshProfileFragment checks for a cache, calls
 * onRefreshStart only when none exists, starts a silent user info update, then fetches from
 * ProfileRepository. A successful response with data overwrites the cache before it is posted.
 * loadProfilePageFrameworkInfoCache can post the cached copy first, and posts null when the cache
 * is empty or fails to parse.
 */
package com.tmall.campus.profile.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.profile.api.ProfileRepository
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileViewModel: ViewModel() {
    companion object {
        const val TAG = "ProfileViewModel"
        const val KEY_USER_PAGE_INFO = "user_page_info_v2"
    }

    val profileFrameworkInfo =
        MutableLiveData<BaseResponse<ProfileFrameworkV2Info>?>()

    var onRefreshStart: (() -> Unit)? = null

    suspend fun hasCache() = withContext(Dispatchers.IO) {
        KVPreferences.get(KEY_USER_PAGE_INFO, "").length > 0
    }

    suspend fun loadProfilePageFrameworkInfoCache() = withContext(Dispatchers.IO) {
        val cacheInfo = KVPreferences.get(KEY_USER_PAGE_INFO, "")
        if (cacheInfo.isNotEmpty()) {
            try {
                val newInfo = JSON.parseObject(cacheInfo, ProfileFrameworkV2Info::class.java)
                // A cached copy equal to the current data is not posted again, so observers are
                // not notified twice with the same content.
                if(newInfo != profileFrameworkInfo.value?.data) {
                    profileFrameworkInfo.postValue(
                        BaseResponse(
                            ErrorCode.OK,
                            null,
                            newInfo
                        )
                    )
                }
            } catch (e: Exception) {
                profileFrameworkInfo.postValue(null)
            }
        } else {
            profileFrameworkInfo.postValue(null)
        }
    }

    fun loadUserInfo() {
        UserCenter.updateUserInfoSilence()
    }

    suspend fun refreshProfileFragment() {
        val hasCache = hasCache()
        if(!hasCache) {
            // Invoked on the caller's thread before any I/O, and only on a first load without
            // cached data.
            onRefreshStart?.invoke()
        }
        loadUserInfo()
        refreshProfilePageInfo()
    }

    suspend fun refreshProfilePageInfo() {
        val response = ProfileRepository.getProfileFrameworkV2(
            SchoolUtils.getCampusId()?.toLongOrNull()
        )
        // A null or failed response is posted as it is, so observers may receive null. A
        // successful response with null data posts nothing and keeps the old cache.
        if (response?.isSuccessful() == true ) {
            response.data?.let {
                KVPreferences.put(KEY_USER_PAGE_INFO, JSON.toJSONString(it))
                profileFrameworkInfo.postValue(response)
            }
        } else {
            profileFrameworkInfo.postValue(response)
        }
    }
}
