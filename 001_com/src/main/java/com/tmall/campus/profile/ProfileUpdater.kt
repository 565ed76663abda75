/*
 * Keeps a local JSON copy of the user's profile settings in KVPreferences and sends profile
 * changes to the server. getProfileConfig fetches the listed keys and replaces the cached copy.
 * updateProfileCache rewrites values inside that cached copy, so it can reflect a local change
 * without another fetch. The two set methods post changes and return whether the server's result
 * was true. Errors are caught and become null or false.
 */
package com.tmall.campus.profile

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.profile.api.ProfileApiService
import com.tmall.campus.profile.bean.ProfileReqItem
import com.tmall.campus.profile.bean.ProfileReqResult
import com.tmall.campus.user.biz.ProfileKeysInfo
import com.tmall.campus.utils.kv.KVPreferences

object ProfileUpdater {

    /**
     * Key under which the cached ProfileKeysInfo JSON is stored.
     */
    const val KEY_PROFILE_CONFIG = "profileConfig"
    const val KEY_IM_MESSAGE_NOTICE = "imMessageNotice"
    const val KEY_IM_MESSAGE_SHOW_DETAIL = "imMessageShowDetail"

    /*
    * 拉取如下profile并缓存:
    * imMessageNotice
    * imMessageShowDetail
     */
    suspend fun getProfileConfig(): ProfileKeysInfo? {
        return try {
            val keysList = listOf(
                KEY_IM_MESSAGE_NOTICE,
                KEY_IM_MESSAGE_SHOW_DETAIL,
            )
            // The keys go to the service as one JSON array string, for example
            // ["imMessageNotice","imMessageShowDetail"].
            val keys = JSON.toJSONString(keysList)
            // A null call or body yields null and leaves the cache unchanged. Only a non-null body
            // overwrites the cached JSON.
            APICenter.get().create(ProfileApiService::class.java).getProfileConfig(keys!!)
                ?.execute()
                ?.body()
                ?.also {
                    val configJson = JSON.toJSONString(it)
                    KVPreferences.put(KEY_PROFILE_CONFIG, configJson)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun updateProfileCache(updates: Map<String, String>) {
        try {
            val cacheConfigJson = KVPreferences.get(KEY_PROFILE_CONFIG, "")
            // With nothing cached there is nothing to patch, so the updates are dropped rather
            // than creating a partial cache.
            if (cacheConfigJson.isEmpty()) {
                return
            }
            val cacheConfig = JSON.parseObject(
                cacheConfigJson,
                ProfileKeysInfo::class.java,
            )
            // An item whose profileKey appears in updates is replaced by a new item with that
            // value, keeping its id, key and name. Other items are kept as they are. For example,
            // updates {imMessageNotice: "0"} changes only that item's value.
            val updatedProfileList = cacheConfig?.profileItemList?.map {
                val newValue = updates[it?.profileKey]
                if (newValue != null) {
                    ProfileKeysInfo.ProfileItemInfo(it?.profileId, it?.profileKey, newValue, it?.profileName)
                } else {
                    it
                }
            }
            // The second list is patched by the same rule as the first.
            val updatedOtherProfileList = cacheConfig?.otherProfileItemList?.map {
                val newValue = updates[it?.profileKey]
                if (newValue != null) {
                    ProfileKeysInfo.ProfileItemInfo(it?.profileId, it?.profileKey, newValue, it?.profileName)
                } else {
                    it
                }
            }
            // If the parsed cache or either list is null, the rebuilt object carries null for that
            // list.
            val finalProfileInfo = ProfileKeysInfo(
                updatedProfileList, updatedOtherProfileList,
            )
            KVPreferences.put(KEY_PROFILE_CONFIG, JSON.toJSONString(finalProfileInfo))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setProfileConfigs(reqList: List<ProfileReqItem>): Boolean {
        return try {
            val service = APICenter.get().create(ProfileApiService::class.java)
            val data = JSON.toJSONString(reqList)
            // A null anywhere along the chain, or an exception, is reported as false.
            service
                .updateProfileKeys(data)
                ?.execute()
                ?.body()
                ?.result ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun setSingleProfileConfig(
        key: String,
        value: String,
    ): Boolean {
        return try {
            // Sends a single key and value pair directly instead of a JSON list. It gives the same
            // false result on a null or on failure.
            APICenter.get()
                .create(ProfileApiService::class.java)
                .updateProfileConfig(key, value)
                ?.execute()
                ?.body()
                ?.result ?: false
        } catch (e: Exception) {
            false
        }
    }
}
