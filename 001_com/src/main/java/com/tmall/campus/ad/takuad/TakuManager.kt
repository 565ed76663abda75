/*
 * Starts the Taku ad aggregation SDK and the ZJ SDK in the main process after installing privacy
 * controllers for each ad network that Taku mediates. initTaku is the entry point: it reads the
 * app ids and key from the config center, falling back to built-in constants, subscribes to later
 * changes, installs the controllers, then initialises Taku and ZJ in that order. The object is
 * also the config listener, and its three public fields are the state shared by initTaku and
 * onConfigChanged.
 */
package com.tmall.campus.ad.takuad

import cj.mobile.CJMobileAd

import com.anythink.core.api.ATSDK
import com.anythink.network.baidu.BaiduATCustomController
import com.anythink.network.baidu.BaiduATInitManager
import com.anythink.network.beizi.BzATInitManager
import com.anythink.network.ks.KSATCustomController
import com.anythink.network.ks.KSATInitManager
import com.anythink.network.meishu.MsATInitManager
import com.anythink.network.octopus.ZyATInitManager
import com.anythink.network.toutiao.TTATInitManager
import com.baidu.mobads.sdk.api.BDAdConfig
import com.beizi.ad.model.BeiZiLocation
import com.beizi.fusion.BeiZiCustomController
import com.bytedance.sdk.openadsdk.LocationProvider
import com.bytedance.sdk.openadsdk.TTCustomController
import com.kwad.sdk.api.KsCustomController
import com.meishu.sdk.core.MSAdConfig
import com.alratec.ad.OctopusAdSdkController
import com.alratec.ad.model.OctLocation
import com.qq.e.comm.managers.setting.GlobalSetting
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DecryptUtil
import com.zj.zjsdk.ZJConfig
import com.zj.zjsdk.ZjCustomController
import com.zj.zjsdk.ZjSdk
import com.zj.zjsdk.taku.ZJATHelper

object TakuManager : IConfigListener {
    const val TAG = "TakuManager"

    /**
     * Defaults used when the config center has no value for the matching key below, both at
     * startup and when a change clears a key.
     */
    const val TAKU_APP_ID = "YOUR_TAKU_APP_ID"
    const val TAKU_APP_KEY = "YOUR_TAKU_APP_KEY"
    const val ZJ_APP_ID = "YOUR_ZJ_APP_ID"

    /**
     * Config-center keys; each one is read once in initTaku and observed after that.
     */
    const val ADVERTISEMENT_TAKU_APP_ID = "advertisement_taku_app_id"
    const val ADVERTISEMENT_TAKU_APP_KEY = "advertisement_taku_app_key"
    const val ADVERTISEMENT_ZJ_APP_ID = "advertisement_zj_app_id"

    @JvmField
    var takuAppId: String? = null
    @JvmField
    var takuAppKey: String? = null
    @JvmField
    var zjAppId: String? = null

    /**
     * Does nothing outside the main process, so no SDK is set up there.
     */
    fun initTaku() {
        if (AppInfo.isMainProcess()) {
            takuAppId = ConfigUtils.readStringConfig(ADVERTISEMENT_TAKU_APP_ID, TAKU_APP_ID)
            takuAppKey = ConfigUtils.readStringConfig(ADVERTISEMENT_TAKU_APP_KEY, TAKU_APP_KEY)
            zjAppId = ConfigUtils.readStringConfig(ADVERTISEMENT_ZJ_APP_ID, ZJ_APP_ID)

            // 监听该模块参数的变化，结果通过 IConfigListener 回调
            Configuration.observe(ADVERTISEMENT_TAKU_APP_ID, this)
            Configuration.observe(ADVERTISEMENT_TAKU_APP_KEY, this)
            Configuration.observe(ADVERTISEMENT_ZJ_APP_ID, this)

            // The fields are nullable, so each value falls back to the built-in constant again
            // before it reaches the SDKs.
            val formalTakutAppId = takuAppId ?: TAKU_APP_ID
            val formalTakutAppKey = takuAppKey ?: TAKU_APP_KEY
            val formalZjAppId = zjAppId ?: ZJ_APP_ID

            // Privacy controllers are installed before ATSDK.start, so each network finds its
            // controller when it initialises.
            configureAdSdkPrivacySettings()
            initSdk(formalTakutAppId, formalTakutAppKey)
            initZjSdk(formalZjAppId)
        }
    }

    /**
     * Configures eight networks, each through its own Taku init manager or through the network's
     * own global settings.
     */
    fun configureAdSdkPrivacySettings() {
        forbidGDT()
        forbidKuaishou()
        forbidGroMore()
        forbidBaidu()
        forbidMS()
        forbidLingye()
        forbidBeiZi()
        forbidOctopus()
    }

    fun forbidQumeng() {

    }

    /**
     * GDT is set through its static GlobalSetting rather than a Taku init manager: a one-entry
     * conversion map with a false flag, and app install status collection turned off.
     */
    fun forbidGDT() {
        val map = hashMapOf<String, Boolean>(
            "hieib" to false
        )
        GlobalSetting.setConvOptimizeInfo(map)
        GlobalSetting.setEnableCollectAppInstallStatus(false)
    }

    /**
     * Installs two levels of controller. The outer one is the Taku adapter's type, and the inner
     * one, built anew on each getKsCustomeController call, is the Kuaishou SDK's own type. Every
     * flag at both levels is false.
     */
    fun forbidKuaishou() {
        KSATInitManager.getInstance().ksatCustomController = object : KSATCustomController() {
            override fun getCanReadICCID(): Boolean {
                return false
            }

            override fun getCanReadMacAddress(): Boolean {
                return false
            }

            override fun getCanReadNearbyWifiList(): Boolean {
                return false
            }

            override fun getKsCustomeController(): KsCustomController {
                return object : KsCustomController() {
                    override fun canReadInstalledPackages(): Boolean {
                        return false
                    }

                    override fun canReadLocation(): Boolean {
                        return false
                    }

                    override fun canUseMacAddress(): Boolean {
                        return false
                    }

                    override fun canUsePhoneState(): Boolean {
                        return false
                    }

                    override fun canUseStoragePermission(): Boolean {
                        return false
                    }
                }
            }
        }
    }

    /**
     * GroMore goes through Taku's TTATInitManager. Every capability check returns false, and the
     * identifier and location getters return null.
     */
    fun forbidGroMore() {
        TTATInitManager.getInstance().ttCustomController = object : TTCustomController() {
            override fun isCanUseLocation(): Boolean {
                return false
            }

            override fun getTTLocation(): LocationProvider? {
                return null
            }

            override fun isCanUsePhoneState(): Boolean {
                return false
            }

            override fun getDevImei(): String? {
                return null
            }

            override fun isCanUseWifiState(): Boolean {
                return false
            }

            override fun getMacAddress(): String? {
                return null
            }

            override fun isCanUseWriteExternal(): Boolean {
                return false
            }

            override fun alist(): Boolean {
                return false
            }

            override fun userPrivacyConfig(): MutableMap<String, Any> {
                return hashMapOf("mcod" to "0")
            }
        }
    }

    /**
     * Baidu gets two things: a BDAdConfig builder with two extra params set to the string "false",
     * and a controller that returns false for every permission it is asked about.
     */
    fun forbidBaidu() {
        val baiduAdConfig = BDAdConfig.Builder()
        baiduAdConfig.putExtraParam("pk_change_rc", "false")
        baiduAdConfig.putExtraParam("mi_market_rc", "false")
        BaiduATInitManager.getInstance().setBDAdConfigBuilder(baiduAdConfig)
        BaiduATInitManager.getInstance().baiduATCustomController = object : BaiduATCustomController() {
            override fun getPermissionReadDeviceID(): Boolean {
                return false
            }

            override fun getPermissionLocation(): Boolean {
                return false
            }

            override fun getPermissionRunningApp(): Boolean {
                return false
            }

            override fun getPermissionAppList(): Boolean {
                return false
            }

            override fun getPermissionStorage(): Boolean {
                return false
            }

            override fun getPermissionAppUpdate(): Boolean {
                return false
            }
        }
    }

    /**
     * MS also gets a config builder, with the install broadcast disabled, plus a controller whose
     * nine checks all return false.
     */
    fun forbidMS() {
        MsATInitManager.getInstance().setMSAdConfigBuilder(MSAdConfig.Builder().enableInstallBroadcast(false))
        MsATInitManager.getInstance().setCustomController(object : MSAdConfig.CustomController() {
            override fun isCanUseLocation(): Boolean {
                return false
            }

            override fun isCsjUsePhoneState(): Boolean {
                return false
            }

            override fun isCanUsePhoneState(): Boolean {
                return false
            }

            override fun isCanUseWifiState(): Boolean {
                return false
            }

            override fun canUseMacAddress(): Boolean {
                return false
            }

            override fun canUseStoragePermission(): Boolean {
                return false
            }

            override fun canReadInstalledPackages(): Boolean {
                return false
            }

            override fun isCanUseImsi(): Boolean {
                return false
            }

            override fun isCanUsePermissionRecordAudio(): Boolean {
                return false
            }
        })
    }

    /**
     * Lingye is configured on CJMobileAd directly, and only the app-list switch is set.
     */
    fun forbidLingye() {
        CJMobileAd.isCanUseAppList(false)
    }

    /**
     * BeiZi's controller is mixed: the Android ID and OAID checks return true while their getters
     * return null, and forbidSensor returns false. The wifi, phone state, location, app list and
     * GAID checks return false.
     */
    fun forbidBeiZi() {
        BzATInitManager.getInstance().setBeiZiCustomController(object : BeiZiCustomController() {

            override fun isCanUseAndroidId(): Boolean {
                return true
            }

            override fun getAndroidId(): String? {
                return null
            }

            override fun isCanUseWifiState(): Boolean {
                return false
            }

            override fun isCanUsePhoneState(): Boolean {
                return false
            }

            override fun isCanUseLocation(): Boolean {
                return false
            }

            override fun getLocation(): BeiZiLocation? {
                return null
            }

            override fun isCanUseOaid(): Boolean {
                return true
            }

            override fun getDevOaid(): String? {
                return null
            }

            override fun getOaidVersion(): String? {
                return null
            }

            override fun forbidSensor(): Boolean = false

            override fun isCanUseAppList(): Boolean = false

            override fun isCanUseGaid(): Boolean = false
        })
    }

    /**
     * Octopus returns true for its OAID and shake checks. Its phone state, app list and location
     * checks return false, and it supplies no location.
     */
    fun forbidOctopus() {
        ZyATInitManager.getInstance().setOctopusAdSdkController(object : OctopusAdSdkController() {
            override fun isCanUseOaid(): Boolean {
                return true
            }

            override fun getOaid(): String {
                return ""
            }

            override fun isCanUsePhoneState(): Boolean {
                return false
            }

            override fun getLocation(): OctLocation? {
                return null
            }

            override fun isCanUseAppList(): Boolean {
                return false
            }

            override fun isCanUseLocation(): Boolean {
                return false
            }

            override fun isCanShake(): Boolean {
                return true
            }
        })
    }


    /**
     * The custom map is registered before ATSDK.init, and start is called last. user_id is the
     * UTDID passed through encryptUserId; orEmpty is needed because the map's values are non-null
     * Any.
     */
    fun initSdk(appId: String, appKey: String) {
        val customData = hashMapOf<String, Any>(
            "user_id" to DecryptUtil.encryptUserId(AppInfo.getUtdid()).orEmpty()
        )
        ATSDK.initCustomMap(customData)
        ATSDK.init(AppInfo.application, appId, appKey)
        ATSDK.start()
    }

    /**
     * with(AppInfo) makes application, getMainProcess and getUtdid refer to AppInfo. The ZJ
     * controller is installed before initWithoutStart, and the SDK is started only afterwards
     * through start().
     */
    fun initZjSdk(zjId: String) = with(AppInfo) {
        ZJATHelper.init(application)
        ZjSdk.setCurrProcessName(getMainProcess())
        ZjCustomController.getInstance().apply {
            customController = object : ZjCustomController.Controller() {
                override fun canUsePhoneState(): Boolean {
                    return false
                }

                override fun canUseAndroidId(): Boolean {
                    return false
                }

                override fun canUseOaid(): Boolean {
                    return false
                }

                override fun canUseMacAddress(): Boolean {
                    return false
                }

                override fun canUseStoragePermission(): Boolean {
                    return false
                }

                override fun canReadLocation(): Boolean {
                    return false
                }

                override fun canReadNearbyWifiList(): Boolean {
                    return false
                }

                override fun canRecordAudio(): Boolean {
                    return false
                }

                override fun canReadInstalledPackages(): Boolean {
                    return false
                }

                override fun canReadBootId(): Boolean {
                    return false
                }
            }
        }
        // zjId is the value initTaku resolved, either from config or the built-in default.
        ZjSdk.initWithoutStart(
            application,
            ZJConfig.Builder(zjId).userId(DecryptUtil.encryptUserId(getUtdid())).build()
        )
        start()
    }

    /**
     * Only logs the outcome at debug level. A failure is not retried and does not touch Taku,
     * which initSdk has already started.
     */
    private fun start() {
        ZjSdk.start(object : ZjSdk.OnStartListener {
            override fun onStartSuccess() {
                Logger.d(TAG, "ZJSDK初始化成功")
            }

            override fun onStartFailed(code: Int, msg: String?) {
                Logger.d(TAG, "ZJSDK初始化失败：$code-$msg")
            }
        })
    }

    /**
     * Each key updates only its own field, and a null value resets it to the built-in default.
     * Nothing here initialises the SDKs again. For example, a new advertisement_zj_app_id changes
     * zjAppId, but ZjSdk is not set up again with it.
     */
    override fun onConfigChanged(config: String, value: String?) {
        if (config == ADVERTISEMENT_TAKU_APP_ID) {
            this.takuAppId = value ?: TAKU_APP_ID
        }
        if (config == ADVERTISEMENT_TAKU_APP_KEY) {
            this.takuAppKey = value ?: TAKU_APP_KEY
        }
        if (config == ADVERTISEMENT_ZJ_APP_ID) {
            this.zjAppId = value ?: ZJ_APP_ID
        }
    }
}
