/*
 * Starts adding a home-screen widget for a provider class, either through the launcher's pin
 * request or through a manual guide dialog. addAppWidget sends vivo, MIUI and OPPO devices, and
 * launchers without pin support, to showManualGuide. showManualGuide maps the class name to a
 * WidgetType and opens WidgetManualGuideDialog. Other devices get a pin request whose success
 * fires an ACTION_PIN_WIDGET_SUCCESS broadcast. isAppWidgetExist checks placement separately.
 */
package com.tmall.campus.ui.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.tmall.campus.ui.bean.WidgetType
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.OSUtils

object AppWidgetHelper {

    const val TAG = "AppWidgetHelper"

    const val ACTION_PIN_WIDGET_SUCCESS = "com.tmall.campus.ui.appwidget.ACTION_PIN_WIDGET"

    /**
     * The helper object's own hashCode serves as the PendingIntent request code and stays fixed
     * for the life of the process.
     */
    val ADD_REQUEST_CODE = hashCode()

    const val SHORT_AI_PROVIDER_CLASSNAME = "AIAssistantWidgetProvider2x2"
    const val LONG_AI_PROVIDER_CLASSNAME = "AIAssistantWidgetProvider4x2"
    const val AI_FORTUNE_TELLING = "AIFortuneWidgetProvider"

    fun isAppWidgetExist(context: Context, widgetClassName: String): Boolean {
        val provider = ComponentName(context, widgetClassName)
        val manager = AppWidgetManager.getInstance(context)
        // True once at least one instance of this provider has been placed on a home screen.
        return !manager.getAppWidgetIds(provider)!!.isEmpty()
    }

    fun addAppWidget(context: Context, widgetClassName: String) {
        val manager = AppWidgetManager.getInstance(context)

        // These vendors always get the guide, even when the launcher reports pin support.
        if (OSUtils.isVivo() || OSUtils.isMiui() || OSUtils.isOppo()) {
            showManualGuide(widgetClassName, context)
            return
        }

        if (manager.isRequestPinAppWidgetSupported) {
            val provider = ComponentName(context, widgetClassName)
            val callback = Intent(ACTION_PIN_WIDGET_SUCCESS)
                .setPackage(AppInfo.getAppContext().packageName)
            // The broadcast is limited to this app's package. FLAG_UPDATE_CURRENT with the fixed
            // request code keeps one shared PendingIntent across calls.
            val successCallback = PendingIntent.getBroadcast(
                context, ADD_REQUEST_CODE, callback,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            manager.requestPinAppWidget(provider, null, successCallback)
        } else {
            showManualGuide(widgetClassName, context)
        }
    }

    fun showManualGuide(widgetClassName: String, context: Context) {
        // Matching is by substring in this order, so a fully qualified class name also works. No
        // match gives null, and then no dialog is shown.
        val type = when {
            widgetClassName.contains(SHORT_AI_PROVIDER_CLASSNAME) -> WidgetType.AI_ASSISTANT_SMALL
            widgetClassName.contains(LONG_AI_PROVIDER_CLASSNAME) -> WidgetType.AI_ASSISTANT_MEDIUM
            widgetClassName.contains(AI_FORTUNE_TELLING) -> WidgetType.AI_FORTUNE_TELLING
            else -> null
        }
        (context as? FragmentActivity)?.let {
            type?.apply { showManualWidgetGuide(it.supportFragmentManager, this) }
        }
    }

    fun showManualWidgetGuide(
        fragmentManager: FragmentManager,
        widgetType: WidgetType
    ) {
        WidgetManualGuideDialog.newInstance(widgetType)
            .show(fragmentManager, "widget_manual_guide")
    }
}
