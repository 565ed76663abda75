/*
 * Drives a 2x2 home-screen AI assistant widget. It themes the views for light or dark system mode,
 * shows a randomly picked question, and binds three tap targets that open the assistant route
 * through WidgetDispatchActivity. onUpdate and the custom broadcasts in onReceive lead into a full
 * themed render followed by a partial update that carries the question text and click bindings.
 * Every step writes into one lazily built RemoteViews held in remoteViews, so actions queued
 * earlier ride along with later updates. The shown question is persisted under KEY_AI_QUESTION so
 * the question tap can carry it and a theme change can restore it.
 */
package com.tmall.campus.community.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.tmall.campus.community.BitmapUtils
import com.tmall.campus.community.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.WidgetType
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences

class AIAssistantWidgetProvider2x2 : AppWidgetProvider() {

    companion object {
        const val TAG = "AIAssistantWidgetProvider2x2"
        /**
         * Distinct request codes keep the three PendingIntents apart. Their Intents target the
         * same activity and differ only in extras, which PendingIntent matching ignores. With a
         * shared code they would collapse into one PendingIntent whose extras the last call
         * overwrites.
         */
        const val REQUEST_LAUNCH = 20
        const val REQUEST_OPEN = 21
        const val REQUEST_QUESTION = 22

        /**
         * Holds the question currently on screen; written in updateQuestionsUI and read for the
         * question tap and on a UI mode change.
         */
        const val KEY_AI_QUESTION = "click_ai_question"
    }

    /**
     * Built once by createViews and reused, so set calls accumulate on the same object and each
     * later update resends all actions queued so far.
     */
    @JvmField
    var remoteViews: RemoteViews? = null

    /**
     * Runs when the first instance is placed; it only logs and reports the add event, and nothing
     * is rendered here.
     */
    override fun onEnabled(context: Context?) {
        WidgetLogger.report(TAG, "onEnabled")
        Logger.viewClick("page_widget_dispatch", BlockEnum.ASSISTANT_WIDGET_2X2_ADD.block)

    }

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        WidgetLogger.report(TAG, "onUpdate")
        // With no placed instances there is nothing to draw, so neither the views nor the
        // background refresh are set up.
        if (appWidgetIds.isEmpty()) {
            return
        }
        createViews(context)
        // 设置后台更新
        AIAssistantRefreshWorker.refresh(context, WidgetType.AI_ASSISTANT_SMALL)
        updateWidgetUI(context, appWidgetManager, appWidgetIds)
    }

    fun createViews(context: Context) {
        if (null == remoteViews) {
            remoteViews = RemoteViews(context.packageName, R.layout.widget_ai_assistant_2x2)
        }
    }

    fun updateWidgetUI(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        // Order matters: updateAppWidget in the first step replaces the whole widget, while the
        // partial update that follows only adds the question text and click bindings on top.
        updateDefaultUI(context, appWidgetManager, appWidgetIds)
        updateQuestionsUI(context, appWidgetManager, appWidgetIds)
    }

    /**
     * 更新默认UI
     */
    fun updateDefaultUI(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        createViews(context)
        remoteViews?.apply {
            // This single dark-mode check picks every light/dark resource pair below, so all views
            // switch theme together.
            val isDark: Boolean = AIWidgetManager.isSystemDarkMode()

            setImageViewBitmap(
                R.id.iv_bg_widget,
                BitmapUtils.getRoundCornerBitmap(
                    context,
                    if (isDark) R.drawable.bg_ai_assistant_short_dark else R.drawable.bg_ai_assistant_short_light,
                    AIWidgetManager.dp17
                )
            )
            // Only the bottom corners of the question panel are rounded, using the same
            // AIWidgetManager.dp17 radius as the widget background.
            setImageViewBitmap(
                R.id.iv_bg_ai_questions,
                BitmapUtils.getBottomRoundCornerBitmap(
                    context,
                    if (isDark) R.drawable.bg_ai_question_short_dark else R.drawable.bg_ai_question_short_light,
                    AIWidgetManager.dp17
                )
            )

            setImageViewResource(
                R.id.iv_widget_logo,
                if (isDark) R.drawable.ic_assistant_circle_logo_dark else R.drawable.ic_assistant_circle_logo_light
            )
            setTextColor(
                R.id.tv_widget_name,
                Resource.getColor(if (isDark) R.color.white else com.tmall.campus.ui.R.color.ct_store_goods)
            )
            setImageViewResource(
                R.id.iv_search, if (isDark) R.drawable.ic_ai_search_dark else R.drawable.ic_ai_search
            )
            setImageViewResource(
                R.id.iv_ds_logo,
                if (isDark) R.drawable.ic_deepseek_logo_dark else R.drawable.ic_deepseek_logo_light
            )

            setImageViewResource(
                R.id.iv_star,
                if (isDark) R.drawable.ic_question_star_dark else R.drawable.ic_question_star_light
            )

            setTextColor(
                R.id.tv_question, Resource.getColor(
                    if (isDark) com.tmall.campus.ui.R.color.ct_ai_question_dark
                    else com.tmall.campus.ui.R.color.ct_ai_question_light
                )
            )
            // RemoteViews has no background setter, so the search box background is set by having
            // setInt call the view's setBackgroundResource by name.
            setInt(
                R.id.ll_search_box, "setBackgroundResource",
                if (isDark) R.drawable.bg_ai_search_box_dark else R.drawable.bg_ai_search_box_light
            )
        }

        // Pushes the full themed render to each instance; submitRender skips this when remoteViews
        // is null.
        submitRender(appWidgetManager, appWidgetIds, remoteViews)
    }

    /**
     * 更新题库中的问题
     */
    fun updateQuestionsUI(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        if (appWidgetIds.isEmpty()) {
            return
        }
        // createViews only reads the package name, so the application context serves here as well
        // as the passed one.
        createViews(AppInfo.getAppContext())
        remoteViews?.apply {
            // When no question comes back, the text view and the stored key both keep the previous
            // question.
            AIWidgetManager.pickQuestionRandomly()?.let {
                WidgetLogger.report(TAG, "updateQuestionsUI", it)
                // Stored before updateClickEvent runs, because that method reads this key for the
                // question tap's extra; reversing the order would attach the previous question.
                KVPreferences.put(KEY_AI_QUESTION, it)
                setTextViewText(R.id.tv_question, it)
            }
        }

        updateClickEvent(context, appWidgetManager, appWidgetIds)
    }

    fun updateClickEvent(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        WidgetLogger.report(TAG, "updateClickEvent")

        // FLAG_UPDATE_CURRENT lets each rebind refresh the extras of an existing PendingIntent,
        // notably the question; FLAG_IMMUTABLE gives the explicit mutability that newer Android
        // versions require.
        val pendingFlag =
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Widget初始化时进行事件绑定
        val intentLaunch = Intent(context, WidgetDispatchActivity::class.java)
        intentLaunch.putExtra("route_path", "/web/ai/assistant")
        intentLaunch.putExtra(
            "widget_type", "AI_ASSISTANT_SMALL"
        )
        val intentLaunchPendingIntent =
            PendingIntent.getActivity(context, REQUEST_LAUNCH, intentLaunch, pendingFlag)
        // The root catches taps elsewhere on the widget; the search box and question row get their
        // own bindings below.
        remoteViews?.setOnClickPendingIntent(R.id.rootView, intentLaunchPendingIntent)

        val intentOpen = Intent(context, WidgetDispatchActivity::class.java)
        intentOpen.putExtra("route_path", "/web/ai/assistant")
        intentOpen.putExtra(
            "widget_type", "AI_ASSISTANT_SMALL"
        )
        val intentOpenPendingIntent =
            PendingIntent.getActivity(context, REQUEST_OPEN, intentOpen, pendingFlag)
        remoteViews?.setOnClickPendingIntent(R.id.ll_search_box, intentOpenPendingIntent)

        val intentPreQuest = Intent(context, WidgetDispatchActivity::class.java)
        intentPreQuest.putExtra("route_path", "/web/ai/assistant")
        intentPreQuest.putExtra(
            "widget_type", "AI_ASSISTANT_SMALL"
        )
        // If updateQuestionsUI just stored a question, this tap opens the assistant route with
        // that text as the question extra; with nothing stored it passes an empty string.
        intentPreQuest.putExtra(
            "question", KVPreferences[KEY_AI_QUESTION, ""]
        )
        val intentPreQuestPendingIntent =
            PendingIntent.getActivity(context, REQUEST_QUESTION, intentPreQuest, pendingFlag)
        remoteViews?.setOnClickPendingIntent(R.id.rl_question, intentPreQuestPendingIntent)

        // A partial update merges these actions into what is already shown rather than replacing
        // the layout, so it builds on the full render sent earlier.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews)
    }

    fun submitRender(
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        remoteViews: RemoteViews?
    ) {
        WidgetLogger.report(TAG, "submitRender")
        if (appWidgetIds.isEmpty() || null == remoteViews) {
            return
        }
        // Every instance receives the same RemoteViews, so all placed 2x2 widgets show the same
        // content.
        appWidgetIds.forEach { appWidgetId ->
            appWidgetManager.updateAppWidget(
                appWidgetId, remoteViews
            )
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive still dispatches the standard widget broadcasts, such as the system
        // update to onUpdate; the custom actions below are handled in addition.
        super.onReceive(context, intent)
        if (null == context) return
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, AIAssistantWidgetProvider2x2::class.java)
        // Ids of each placed instance of this provider; the array may be empty.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

        when (intent?.action) {
            "com.tmall.campus.community.widget.ACTION_UI_MODE_CHANGE" -> {
                // A UI mode change re-themes the views and restores the stored question and the
                // click bindings, since the full update replaces the whole widget.
                createViews(context)
                // An empty stored string counts as no question and leaves the text as it is.
                KVPreferences.get(KEY_AI_QUESTION, "")?.takeIf { it.isNotEmpty() }
                    ?.let { remoteViews?.setTextViewText(R.id.tv_question, it) }
                updateDefaultUI(context, appWidgetManager, appWidgetIds)
                // Guarded because, unlike submitRender, updateClickEvent does not check for an
                // empty id array.
                if (appWidgetIds.isNotEmpty()) updateClickEvent(context, appWidgetManager, appWidgetIds)
            }

            "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE" -> {
                // Reruns the whole onUpdate path, including the refresh call and a new random
                // question.
                onUpdate(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    /**
     * Runs when the last instance is removed; it only logs and reports the removal.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        WidgetLogger.report(TAG, "onDisabled")
        Logger.viewClick("page_widget_dispatch", BlockEnum.ASSISTANT_WIDGET_2X2_REMOVE.block)

    }
}
