/*
 * Pulls AI fortune data in the background only when AIWidgetManager reports it is due, stores the
 * result, then re-renders every placed fortune widget on the main thread.
 */
package com.tmall.campus.community.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI运势 刷新
 */
object AIFortuneRefreshHelper {
    const val TAG = "AIFortune"

    fun refresh(context: Context) {
        // Runs on GlobalScope's default dispatcher, where the request and save happen; only the UI
        // step switches to Main.
        GlobalScope.launch {
            if (!AIWidgetManager.needToPullFortuneData()) return@launch
            val data = AIWidgetManager.requestAIFortune()
            AIWidgetManager.saveAIFortuneDataToStorage(data)
            withContext(Dispatchers.Main) { updateWidgetUI(context) }
        }
    }

    /**
     * 刷新小组件UI
     */
    fun updateWidgetUI(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context, AIFortuneWidgetProvider::class.java)
        val widgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        // A fresh provider instance is created only to reuse its updateWidgetUI for all placed
        // ids.
        val aiFortuneWidgetProvider = AIFortuneWidgetProvider()
        aiFortuneWidgetProvider.updateWidgetUI(context, appWidgetManager, widgetIds)
    }
}
