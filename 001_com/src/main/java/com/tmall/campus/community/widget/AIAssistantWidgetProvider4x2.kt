/*
 * Drives a 4x2 home-screen AI assistant widget. Add and remove events are logged, and each update
 * paints theme-dependent backgrounds, icons and text colours into one cached RemoteViews, fills in
 * two suggested questions and wires up the click intents. onUpdate schedules the refresh worker
 * and then runs updateWidgetUI. That method first pushes a full updateAppWidget from
 * updateDefaultUI, then adds questions and clicks through a partial update. The question pair is
 * kept in KVPreferences, so the click intents and a later theme change reuse the same text.
 * onReceive maps two custom broadcast actions to either a full update or a theme repaint.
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
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.bean.WidgetType
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences

class AIAssistantWidgetProvider4x2 : AppWidgetProvider() {
    /**
     * Built at most once per provider instance by createViews; every update step mutates it in
     * place, so actions set by earlier calls on the same instance are carried into later renders.
     */
    @JvmField
    var remoteViews: RemoteViews? = null

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // Reports the add event; the platform calls onEnabled when the first instance of this
        // widget is placed.
        Logger.viewClick(
            "page_widget_dispatch",
            BlockEnum.ASSISTANT_WIDGET_4X2_ADD.block
        )
        WidgetLogger.report(TAG, "onEnabled")
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        WidgetLogger.report(TAG, "onUpdate")
        // With no placed widgets nothing is built, scheduled or rendered, e.g. a background-update
        // broadcast arriving after all instances were removed.
        if (appWidgetIds.isEmpty()) return
        createViews(context)
        // 异步工作--更新定时刷新任务
        AIAssistantRefreshWorker.refresh(context, WidgetType.AI_ASSISTANT_MEDIUM)
        // 更新 小组件背景、图标 和 问题
        updateWidgetUI(context, appWidgetManager, appWidgetIds)
    }

    fun createViews(context: Context) {
        // Keeps the first RemoteViews, so every caller can invoke this defensively without
        // discarding actions already set on it.
        if (remoteViews != null) return
        remoteViews = RemoteViews(context.packageName, R.layout.widget_ai_assistant_4x2);
    }

    fun updateWidgetUI(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Order matters: the full update must reach the widget before updateQuestionsUI's
        // partiallyUpdateAppWidget merges the question text and click handlers onto it.
        updateDefaultUI(context, appWidgetManager, appWidgetIds)
        updateQuestionsUI(context, appWidgetManager, appWidgetIds)
    }

    fun updateDefaultUI(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        createViews(context)
        remoteViews?.apply {
            // 构建 远端背景
            val isDarkMode = AIWidgetManager.isSystemDarkMode()
            // --> 小组件背景图
            val bgResId = if (isDarkMode) {
                R.drawable.bg_ai_assistant_long_dark
            } else {
                R.drawable.bg_ai_assistant_long_light
            }
            // The whole-widget background is rounded on all corners with the dp17 radius, while
            // the questions background below uses getBottomRoundCornerBitmap with the same radius.
            val rcBg = BitmapUtils.getRoundCornerBitmap(context, bgResId, dp17)
            setImageViewBitmap(R.id.iv_bg_widget, rcBg)

            // --> 猜你想问背景图
            val bgQuestionResId = if (isDarkMode) {
                R.drawable.bg_ai_question_long_dark
            } else {
                R.drawable.bg_ai_question_long_light
            }
            val bottomRcBg = BitmapUtils.getBottomRoundCornerBitmap(context, bgQuestionResId, dp17)
            setImageViewBitmap(R.id.iv_bg_ai_questions, bottomRcBg)

            // --> icon
            setImageViewResource(
                R.id.iv_widget_logo,
                if (isDarkMode) R.drawable.ic_assistant_rectangle_logo_dark else R.drawable.ic_assistant_rectangle_logo_light
            )
            // --> 叉号
            setImageViewResource(
                R.id.iv_cross,
                if (isDarkMode) R.drawable.ic_widget_cross_dark else R.drawable.ic_widget_cross_light
            )
            // --> 搜索框横线
            setImageViewResource(
                R.id.iv_box_line,
                if (isDarkMode) UiR.color.cb_ai_search_line_dark else UiR.color.color_E1E1E1
            )
            // --> center gap
            setImageViewResource(
                R.id.center_gap_1,
                if (isDarkMode) UiR.color.cb_ai_left_line_dark else UiR.color.cb_ai_question_gap
            )
            setImageViewResource(
                R.id.center_gap_2,
                if (isDarkMode) UiR.color.translate_white_90 else R.color.white
            )
            // --> tmall campus
            setTextColor(
                R.id.tv_tmall_campus,
                Resource.getColor(if (isDarkMode) UiR.color.ct_ai_search_box_dark else UiR.color.color_BFBFBF)
            )
            // --> deep seek
            setTextColor(
                R.id.tv_deep_seek,
                Resource.getColor(if (isDarkMode) UiR.color.ct_ai_search_box_dark else UiR.color.color_BFBFBF)
            )

            // 猜你想问
            setImageViewResource(
                R.id.iv_left_star,
                if (isDarkMode) R.drawable.ic_question_star_dark else R.drawable.ic_question_star_light
            )
            setImageViewResource(
                R.id.iv_right_star,
                if (isDarkMode) R.drawable.ic_question_star_dark else R.drawable.ic_question_star_light
            )
            setTextColor(
                R.id.tv_left_question,
                Resource.getColor(if (isDarkMode) UiR.color.ct_ai_question_dark else UiR.color.ct_ai_question_light)
            )
            setTextColor(
                R.id.tv_right_question,
                Resource.getColor(if (isDarkMode) UiR.color.ct_ai_question_dark else UiR.color.ct_ai_question_light)
            )
            // RemoteViews has no direct background setter, so the view's
            // setBackgroundResource(int) is invoked by method name with the chosen drawable id.
            setInt(
                R.id.rl_search_box,
                "setBackgroundResource",
                if (isDarkMode) R.drawable.bg_ai_search_box_dark else R.drawable.bg_ai_search_box_light
            )
        }
        // Sends the accumulated views as a full update to each id; submitRender does nothing when
        // the ids are empty or the views are null.
        submitRender(appWidgetManager, appWidgetIds, remoteViews)
    }

    fun updateQuestionsUI(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        if (appWidgetIds.isEmpty()) return
        // Uses the application context only when the views do not exist yet; otherwise the cached
        // instance is reused.
        createViews(AppInfo.appContext)
        remoteViews?.apply {
            // On a null pair the texts stay unchanged and the stored keys keep the previous pair,
            // so the click intents below still carry the earlier questions, or "" if none was ever
            // stored.
            val pair = AIWidgetManager.pickTwoQuestionsRandomly()
            if (pair != null) {
                WidgetLogger.report(TAG, pair.first, pair.second)
                // Stored before updateClickEvent runs, because that method reads the question text
                // back from KVPreferences rather than from this pair.
                KVPreferences.put(KEY_FIRST_AI_QUESTION, pair.first)
                KVPreferences.put(KEY_SECOND_AI_QUESTION, pair.second)
                setTextViewText(R.id.tv_left_question, pair.first)
                setTextViewText(R.id.tv_right_question, pair.second)
            }
        }
        updateClickEvent(context, appWidgetManager, appWidgetIds)
    }

    fun updateClickEvent(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // 打开 AI助手
        val launch = Intent(context, WidgetDispatchActivity::class.java).apply {
            putExtra("route_path", "/web/ai/assistant")
            putExtra("widget_type", "AI_ASSISTANT_MEDIUM")
        }
        // Each PendingIntent gets its own request code, because intents that differ only in extras
        // compare equal. With a shared code, FLAG_UPDATE_CURRENT would overwrite one question's
        // extras with the other's.
        val pendingLaunch = PendingIntent.getActivity(
            context,
            REQUEST_LAUNCH,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Both the root and the search box open the assistant route without a question; only the
        // two question views pass one.
        remoteViews?.setOnClickPendingIntent(R.id.rootView, pendingLaunch)
        // 搜索框点击，打开 AI助手
        val intent = Intent(context, WidgetDispatchActivity::class.java)
            .putExtra("route_path", "/web/ai/assistant")
            .putExtra("widget_type", "AI_ASSISTANT_MEDIUM")
        val pendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_OPEN,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews?.setOnClickPendingIntent(R.id.rl_search_box, pendingIntent)

        // 打开 AI助手搜索 - 第一个问题
        val firstQuery = KVPreferences.get(KEY_FIRST_AI_QUESTION, "")
        val first = Intent(context, WidgetDispatchActivity::class.java)
            .putExtra("route_path", "/web/ai/assistant")
            .putExtra("question", firstQuery)
            .putExtra("widget_type", "AI_ASSISTANT_MEDIUM")
        val pendingFirstIntent = PendingIntent.getActivity(
            context,
            REQUEST_LEFT_QUESTION,
            first,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews?.setOnClickPendingIntent(R.id.tv_left_question, pendingFirstIntent)
        // 打开 AI助手搜索 - 第二个问题
        val secondQuery = KVPreferences.get(KEY_SECOND_AI_QUESTION, "")
        val second = Intent(context, WidgetDispatchActivity::class.java)
            .putExtra("route_path", "/web/ai/assistant")
            .putExtra("question", secondQuery)
            .putExtra("widget_type", "AI_ASSISTANT_MEDIUM")
        val pendingSecondIntent = PendingIntent.getActivity(
            context,
            REQUEST_RIGHT_QUESTION,
            second,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews?.setOnClickPendingIntent(R.id.tv_right_question, pendingSecondIntent)

        // Merges these handlers, together with any actions already on remoteViews, into the widget
        // as it is currently shown, which is why a full update is sent first.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews)
    }

    /**
     * 提交渲染
     */
    fun submitRender(
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        rv: RemoteViews?
    ) {
        WidgetLogger.report(TAG, "submitRender")
        // Empty ids or null views skip rendering entirely; nothing is sent to the manager.
        if (appWidgetIds.isEmpty() || rv == null) return
        appWidgetIds.forEach { appWidgetManager.updateAppWidget(it, rv) }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class first routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled; only the two custom actions below are handled here.
        super.onReceive(context, intent)
        if (context == null) return
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Looks up every placed instance of this provider; the array may be empty.
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, AIAssistantWidgetProvider4x2::class.java))
        when (intent?.action) {
            // 后台更新的Action
            "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE" -> {
                // Reuses the whole onUpdate path, so a background update also reschedules the
                // worker and picks a new random question pair.
                onUpdate(context, appWidgetManager, ids)
            }

            // 在改变系统主题，回调该变更主题Action
            "com.tmall.campus.community.widget.ACTION_UI_MODE_CHANGE" -> {
                // A theme change redraws colours and restores the stored questions and the click
                // intents, since the full update replaces the whole widget.
                createViews(context)
                remoteViews?.apply {
                    // Empty stored values are skipped, so a slot that was never filled keeps its
                    // existing text instead of being blanked.
                    KVPreferences.get(KEY_FIRST_AI_QUESTION, "")?.takeIf { it.isNotEmpty() }
                        ?.let { setTextViewText(R.id.tv_left_question, it) }
                    KVPreferences.get(KEY_SECOND_AI_QUESTION, "")?.takeIf { it.isNotEmpty() }
                        ?.let { setTextViewText(R.id.tv_right_question, it) }
                }
                // Repaints the theme colours with a full update; the partial click update after it
                // is sent only when instances exist.
                updateDefaultUI(context, appWidgetManager, ids)
                if (ids.isNotEmpty()) updateClickEvent(context, appWidgetManager, ids)
            }
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        WidgetLogger.report(TAG, "onDisabled")
        // Reports the removal; the platform calls onDisabled once the last instance of this widget
        // is deleted.
        Logger.viewClick(
            "page_widget_dispatch",
            BlockEnum.ASSISTANT_WIDGET_4X2_REMOVE.block
        )
    }

    companion object {
        const val TAG = "AIAssistantWidgetProvider4x2"
        /**
         * Request codes 40 to 43 keep the four click PendingIntents distinct from one another.
         */
        const val REQUEST_LAUNCH = 40
        const val REQUEST_OPEN = 41
        const val REQUEST_LEFT_QUESTION = 42
        const val REQUEST_RIGHT_QUESTION = 43
        /**
         * Written by updateQuestionsUI and read back by updateClickEvent and by the theme-change
         * branch in onReceive.
         */
        const val KEY_FIRST_AI_QUESTION = "first_ai_question"
        const val KEY_SECOND_AI_QUESTION = "second_ai_question"
        /**
         * Read once on first use, so the radius does not follow a later density change while the
         * process runs.
         */
        val dp17 by lazy { Resource.getDimens(UiR.dimen.dp_17) }
    }
}
