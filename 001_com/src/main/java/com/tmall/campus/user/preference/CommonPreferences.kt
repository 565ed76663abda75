/*
 * Keeps two on/off user preferences, profile advertising and video autoplay on mobile networks, in
 * step between the server, a local store in UserDataSpace and its observable holders.
 * loadCommonPreference first posts any cached values, then starts getCommonPreference, which
 * requests the keys (built as a JSON array by getProfileKeysParam) and stores and posts each
 * returned item. updateCommonSwitchStatus sends a new value and touches local state only after the
 * server confirms it. Network calls run in GlobalScope on the IO dispatcher, and exceptions are
 * printed rather than passed to the caller.
 */
package com.tmall.campus.user.preference

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.PreferenceInfo
import com.tmall.campus.user.biz.UserApiService
import com.tmall.campus.user.biz.UserDataSpace

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CommonPreferences {
    /**
     * These are the keys requested when no single key is given, in the order set in init.
     */
    val keyList: ArrayList<String>
    const val OPEN_PROFILE_ADVERTISEMENT = "openProfileAdvertisement"
    const val VIDEO_AUTOPLAY_ON_MOBILE_NET = "vidAutoplayOnMobileNet"

    init {
        keyList = arrayListOf(OPEN_PROFILE_ADVERTISEMENT, VIDEO_AUTOPLAY_ON_MOBILE_NET)
    }

    /**
     * 获取用户偏好设置（仅登录后请求），结果写入本地缓存并通知观察者
     * @param profileKeys 要获取的key列表，JSON 字符串
     */
    fun getCommonPreference(profileKeys: String): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                // The login check runs inside the coroutine, so when logged out the returned Job
                // simply completes having done nothing.
                if (!UserCenter.isLogin()) return@launch
                APICenter.get()
                    .create(UserApiService::class.java)
                    .getProfileKeys(profileKeys)
                    ?.execute()
                    ?.body()?.run {
                        // A null or empty list leaves the stored and posted values as they were.
                        if (profileItemList.isNullOrEmpty()) { return@launch }
                        profileItemList?.forEach {
                            // The value is parsed strictly: only exactly "true" or "false" give a
                            // Boolean, so "True" or "1" produce a null preference.
                            PreferenceInfo(
                                it?.profileId,
                                it?.profileValue?.toBooleanStrictOrNull()
                            ).run {
                                // Items with any other key are ignored.
                                when (it?.profileKey) {
                                    OPEN_PROFILE_ADVERTISEMENT -> {
                                        UserDataSpace.storeAdPreferenceInfo(this)
                                        // The value is stored before it is posted, and postValue
                                        // is used because this runs off the main thread.
                                        UserDataSpace.adPreferenceInfo.postValue(this)
                                    }
                                    VIDEO_AUTOPLAY_ON_MOBILE_NET -> {
                                        UserDataSpace.storeMobilePreferenceInfo(this)
                                        UserDataSpace.mobilePreferenceInfo.postValue(this)
                                    }
                                }
                            }
                        }
                    }
            } catch (e: java.lang.Exception) {
                // Failures are only printed, so the Job still completes normally.
                e.printStackTrace()
            }
        }
    }

    /**
     * 更新用户偏好设置
     * @param profileId 偏好设置id，必传
     * @param profileKey 偏好设置key，必传，用于更新对应的本地缓存
     * @param profileValue 偏好设置值，必传
     */
    fun updateCommonSwitchStatus(profileId: String, profileKey: String, profileValue: Boolean): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                APICenter.get()
                    .create(UserApiService::class.java)
                    .updateProfileKeys(profileId, profileValue.toString())
                    ?.execute()
                    ?.body()
                    ?.run {
                        // A null or false result leaves the local cache and observers unchanged.
                        if (result != true) return@launch
                        when (profileKey) {
                            OPEN_PROFILE_ADVERTISEMENT -> {
                                // If no value has been loaded yet, a new preference is created
                                // from the updated id and value.
                                (UserDataSpace.adPreferenceInfo.value ?: PreferenceInfo(profileId, profileValue)).also {
                                    // The existing instance is changed in place, so whatever
                                    // already holds it sees the new values even before postValue.
                                    it.profileId = profileId
                                    it.preference = profileValue
                                }.also {
                                    it.run { UserDataSpace.storeAdPreferenceInfo(this) }
                                    UserDataSpace.adPreferenceInfo.postValue(it)
                                }
                            }
                            VIDEO_AUTOPLAY_ON_MOBILE_NET -> {
                                (UserDataSpace.mobilePreferenceInfo.value ?: PreferenceInfo(profileId, profileValue)).also {
                                    it.profileId = profileId
                                    it.preference = profileValue
                                }.also {
                                    it.run { UserDataSpace.storeMobilePreferenceInfo(this) }
                                    UserDataSpace.mobilePreferenceInfo.postValue(it)
                                }
                            }
                        }
                    }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载本地缓存的偏好设置并请求最新值，无入参表示加载所有偏好设置；有入参表示只加载该字段
     * @param profileKey 偏好设置key，选传，有入参表示只加载该字段，无入参表示加载所有偏好
     */
    fun loadCommonPreference(profileKey: String? = null) {
        // A blank key is treated the same as null, so both caches are loaded.
        if (profileKey.isNullOrBlank()) {
            loadAdPreferenceCache()
            loadMobileNetPreferenceCache()
        } else {
            // An unknown non-blank key loads no cache but is still sent to the server below.
            when (profileKey) {
                OPEN_PROFILE_ADVERTISEMENT -> {
                    loadAdPreferenceCache()
                }
                VIDEO_AUTOPLAY_ON_MOBILE_NET -> {
                    loadMobileNetPreferenceCache()
                }
            }
        }
        // The fetch always starts after the cache is posted, so observers can receive the cached
        // value first and then the fresh one.
        getCommonPreference(getProfileKeysParam(profileKey))
    }

    fun loadAdPreferenceCache() {
        // When nothing is cached, nothing is posted.
        UserDataSpace.getLastAdvertisePreferenceInfo()?.also {
            UserDataSpace.adPreferenceInfo.postValue(it)
        }
    }

    fun loadMobileNetPreferenceCache() {
        UserDataSpace.getLastMobileNetPreferenceInfo()?.also {
            UserDataSpace.mobilePreferenceInfo.postValue(it)
        }
    }

    /**
     * For null this gives ["openProfileAdvertisement","vidAutoplayOnMobileNet"], and for
     * "vidAutoplayOnMobileNet" it gives ["vidAutoplayOnMobileNet"].
     */
    fun getProfileKeysParam(profileKey: String?) : String {
        val listParam = ArrayList<String>()
        if (profileKey.isNullOrBlank()) {
            listParam.addAll(keyList)
        } else {
            listParam.add(profileKey)
        }
        return JSON.toJSONString(listParam)
    }
}
