/*
 * Reacts to the app moving between foreground and background. Coming to the front rechecks
 * community tab and AI post visibility and reports active status. Going to the back tells each
 * placed AI widget to refresh.
 */
package com.tmall.campus.community

import android.content.Intent
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.widget.AIAssistantWidgetProvider2x2
import com.tmall.campus.community.widget.AIAssistantWidgetProvider4x2
import com.tmall.campus.community.widget.AIFortuneWidgetProvider
import com.tmall.campus.ui.appwidget.AppWidgetHelper
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle

class CommunityLifeCycleCallback : AppLifecycle.LifecycleCallback() {
    override fun onForeground() {
        CommunityRepository.checkCommunityTabVisible()
        CommunityRepository.checkAIPostVisible()
        CommunityRepository.updateActiveStatus()
    }

    /**
     * Each of the three providers gets its own explicit broadcast with the same
     * ACTION_BACKGROUND_UPDATE action. A broadcast is sent only if AppWidgetHelper finds a widget
     * for that provider's qualified class name, so providers with no placed widget receive
     * nothing.
     */
    override fun onBackground() {
        // qualifiedName is null only for local or anonymous classes, so the null check just
        // satisfies the nullable type.
        val widget2x2Name = AIAssistantWidgetProvider2x2::class.qualifiedName
        if (widget2x2Name != null && AppWidgetHelper.isAppWidgetExist(AppInfo.appContext, widget2x2Name)) {
            val intent = Intent(AppInfo.appContext, AIAssistantWidgetProvider2x2::class.java)
            intent.action = "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE"
            AppInfo.appContext.sendBroadcast(intent)
        }

        val widget4x2Name = AIAssistantWidgetProvider4x2::class.qualifiedName
        if (widget4x2Name != null && AppWidgetHelper.isAppWidgetExist(AppInfo.appContext, widget4x2Name)) {
            val intent = Intent(AppInfo.appContext, AIAssistantWidgetProvider4x2::class.java)
            intent.action = "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE"
            AppInfo.appContext.sendBroadcast(intent)
        }

        val fortuneName = AIFortuneWidgetProvider::class.qualifiedName
        if (fortuneName != null && AppWidgetHelper.isAppWidgetExist(AppInfo.appContext, fortuneName)) {
            val intent = Intent(AppInfo.appContext, AIFortuneWidgetProvider::class.java)
            intent.action = "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE"
            AppInfo.appContext.sendBroadcast(intent)
        }
    }
}
