/*
 * Sets up the WindVane hybrid web container and the UC kernel once, in one long synchronous pass.
 * initWindVane registers adapters, picks the SDK environment, builds app parameters, loads and
 * registers configs, wires bridges, monitors and ZCache, and starts the SDK early. It then sets
 * isInited and runs the caller's task. prepareWPKSDK is not called directly here: it runs from the
 * core event callback when the UC core is ready. urlLoadInterceptor and isInited are state shared
 * with other code in this module, and both are only written here.
 */
package com.tmall.campus.webview

import android.taobao.windvane.WindVaneSDK
import android.taobao.windvane.config.EnvEnum
import android.taobao.windvane.config.GlobalConfig
import android.taobao.windvane.config.UCHASettings
import android.taobao.windvane.config.WVAppParams
import android.taobao.windvane.config.WVAppParamsManager
import android.taobao.windvane.config.WVCommonConfig
import android.taobao.windvane.config.WVConfigManager
import android.taobao.windvane.config.WVCookieConfig
import android.taobao.windvane.config.WVDomainConfig
import android.taobao.windvane.config.WVUCCoreConfig
import android.taobao.windvane.config.WVURLConfig
import android.taobao.windvane.export.adapter.IABFeatureAdapter
import android.taobao.windvane.export.adapter.IDeviceAdapter
import android.taobao.windvane.export.adapter.ILocalizationService
import android.taobao.windvane.export.adapter.IZCacheAdapter
import android.taobao.windvane.export.init.WindVaneSDKInitializer
import android.taobao.windvane.extra.config.TBConfigManager
import android.taobao.windvane.extra.jsbridge.TBUploadService
import android.taobao.windvane.extra.uc.WVCoreSettings
import android.taobao.windvane.extra.uc.WVUCWebView
import android.taobao.windvane.jsbridge.api.WVAPI
import android.taobao.windvane.jsbridge.api.WVCamera
import android.taobao.windvane.monitor.WVMonitor
import android.taobao.windvane.service.WVEventService
import android.taobao.windvane.startup.PrestartUpProxy
import android.taobao.windvane.util.ConfigStorage
import android.taobao.windvane.webview.CoreEventCallback

import com.didi.drouter.api.DRouter
import com.taobao.mtop.MtopWVPluginRegister
import com.taobao.uc.UCSoSettings
import com.taobao.zcache.Environment
import com.taobao.zcache.ZCache
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.webview.event.StandardEventDispatcher
import com.tmall.campus.webview.internal.adapter.ABFeatureAdapter
import com.tmall.campus.webview.internal.adapter.DeviceAdapter
import com.tmall.campus.webview.internal.adapter.LocalizationService
import com.tmall.campus.webview.internal.adapter.ZCacheAdapter
import com.tmall.campus.webview.monitor.HybridMonitor
import com.tmall.campus.webview.monitor.WVBridgeMonitor
import com.tmall.campus.webview.utils.WebPFixUtils
import com.uc.webview.export.extension.GlobalSettings
import com.uc.webview.export.extension.SettingKeys
import com.uc.webview.export.extension.U4Engine
import com.uc.webview.export.extension.WpkUtils

import java.util.HashMap

import kotlin.jvm.Volatile

object WebContainer {

    const val TAG = "WebContainer"


    const val CONFIG_Z_TYPE = "3"


    const val UC_APP_SECRET = "YOUR_UC_APP_SECRET"
    const val UC_HA_APP_ID = "YOUR_UC_HA_APP_ID"

    // app环境定义
    const val RELEASE = 0
    /**
     * Any AppInfo.env value other than RELEASE or PREVIEW selects the daily WindVane environment
     * and the ZCache Debug environment.
     */
    const val PREVIEW = 1

    /**
     * Volatile so that a thread reading it sees the value written late in initWindVane. It stays
     * null until then, or when the caller passes no interceptor.
     */
    @Volatile
    internal var urlLoadInterceptor: UrlLoadInterceptor? = null


    /**
     * Becomes true only after every earlier step of initWindVane has returned; if any step throws,
     * it stays false and afterInitTask never runs.
     */
    @Volatile
    internal var isInited = false

    /**
     * 初始化Windvane
     */
    fun initWindVane(
        urlLoadInterceptor: UrlLoadInterceptor? = null,
        afterInitTask: () -> Unit
    ) {
        // The four adapters are handed to WindVane before any other WindVane call in this method.
        WindVaneSDKInitializer.setUp(
            WindVaneSDKInitializer.SetupParamsBuilder()
                .registerAdapter(IABFeatureAdapter::class.java, ABFeatureAdapter())
                .registerAdapter(IDeviceAdapter::class.java, DeviceAdapter())
                .registerAdapter(ILocalizationService::class.java, LocalizationService())
                .registerAdapter(IZCacheAdapter::class.java, ZCacheAdapter())
                .build()
        )
        // 设置wvSdk环境
        U4Engine.enableLog(true, true)
        // For example, env 1 gives EnvEnum.PRE, while env 2 falls to the else branch and gives
        // EnvEnum.DAILY.
        val env = when (AppInfo.env) {
            RELEASE -> EnvEnum.ONLINE // 正式环境
            PREVIEW -> EnvEnum.PRE // 预发环境
            else -> EnvEnum.DAILY  // 日常环境
        }
        WindVaneSDK.setEnvMode(env)

        //================================WVAppParams 配置===================================
        val wvAppParams = WVAppParams()
        // appKey
        wvAppParams.appKey = AppInfo.appKey
        // appTag
        wvAppParams.appTag = AppInfo.getAPPTag()
        // 版本号
        wvAppParams.appVersion = AppInfo.appVersionName
        // ucsdk的appkey和secret
        wvAppParams.ucsdkappkeySec =
            arrayOf(AppInfo.getUcSdkAppDebugKey(), AppInfo.getUcSdkAppReleaseKey())
        // ttid
        wvAppParams.ttid = AppInfo.getTTID()
        // 设备唯一标示
        wvAppParams.deviceId = AppInfo.getUtdid()
        //=======================UC安全图片防伪 start==============================================================
        val ucHASettings = UCHASettings()
        //UC 开放平台的AppId
        ucHASettings.appid = UC_HA_APP_ID
        // UC 开放平台的AppSecret
        ucHASettings.appSecret = UC_APP_SECRET
        // The UC settings are attached before the params object is handed on below, so both
        // receivers get them.
        wvAppParams.ucHASettings = ucHASettings
        //=======================UC安全图片防伪 end================================================================
        WVAppParamsManager.getInstance().params = wvAppParams
        // The same WVAppParams instance goes to both WVAppParamsManager and GlobalConfig.
        GlobalConfig.getInstance().initParams(wvAppParams)

        //=======================UC视频播放 start==================================================================
        // 设置UC播放器下载地址
        val ucPlayerUrl = ConfigUtils.readStringConfig("apollo_cdn_url", "")
        // The player URL read from the "apollo_cdn_url" config is passed on unchecked, whatever
        // the config returns.
        GlobalSettings.set(SettingKeys.SdkUseUCPlayer, true)
        UCSoSettings.getInstance().setUCPlayerUrl(ucPlayerUrl)
        // UC播放器开关
        WVCommonConfig.commonConfig.useUCPlayer = true
        //=======================UC视频播放 end================================================================

        //===================config start====================================
        TBConfigManager.getInstance().initEarly(AppInfo.getAppContext())
        //初始化目录
        ConfigStorage.initDirs()
        //初始化通用配置
        WVCommonConfig.getInstance().init()
        //加载URL白名单
        WVURLConfig.getInstance().init()
        //加载DomainConfig
        WVDomainConfig.getInstance().init()
        //加载Cookie白名单
        WVCookieConfig.getInstance().init()
        //加载UC内核配置
        WVUCCoreConfig.getInstance().init()
        // Each config was init()ed above before being registered under its key; initConfig runs
        // only after all five registrations.
        WVConfigManager.getInstance()
            .registerConfigImpl("windvane_common", WVCommonConfig.getInstance())
        WVConfigManager.getInstance()
            .registerConfigImpl("windvane_domain", WVDomainConfig.getInstance())
        WVConfigManager.getInstance()
            .registerConfigImpl("WindVane_URL_config", WVURLConfig.getInstance())
        WVConfigManager.getInstance()
            .registerConfigImpl("cookie_black_list", WVCookieConfig.getInstance())
        WVConfigManager.getInstance()
            .registerConfigImpl("windvane_uc_core", WVUCCoreConfig.getInstance())
        TBConfigManager.getInstance().initConfig()
        //===================config end  =====================================
        //设置自定义的文件上传服务
        WVCamera.registerUploadService(TBUploadService::class.java)
        //注册Mtop服务
        MtopWVPluginRegister.register()
        //注册各个插件
        WVAPI.setup()
        // WindVane监控
        WVMonitor.init()
        //UC内核就绪后配置WPK
        WVCoreSettings.getInstance().setCoreEventCallback(object : CoreEventCallback() {
            // Runs when WindVane fires the core event, not during initWindVane itself.
            override fun onUCCorePrepared() {
                super.onUCCorePrepared()
                // Custom WPK fields are set only once the UC core reports it is prepared.
                prepareWPKSDK()
            }
        })
        //注册monitor
        WVBridgeMonitor.registerCallbackMonitor(HybridMonitor())
        //预读取webp类型开关配置
        WebPFixUtils.preloadConfig()

        //=========================ZCache start=======================================

        //设置Context
        GlobalConfig.context = AppInfo.getApplication()
        // 设置离线包标记信息
        GlobalConfig.zType = CONFIG_Z_TYPE
        // 设置ZCache环境
        val zCacheEnv =
            if (AppInfo.env == RELEASE) Environment.Release else Environment.Debug
        // The environment is set before setup. Unlike WindVane, PREVIEW gets Debug here, since
        // only env 0 maps to Release.
        ZCache.setEnv(zCacheEnv)
        ZCache.setup(AppInfo.getAppContext(), AppInfo.appKey, AppInfo.appVersionName)
        //=========================ZCache end =======================================
        this.urlLoadInterceptor = urlLoadInterceptor
        //注册同层渲染事件回调
        WVEventService.getInstance().addEventListener(StandardEventDispatcher)

        // 提前唤醒SDK
        PrestartUpProxy.startupAsync(AppInfo.getAppContext())
        //提前初始化ucsdk
        WVUCWebView.staticInitializeOnce()

        // Set before afterInitTask, so the task already sees the container as initialized.
        isInited = true
        // Runs synchronously on the thread that called initWindVane.
        afterInitTask()
        Logger.d(TAG, "initWindVane finished")
    }


    /**
     * WPK实时检测SDK
     * 在WPK初始化之前需要设置自定义字段，如下
     */
    fun prepareWPKSDK() {
        Logger.d(TAG, "prepareWPKSDK")
        // 设置自定义字段
        val customData = HashMap<String, String>()
        customData["bver"] = AppInfo.getVersionName()
        // The value is "debug" or "release" depending on AppInfo.isDebug().
        customData["bsver"] = if (AppInfo.isDebug()) "debug" else "release"
        //添加日志平台所需的信息
        // 设置渠道包或者渠道号构建的serial号
        customData["bserial"] = AppInfo.getMTLBuildId()
        // The safe cast means that a missing or differently typed service yields null, and then no
        // uid is added.
        val userCenterService = DRouter.build(IUserCenter::class.java).service as? IUserCenter
        val userId = userCenterService?.getUIDSync()
        // The uid is added only when it is non-null and non-blank; for example, "" or "  " is left
        // out.
        if(!userId.isNullOrBlank()){
            customData["uid"] = userId
        }
        customData["utdid"] = AppInfo.getUtdid()
        // All collected fields are passed to WpkUtils in a single map.
        WpkUtils.setWpkCommonCustomFields(customData)
    }
}
