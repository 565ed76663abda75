/*
 * Holds the blocked-user list and the outcome of block or unblock requests as LiveData, and keeps
 * a JSON copy of the list in KVPreferences as a cache. getBlackUserInfo fetches a page, writes a
 * successful non-null result to the cache and posts it. If the request fails, it falls back to
 * loadBlackUserInfo, which parses the cache on the IO dispatcher and posts the data or null.
 * removeBlackUser posts the blockType only when the server's result string is exactly "true";
 * otherwise it shows a toast. Every update uses postValue, so the methods can run on any thread.
 */
package com.tmall.campus.profile.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.profile.R
import com.tmall.campus.profile.api.ProfileRepository
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.biz.BlackUserRemoveStatus
import com.tmall.campus.user.biz.BlackUserResourceData
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BlackUserViewModel : ViewModel() {

    companion object {
        const val TAG = "BlackUserViewModel"
        /**
         * An empty string stored under this key means there is no cache.
         */
        const val KEY_BLACK_USER_PREFERENCE = "black_user_preference"
    }

    /**
     * Null means there is no usable cached data.
     */
    val blackUserInfo = MutableLiveData<BaseResponse<BlackUserResourceData>?>()
    /**
     * Carries the blockType, such as "BLOCK" or "UNBLOCK", of the last request that succeeded.
     */
    val blackUserStatus = MutableLiveData<String>()

    /**
     * Checks only that the string is non-empty, not that it parses.
     */
    suspend fun hasCache(): Boolean {
        return withContext(Dispatchers.IO) {
            val blackUserDataJson = KVPreferences.get(KEY_BLACK_USER_PREFERENCE, "")
            blackUserDataJson.isNotEmpty()
        }
    }

    suspend fun loadBlackUserInfo() {
        withContext(Dispatchers.IO) {
            val blackUserDataJson = KVPreferences.get(KEY_BLACK_USER_PREFERENCE, "")
            if (blackUserDataJson.isNotEmpty()) {
                try {
                    val blackUserData = JSON.parseObject(blackUserDataJson, BlackUserResourceData::class.java)
                    // Compares with equals and skips the post when the cached list matches what
                    // observers already have.
                    if (blackUserData != blackUserInfo.value?.data) {
                        blackUserInfo.postValue(BaseResponse(ErrorCode.OK, null, blackUserData))
                    }
                } catch (e: Exception) {
                    // Cached JSON that cannot be parsed is treated the same as having no cache.
                    blackUserInfo.postValue(null)
                }
            } else {
                blackUserInfo.postValue(null)
            }
        }
    }

    suspend fun removeBlackUser(blockHavanaId: String, blockType: String) {
        val result = ProfileRepository.removeBlackUser(blockHavanaId, blockType)
        if (result?.isSuccessful() == true) {
            // toBooleanStrictOrNull accepts only "true" or "false", so "TRUE" or "1" becomes null
            // and goes to the error branch.
            if (result.data?.result?.toBooleanStrictOrNull() == true) {
                blackUserStatus.postValue(blockType)
            } else {
                val errorMsg = when(blockType) {
                    "BLOCK" -> Resource.getString(R.string.block_error)
                    "UNBLOCK" -> Resource.getString(R.string.unblock_error)
                    else -> null
                }
                // Any other blockType shows no toast.
                errorMsg?.let {
                    ToastUtils.showToast(it)
                }
            }
        } else {
            // A null result shows nothing.
            result?.message?.let { msgInfo ->
                ToastUtils.showToast(msgInfo)
            }
        }
    }

    suspend fun getBlackUserInfo(pageNum: Int, pageSize: Int) {
        try {
            val result = ProfileRepository.getBlackUserList(pageNum, pageSize)
            if (result?.isSuccessful() == true) {
                // A successful response with null data leaves both the cache and the LiveData
                // unchanged.
                if (result.data != null) {
                    // Each page fetched overwrites the same key, so the cache holds only the last
                    // fetched page.
                    KVPreferences.put(KEY_BLACK_USER_PREFERENCE, JSON.toJSONString(result.data))
                    blackUserInfo.postValue(result)
                }
            } else {
                // Fall back to the cached list when the request fails
                loadBlackUserInfo()
            }
        } catch (e: Exception) {
            // An exception from the request is only printed and does not fall back to the cache.
            e.printStackTrace()
        }
    }
}
