/*
 * Sets up the ubix ad SDK in the main process only. The app id comes from the config center, with
 * UBIX_APPID as the fallback. The object also registers itself as a listener for that config key.
 * onConfigChanged only stores the new id in advertisementId and does not call initSdk again, so
 * the running SDK keeps the id it started with. initSdk builds user info and a privacy config that
 * refuses location, phone state, external write, MAC address and app list access, then passes both
 * to UMNAdManager.
 */
package com.tmall.campus.ad.ubixad

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DecryptUtil
import com.zaltelio.core.api.UMNAdConfig
import com.zaltelio.core.api.UMNAdManager
import com.zaltelio.core.api.UMNConfigUserInfo
import com.zaltelio.core.api.UMNPrivacyConfig

/**
 * ubix 初始化工具类
 */
object UbixManager : IConfigListener {

    internal const val ADVERTISEMENT_APP_ID = "advertisement_ubix_app_id"// ubix appid 配置项
    const val UBIX_APPID = "YOUR_UBIX_APP_ID"// ubix的APP ID
    /**
     * Null until initUbix runs. It is then set from config, or later by onConfigChanged.
     */
    private var advertisementId: String? = null

    /**
     * In any process other than the main one this does nothing, so the SDK stays uninitialized
     * there.
     */
    fun initUbix() {
        if (AppInfo.isMainProcess()) {
            // ubix 初始化
            advertisementId = ConfigUtils.readStringConfig(ADVERTISEMENT_APP_ID, UBIX_APPID)
            // Registering after the read means later changes to this key reach onConfigChanged.
            Configuration.observe(ADVERTISEMENT_APP_ID, this)
            // Falls back to UBIX_APPID if the config read returned null.
            advertisementId?.let { initSdk(it) } ?: initSdk(UBIX_APPID)
        }
    }

    /**
     * Uses the id it is given and does not update advertisementId.
     */
    fun initSdk(advertisementId: String){
        val userInfo = UMNConfigUserInfo()
        userInfo.age = 20
        // Sends the encrypted utdid rather than the raw value.
        userInfo.userId = DecryptUtil.encryptUserId(AppInfo.getUtdid())
        userInfo.channel = AppInfo.getMTLChannelId()
        val config = UMNAdConfig.Builder()
            .setAppId(advertisementId)
            .setConfigUserInfo(userInfo) //设置userinfo
            .setPrivacyConfig(object : UMNPrivacyConfig() {
                override fun isCanUseLocation(): Boolean = false
                override fun isCanUsePhoneState(): Boolean = false
                override fun isCanUseWriteExternal(): Boolean = false
                override fun isCanUseMacAddress(): Boolean = false
                override fun appList(): Boolean = false
                override fun isO(): Boolean = true
                override fun isA(): Boolean = true
                override fun isW(): Boolean = false
            })
            .setDebug(false)
            .build()
        UMNAdManager.getInstance().init(AppInfo.application, config)
    }

    /**
     * Any other config key is ignored. A null value for the app id key resets the field to
     * UBIX_APPID.
     */
    override fun onConfigChanged(config: String, value: String?) {
        when(config) {
            ADVERTISEMENT_APP_ID -> {
                advertisementId = value ?: UBIX_APPID
            }
        }
    }
}
