/*
 * Supplies the member code, preferring an unexpired copy cached in KVPreferences for the same user
 * and otherwise fetching it from the server and caching the result. currMemberCode and the
 * memberInfo LiveData are always updated together: both get the new info on success, and both are
 * cleared on a null response or any exception. refresh switches to the IO dispatcher because the
 * network call blocks.
 */
package com.tmall.campus.members.code

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.logger.Logger
import com.tmall.campus.members.MemberApiService
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MemberCodeProvider {

    const val TAG = "MemberCodeProvider"

    private const val KEY_MEMBER_INFO = "member_info"
    private const val KEY_MEMBER_INFO_USER = "member_info_user"
    private const val KEY_MEMBER_LAST_REFRESH_TIME = "member_info_refresh_time"
    private const val CHANNEL = "android_app"

    /**
     * Written on an IO thread by refresh and read through getCurrent from any thread, hence the
     * volatile marker.
     */
    @Volatile
    private var currMemberCode: String? = null

    val memberInfo = MutableLiveData<MemberInfo>()

    fun getCurrent() = currMemberCode

    /**
     * Returns 0 when no successful network refresh has been stored yet.
     */
    fun getLastRefreshTime() : Long = KVPreferences.get(KEY_MEMBER_LAST_REFRESH_TIME, 0L)

    suspend fun refresh(isLoadCache: Boolean = true): MemberInfo? = withContext(Dispatchers.IO) {
        try {
            Logger.d(TAG, "start refresh member code, isLoadCache: $isLoadCache")
            if (isLoadCache) {
                val cacheUid = KVPreferences.get(KEY_MEMBER_INFO_USER, "")
                // Cached info belonging to a different user is dropped; an empty stored UID skips
                // this check.
                if (cacheUid.isNotEmpty() && cacheUid != UserCenter.getUID()) {
                    Log.d(TAG, "member info cache is invalid!")
                    KVPreferences.remove(KEY_MEMBER_INFO)
                    KVPreferences.remove(KEY_MEMBER_INFO_USER)
                }

                //优先使用缓存的二维码
                val cacheInfo = KVPreferences.get(KEY_MEMBER_INFO, "")
                if (cacheInfo.isNotEmpty()) {
                    val memberInfo = JSON.parseObject(cacheInfo, MemberInfo::class.java)
                    if (memberInfo != null && !memberInfo.isExpire()) {
                        currMemberCode = memberInfo.memberCode
                        // The qualifier is needed because the local val memberInfo shadows the
                        // LiveData property.
                        this@MemberCodeProvider.memberInfo.postValue(memberInfo)
                        Logger.d(TAG, "use local member code cache")
                        return@withContext memberInfo
                    }
                }
            }

            // execute() runs the request synchronously on this IO thread; a null service result or
            // null body both become null here.
            val result = APICenter.get()
                .create(MemberApiService::class.java)
                .getMemberCode(CHANNEL)?.execute()?.body()

            Logger.d(TAG, "get server member code result: $result")

            if (result == null) {
                currMemberCode = null
                memberInfo.postValue(null)
                Logger.d(TAG, "load member code error, server return null!")
                return@withContext null
            }
            // The info is stamped with local time before caching, so the cached copy carries when
            // it was fetched.
            result.generateTime = System.currentTimeMillis()
            currMemberCode = result.memberCode
            memberInfo.postValue(result)
            KVPreferences.put(KEY_MEMBER_INFO, JSON.toJSONString(result))
            // The UID is saved with the info so that the next cached read can check which user
            // owns it.
            KVPreferences.put(KEY_MEMBER_INFO_USER, UserCenter.getUID())
            KVPreferences.put(KEY_MEMBER_LAST_REFRESH_TIME, System.currentTimeMillis())
            return@withContext result
        } catch (e: Exception) {
            currMemberCode = null
            memberInfo.postValue(null)
            Logger.d(TAG, "load member code error: ${e.message}")
            return@withContext null
        }
    }
}
