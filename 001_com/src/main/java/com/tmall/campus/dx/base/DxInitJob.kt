/*
 * Runs as a startup task that sets up the DinamicX engine for the whole app and then the ability
 * layer. run fills one DXGlobalInitConfig builder with a custom webview widget, a bridge to the
 * app's image loader and stock implementations, then hands it to AliDinamicX.initV3. In debug
 * builds it next tries to start devtools through reflection. Finally it gives MegaUtils the app
 * context, registers an init executor with InitMgr and calls
 * TAKAbilityEngineWrapper.registerWeexAndWindvane.
 */
package com.tmall.campus.dx.base

import android.app.Application
import android.content.Context
import android.widget.ImageView
import com.alibaba.ability.IInitExecutor
import com.alibaba.ability.InitMgr
import com.alibaba.ability.MegaUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.taobao.android.dinamicx.AliDXHardwareInterfaceImpl
import com.taobao.android.dinamicx.AliDXRichTextImageImpl
import com.taobao.android.dinamicx.AliDinamicX
import com.taobao.android.dinamicx.DXAppMonitorImpl
import com.taobao.android.dinamicx.DXGlobalInitConfig
import com.taobao.android.dinamicx.DXHttpLoader
import com.taobao.android.dinamicx.DXRemoteLogImpl
import com.taobao.android.dinamicx.DXUmbrellaImpl
import com.taobao.android.dinamicx.model.DXLongSparseArray
import com.taobao.android.dinamicx.widget.DXImageWidgetNode
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode
import com.taobao.android.dinamicx.widget.IDXWebImageInterface
import com.taobao.android.tbabilitykit.TAKAbilityEngineWrapper
import com.tmall.campus.dx.register.AbilityEntrance
import com.tmall.campus.dx.widget.DXCampusWebViewWidgetNode
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ResourceUtils
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    name = "dx",
    priority = 4,
    keyJob = true, // 关键Job
    procNamePattern = "[a-zA-Z.]+" //自己声明的那个进程要初始化就写什么。
)
class DxInitJob : Runnable {

    companion object {
        const val TAG = "DxInitJob"
    }
    override fun run() {
        Logger.d(TAG, "start")
        val builder = DXGlobalInitConfig.Builder()
        // Sparse array keyed by long widget ids; 5 is only the starting capacity, and one entry is
        // put here.
        val dxWidgetMap = DXLongSparseArray<IDXBuilderWidgetNode>(5)
        // 注册webview组件
        dxWidgetMap.put(
            -2376990869919260625L,
            DXCampusWebViewWidgetNode.Builder()
        )
        // The map is stored on the builder, so the webview builder is known to the engine once
        // initV3 runs.
        builder.withDxWidgetMap(dxWidgetMap)
        builder.withWebImageInterface(object : IDXWebImageInterface {
            override fun setImage(
                view: ImageView,
                orginUrl: String,
                option: DXImageWidgetNode.ImageOption?
            ) {
                // Uses the smallest corner radius as one uniform radius, e.g. radii 8, 4, 8, 4
                // give 4; with no option or no radii the chain yields null and the radius is 0.
                val minRadius = option?.cornerRadii?.min() ?: 0
                // The radius is passed through ResourceUtils.px2dip with the application context
                // before it reaches load.
                view.load(
                    orginUrl,
                    roundingRadius = ResourceUtils.px2dip(AppInfo.appContext, minRadius),
                    transformation = if (view.scaleType == ImageView.ScaleType.CENTER_CROP) {
                        CenterCrop()
                    } else {
                        null
                    }
                )
            }

            // Image views are created bare; setImage does all loading and rounding.
            override fun buildView(context: Context?): ImageView  =  ImageView(
                context
            )

        })
        builder.withRichTextImageInterface(AliDXRichTextImageImpl())
        builder.withHardwareInterface(AliDXHardwareInterfaceImpl())
        builder.withAppMonitor(DXAppMonitorImpl())
        builder.withRemoteDebugLog(DXRemoteLogImpl())
        builder.withDxDownloader(DXHttpLoader())
        builder.withUmbrellaImpl(DXUmbrellaImpl())

        // Every with* call above must come before this call, because the builder is handed over
        // here.
        AliDinamicX.initV3(AppInfo.appContext, builder, AppInfo.isDebug)
        if (AppInfo.isDebug) {
            // Devtools is looked up by name through reflection, so if the class or method is
            // absent the exception is only printed and startup carries on.
            try {
                val devtoolsInitializerClass = Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer")
                val initMethod = devtoolsInitializerClass.getDeclaredMethod(
                    "init",
                    Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer\$ModulesFactory"),
                    Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer\$WebSocketFactory")
                )
                // The first null is the receiver, as init is called as a static method; the two
                // factory arguments are both passed as null.
                initMethod.invoke(null, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The context is set before the executor is registered with InitMgr below.
        MegaUtils.setAppContext(AppInfo.appContext)
        // 此处注册ability的init方法
        InitMgr.setupExecutor(object : IInitExecutor {
            override fun init(application: Application?, map: HashMap<String?, Any?>?) {
                Logger.d(TAG, "InitExecutor init")
                TAKAbilityEngineWrapper.init()
                // 注册参与open mega的能力
                AbilityEntrance.init()
            }
        }, null, null)

        // Called directly here, so it does not wait for the executor above to run.
        TAKAbilityEngineWrapper.registerWeexAndWindvane()

    }
}
