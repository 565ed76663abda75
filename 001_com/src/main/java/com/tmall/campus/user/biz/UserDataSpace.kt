/*
 * Holds the current user's state in LiveData fields and mirrors parts of it in KVPreferences as
 * fastjson strings under fixed keys. The store methods serialize objects, and the getLast/getCache
 * methods parse them back. Those readers return null or a default whenever parsing throws.
 * setupFlowNotifies loads the cached flower data once and publishes it on the main thread.
 * clearAll empties the LiveData fields and removes every stored key. Flower and unclaimed-count
 * writes run in a coroutine launched from the app context, so they finish after the call returns.
 */
package com.tmall.campus.user.biz

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.taobao.login4android.Login
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.user.R
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserLogger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UserDataSpace {

    const val KEY_USER_INFO = "userInfo"
    const val KEY_USER_PREFERENCE = "user_preference"
    const val KEY_ADVERTISEMENT_PREFERENCE = "advertisement_preference"
    const val KEY_MOBILE_NET_PREFERENCE="mobile_net_preference"
    const val KEY_RECOMMEND_STATUS_SET = "recommend_set"
    const val KEY_FLOWERS = "flowers"
    const val KEY_FLOWERS_UNCLAIMED = "flowers_unclaimed"
    const val CONFIG_DEFAULT_NICK = "user_default_nick"

    /**
     * Makes setupFlowNotifies load the cache at most once per process; clearAll does not reset it.
     */
    private val isFlowerInfoSetup = AtomicBoolean(false)

    //当前用户信息
    val currentUserInfo = MutableLiveData<UserInfo>()

    //兼容老版本的小红花信息
    val currentFlowerInfo = MutableLiveData<FlowerInfo>()

    //我当前的小红花
    private val flowerInfo = MutableLiveData<FlowerInfo>()

    /**
     * Count of flowers not yet claimed; the stored copy is clamped so it is never negative.
     */
    val unclaimedFlowers = MutableLiveData<Int>()

    //推荐信息状态
    val userPreferenceInfo = MutableLiveData<UserPreferenceInfo>()

    //广告偏好
    val adPreferenceInfo = MutableLiveData<PreferenceInfo>()

    val mobilePreferenceInfo=MutableLiveData<PreferenceInfo>()

    val communityAuthInfo = MutableLiveData<CertificationResult>()

    fun storageUserInfo(userInfo: UserInfo?) {
        KVPreferences.put(KEY_USER_INFO, JSON.toJSONString(userInfo))
    }

    fun storeUserPreferenceInfo(userPreferenceInfo: UserPreferenceInfo) {
        KVPreferences.put(KEY_USER_PREFERENCE, JSON.toJSONString(userPreferenceInfo))
    }

    fun storeAdPreferenceInfo(preferenceInfo: PreferenceInfo) {
        KVPreferences.put(KEY_ADVERTISEMENT_PREFERENCE, JSON.toJSONString(preferenceInfo))
    }

    fun storeMobilePreferenceInfo(preferenceInfo: PreferenceInfo){
        KVPreferences.put(KEY_MOBILE_NET_PREFERENCE,JSON.toJSONString(preferenceInfo))
    }

    /**
     * postValue lets this run on any thread, but observers see the cleared values only later, on
     * the main thread.
     */
    fun clearAll() {
        currentUserInfo.postValue(null)
        flowerInfo.postValue(null)
        unclaimedFlowers.postValue(0)
        userPreferenceInfo.postValue(null)
        adPreferenceInfo.postValue(null)
        mobilePreferenceInfo.postValue(null)
        communityAuthInfo.postValue(null)

        KVPreferences.apply {
            remove(KEY_USER_INFO)
            remove(KEY_USER_PREFERENCE)
            remove(KEY_RECOMMEND_STATUS_SET)
            remove(KEY_ADVERTISEMENT_PREFERENCE)
            remove(KEY_MOBILE_NET_PREFERENCE)
            remove(KEY_FLOWERS)
            remove(KEY_FLOWERS_UNCLAIMED)
        }

        //清除兼容老版本的小红花信息
        currentFlowerInfo.postValue(null)
        // A null argument makes updateFlowerStorage remove KEY_FLOWERS inside a launched
        // coroutine, after the synchronous remove above.
        updateFlowerStorage(null)
        UserDataSpace.unclaimedFlowers.postValue(0)
        updateUnClaimFlowersStorage(0)
    }

    /**
     * The first caller flips the flag and continues; concurrent or later callers return at once.
     */
    suspend fun setupFlowNotifies() {
        //只触发一次
        if (isFlowerInfoSetup.compareAndSet(false, true).not()) return
        //加载小红花缓存
        val lastFlowerInfo = getLastFlowerInfo()
        // This is null if the read threw, and that null is then published as the count.
        val lastUnClaimedFlowers = getLastUnClaimedFlowers()

        // LiveData.value may only be set on the main thread, so the cache reads above run on the
        // caller's dispatcher and only the assignments switch.
        withContext(Dispatchers.Main) {
            //兼容老版本的小红花信息
            currentFlowerInfo.value = lastFlowerInfo

            //未领取的小红花
            unclaimedFlowers.value = lastUnClaimedFlowers
        }
    }

    //兼容老版本的小红花信息
    fun updateFlowerStorage(flowerInfo: FlowerInfo?) {
        launchAppScope {
            val jsonString = flowerInfo?.let {
                JSON.toJSONString(flowerInfo)
            }
            // A null flowerInfo gives a null jsonString, which deletes the key instead of storing
            // anything.
            if (null != jsonString) {
                KVPreferences.put(KEY_FLOWERS, jsonString)
            } else {
                KVPreferences.remove(KEY_FLOWERS)
            }
        }
    }

    fun setUnClaimFlowersRead() {
        // A value that was never set (null) also differs from 0, so it is posted and stored as 0.
        if (unclaimedFlowers.value != 0) {
            unclaimedFlowers.postValue(0)
            updateUnClaimFlowersStorage(0)
        }
    }

    fun updateUnClaimFlowersStorage(flowers: Int) {
        launchAppScope {
            // Negative input is stored as 0, e.g. -3 becomes 0.
            KVPreferences.put(KEY_FLOWERS_UNCLAIMED, max(0, flowers))
        }
    }

    private fun launchAppScope(block: () -> Unit) {
        AppInfo.getAppContext().launch { block() }
    }

    //加载缓存的用户信息
    fun getCacheUserInfo() = try {
        // Any parse exception yields null rather than propagating.
        JSON.parseObject(KVPreferences.get(KEY_USER_INFO, ""), UserInfo::class.java)
    } catch (e: Exception) {
        null
    }

    //加载缓存的用户信息
    fun loadCacheUserInfo() {
        // Without a valid login session the cached user is not published and the LiveData stays as
        // it was.
        if (!Login.checkSessionValid()) return
        getCacheUserInfo()?.let {
            currentUserInfo.postValue(it)
            UserLogger.d("cache user info loaded")
        }
    }

    //生成用户信息
    fun generateUserFromCacheOrDefault(): UserInfo? = try {
        // Both a null parse result and a parse exception fall back to a freshly generated default
        // user.
        JSON.parseObject(KVPreferences.get(KEY_USER_INFO, ""), UserInfo::class.java)
            ?: generateDefaultUserInfo()
    } catch (e: Exception) {
        generateDefaultUserInfo()
    }

    private fun generateDefaultUserInfo(): UserInfo {
        //生成默认用户信息
        val defaultAvatar = UserCenter.getDefaultAvatar()
        val phone = Login.getLoginPhone()
        val defaultNick = getDefaultNick()
        UserLogger.d("generate local user info")
        // The arguments are positional, so their order must follow UserInfo's constructor.
        return UserInfo(
            null, null, defaultNick, phone, null, null, null, defaultAvatar, true,
            null, null, null, true, null, null, null, null, null
        )
    }

    internal fun getDefaultNick(): String {
        val defaultNick = AppInfo.getAppContext().getString(R.string.user_default_nick)
        // A config value under user_default_nick overrides the string resource, which is used only
        // as the fallback.
        return ConfigUtils.readStringConfig(CONFIG_DEFAULT_NICK, defaultNick)
    }

    //兼容老版本的小红花信息
    private fun getLastFlowerInfo() = try {
        // Failures are printed and turned into null, so setupFlowNotifies publishes null.
        JSON.parseObject(KVPreferences.get(KEY_FLOWERS, ""), FlowerInfo::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    //获取上次推荐状态
    fun getLastUserPreferenceInfo() = try {
        JSON.parseObject(
            KVPreferences.get(KEY_USER_PREFERENCE, ""),
            UserPreferenceInfo::class.java
        )
    } catch (e: Exception) {
        null
    }

    //获取上次广告偏好信息
    fun getLastAdvertisePreferenceInfo() = try {
        JSON.parseObject(
            KVPreferences.get(KEY_ADVERTISEMENT_PREFERENCE, ""),
            PreferenceInfo::class.java
        )
    } catch (e: Exception) {
        null
    }

    fun getLastMobileNetPreferenceInfo():PreferenceInfo? = try {
        JSON.parseObject(
            KVPreferences.get(KEY_MOBILE_NET_PREFERENCE, ""),
            PreferenceInfo::class.java
        )
    } catch (e: Exception) {
        null
    }

    /**
     * This reads the same key as getLastMobileNetPreferenceInfo. A stored null preference gives
     * true, and a null parse result makes .preference throw, which is caught and also gives true.
     */
    fun getLastMobileNetSwitch():Boolean=try{
            JSON.parseObject(
            KVPreferences.get(KEY_MOBILE_NET_PREFERENCE, ""),
            PreferenceInfo::class.java
        ).preference?:true
    } catch (e: Exception){
        //开关状态不存在，默认开启
        true
    }

    //兼容老版本的小红花信息
    suspend fun storageFlowerInfo(flowerInfo: FlowerInfo) {
        // Writes on the IO dispatcher and suspends the caller until the put finishes, unlike
        // updateFlowerStorage.
        withContext(Dispatchers.IO) {
            KVPreferences.put(KEY_FLOWERS, JSON.toJSONString(flowerInfo))
        }
    }

    //兼容老版本的获取未领取小黄鸟
    private fun getLastUnClaimedFlowers() = try {
        // Returns 0 when the key has never been written.
        KVPreferences.get(KEY_FLOWERS_UNCLAIMED, 0)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
