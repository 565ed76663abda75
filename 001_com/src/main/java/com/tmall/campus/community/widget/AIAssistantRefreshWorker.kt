/*
 * Refreshes the AI assistant home-screen widgets. A background coroutine checks whether new
 * questions are needed, then fetches and stores them. It then switches to the main thread to
 * redraw every placed widget of the requested size, and each size maps to one provider class.
 */
package com.tmall.campus.community.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import com.tmall.campus.ui.bean.WidgetType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AIAssistantRefreshWorker {
    const val TAG = "AIAssistantWidgetProvider"
    const val WORKER_2x2 = "AIAssistantWidgetProvider2x2_Worker"
    const val WORKER_4x2 = "AIAssistantWidgetProvider4x2_Worker"

    fun refresh(context: Context, widgetType: WidgetType) {
        GlobalScope.launch {
            // When no pull is needed, the coroutine ends without redrawing anything.
            if (!AIWidgetManager.needToPullQuestions()) {
                return@launch
            }

            val questions = AIWidgetManager.requestAIQuestions()
            AIWidgetManager.saveQuestionDataToStorage(questions)

            withContext(Dispatchers.Main) {
                updateWidgetUI(context, widgetType)
            }
        }
    }

    fun updateWidgetUI(context: Context, widgetType: WidgetType?) {
        // A null type returns at once, before logging.
        widgetType ?: return
        WidgetLogger.report(TAG, "updateWidgetUI", widgetType.name)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // SMALL goes to the 2x2 provider and MEDIUM to the 4x2 one; any other type is logged but
        // otherwise ignored.
        if (widgetType == WidgetType.AI_ASSISTANT_SMALL) {
            val appWidgetIds = appWidgetManager
                .getAppWidgetIds(
                    ComponentName(
                        context,
                        AIAssistantWidgetProvider2x2::class.java
                    )
                )
            // A new provider instance is built only to push questions to all ids found above.
            AIAssistantWidgetProvider2x2().updateQuestionsUI(context, appWidgetManager, appWidgetIds)
        } else if (widgetType == WidgetType.AI_ASSISTANT_MEDIUM) {
            val appWidgetIds = appWidgetManager
                .getAppWidgetIds(
                    ComponentName(
                        context,
                        AIAssistantWidgetProvider4x2::class.java
                    )
                )
            AIAssistantWidgetProvider4x2().updateQuestionsUI(context, appWidgetManager, appWidgetIds)
        }
    }
}
