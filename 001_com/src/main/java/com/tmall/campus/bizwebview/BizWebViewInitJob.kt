/*
 * Startup task that sets up the WindVane web container and then connects the app's web-facing
 * features to it. run passes a WebHookInterceptor and a callback to WebContainer.initWindVane.
 * That callback, initBizPlugins, registers the JS bridge plugin classes under the names page
 * scripts call. It then initializes embedded native views, the open API, interceptors, push
 * processors and cookies, and finally starts the Themis SDK. Nothing after the interceptor is
 * created here directly; it all happens only once initWindVane invokes the callback.
 */
package com.tmall.campus.bizwebview

import android.taobao.windvane.jsbridge.WVPluginManager

import com.taobao.themis.inside.TMSSDK
import com.tmall.campus.ad.plugin.AdBridge
import com.tmall.campus.ad.plugin.EmbedAdView
import com.tmall.campus.and.share.ShareJsBridge
import com.tmall.campus.bizwebview.campat.CWVCamera
import com.tmall.campus.bizwebview.cookie.CookieProcessor
import com.tmall.campus.bizwebview.interceptor.Interceptors
import com.tmall.campus.bizwebview.interceptor.impl.WebHookInterceptor
import com.tmall.campus.bizwebview.openapi.WebOpenApi
import com.tmall.campus.bizwebview.plugin.CampusWebAppJsBridge
import com.tmall.campus.bizwebview.plugin.CashierJsBridge
import com.tmall.campus.bizwebview.plugin.CertificationJsBridge
import com.tmall.campus.bizwebview.plugin.ClipboardJsBridge
import com.tmall.campus.bizwebview.plugin.DeviceJsBridge
import com.tmall.campus.bizwebview.plugin.FeedbackJsBridge
import com.tmall.campus.bizwebview.plugin.MessageJsBridge
import com.tmall.campus.bizwebview.plugin.NFCJsBridge
import com.tmall.campus.bizwebview.plugin.NavigatorJsBridge
import com.tmall.campus.bizwebview.plugin.PayJsBridge
import com.tmall.campus.bizwebview.plugin.ReceivedCardJsBridge
import com.tmall.campus.bizwebview.plugin.TCWVPhoto
import com.tmall.campus.bizwebview.plugin.VocLockBridge
import com.tmall.campus.bizwebview.plugin.WVBluetooth
import com.tmall.campus.bizwebview.plugin.WidgetJsBridge
import com.tmall.campus.bizwebview.plugin.WindVaneDevelopTool
import com.tmall.campus.bizwebview.plugin.ZMUnlockJsBridge
import com.tmall.campus.bizwebview.push.CollectCardPushProcessor
import com.tmall.campus.bizwebview.push.GooseProcessor
import com.tmall.campus.bizwebview.push.WebPushProcessor
import com.tmall.campus.bizwebview.storage.StorageJsBridge
import com.tmall.campus.community.post.plugin.PostJsBridge
import com.tmall.campus.flower.FlowerJsBridge
import com.tmall.campus.home.plugin.CalendarBridge
import com.tmall.campus.bill.plugin.AIBookkeeping
import com.tmall.campus.logger.Logger
import com.tmall.campus.map.MapPluginManager
import com.tmall.campus.map.widget.EmbedMapView
import com.tmall.campus.scancode.widget.EmbedCameraView
import com.tmall.campus.school.plugin.SchoolJsBridge
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.webview.WebContainer
import com.tmall.campus.webview.inspect.JSIInspector
import com.tmall.ighw.wireless.task.annotations.Task

/**
 * The task runs at priority 4 and is not a key job. Its process-name pattern admits only letters
 * and dots, so under a whole-name match a process name with a colon suffix fails it.
 */
@Task(
    name = "webview",
    priority = 4,
    keyJob = false,
    procNamePattern = "[a-zA-Z.]+"
)
/**
 * Implements Runnable so the task framework can start it through run.
 */
class BizWebViewInitJob : Runnable {


    override fun run() {
        initWebContainer()
    }

    fun initWebContainer() {
        val interceptor = WebHookInterceptor()
        // initBizPlugins is handed over as a lambda, so it runs when and on whichever thread
        // initWindVane calls it, not inline here.
        WebContainer.initWindVane(interceptor) { initBizPlugins() }
    }

    /**
     * Each registerPlugin call binds a script-visible name to a plugin class, and pages must use
     * that name, which can differ from the class. For example, "WVCamera" maps to CWVCamera and
     * "Navigator" maps to NavigatorJsBridge.
     */
    fun initBizPlugins() {
        WVPluginManager.registerPlugin("Navigator", NavigatorJsBridge::class.java)
        WVPluginManager.registerPlugin("DeviceJsBridge", DeviceJsBridge::class.java)
        WVPluginManager.registerPlugin("WVBluetooth", WVBluetooth::class.java)
        WVPluginManager.registerPlugin("WVCamera", CWVCamera::class.java)
        WVPluginManager.registerPlugin("ShareJsBridge", ShareJsBridge::class.java)
        WVPluginManager.registerPlugin("FlowerJsBridge", FlowerJsBridge::class.java)
        WVPluginManager.registerPlugin("Cashier", CashierJsBridge::class.java)
        WVPluginManager.registerPlugin("PayJsBridge", PayJsBridge::class.java)
        WVPluginManager.registerPlugin("SchoolJsBridge", SchoolJsBridge::class.java)
        WVPluginManager.registerPlugin("FeedbackJsBridge", FeedbackJsBridge::class.java)
        WVPluginManager.registerPlugin("WVDevelopTool", WindVaneDevelopTool::class.java)
        WVPluginManager.registerPlugin("CalendarBridge", CalendarBridge::class.java)
        WVPluginManager.registerPlugin("AIBookkeeping", AIBookkeeping::class.java)
        WVPluginManager.registerPlugin("StorageJsBridge", StorageJsBridge::class.java)
        WVPluginManager.registerPlugin("AdBridge", AdBridge::class.java)
        WVPluginManager.registerPlugin("MessageJsBridge", MessageJsBridge::class.java)
        // Written fully qualified because this class is not among the imports.
        WVPluginManager.registerPlugin("MeshDeviceJsBridge", com.tmall.campus.mesh.plugin.MeshDeviceJsBridge::class.java)
        WVPluginManager.registerPlugin("TCWVPhoto", TCWVPhoto::class.java)
        WVPluginManager.registerPlugin("ClipboardJsBridge", ClipboardJsBridge::class.java)
        WVPluginManager.registerPlugin("PostJsBridge", PostJsBridge::class.java)
        WVPluginManager.registerPlugin("CampusWebApp", CampusWebAppJsBridge::class.java)
        WVPluginManager.registerPlugin("WidgetJsBridge", WidgetJsBridge::class.java)
        WVPluginManager.registerPlugin("NFCJsBridge", NFCJsBridge::class.java)
        WVPluginManager.registerPlugin("ZMUnlockJsBridge", ZMUnlockJsBridge::class.java)
        WVPluginManager.registerPlugin("CertificationJsBridge", CertificationJsBridge::class.java)
        WVPluginManager.registerPlugin(
            "ReceivedCardJsBridge", ReceivedCardJsBridge::class.java
        )
        // Pages reach VocLockBridge through the name VocLockJsBridge, not through the class name.
        WVPluginManager.registerPlugin(
            "VocLockJsBridge", VocLockBridge::class.java
        )

        // After the bridges, the embedded map, camera and ad views and the remaining web services
        // are set up in a fixed sequence, all still inside this callback.
        MapPluginManager.init()
        EmbedCameraView.register()
        EmbedMapView.register()
        EmbedAdView.register()
        WebOpenApi.initOpenApi()
        Interceptors.init()
        JSIInspector.loadLatestJs()
        WebPushProcessor.init()
        CollectCardPushProcessor.init()
        GooseProcessor.init()
        CookieProcessor.prepareCookie()

        // themis 初始化
        try {
            // The listener only logs each stage. Necessary and complete success are logged as
            // info, and failure is logged as an error with no retry.
            TMSSDK.init(AppInfo.getAppContext(), object : TMSSDK.InitListener {
                override fun onNecessaryInitSuccess() {
                    Logger.i(TAG, "onNecessaryInitSuccess")
                }

                override fun onCompleteInitSuccess() {
                    Logger.i(TAG, "onCompleteInitSuccess")
                }

                override fun onInitFail() {
                    Logger.e(TAG, "onInitFail")
                }
            })
        } catch (e: Exception) {
            // A synchronous exception from TMSSDK.init is caught here, so it cannot escape the
            // callback, and the plugins and services registered above stay in place.
            Logger.e(TAG, "TMSSDK.init error " + e.message)
        }
    }

    companion object {
        /**
         * Log tag used by the Themis listener and by its error path.
         */
        const val TAG = "BizWebViewInitJob"
    }
}
