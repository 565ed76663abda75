/*
 * Drives the home-screen fortune widget: it builds one RemoteViews for the widget layout, themes
 * it for dark or light mode, wires a tap to WidgetDispatchActivity, and shows either stored
 * fortune data or a fetch prompt. onUpdate and the two custom broadcasts in onReceive all lead
 * into updateWidgetUI. That method must run the full render before the two partial updates,
 * because updateAppWidget replaces the hosted views while partiallyUpdateAppWidget only adds to
 * them. The remoteViews field is the state these methods share: each step creates it lazily and
 * then changes the same object. Add and remove events are reported to analytics.
 */
package com.tmall.campus.community.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

import com.tmall.campus.community.BitmapUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.widget.WidgetDispatcher.AI_FORTUNE_ROUTE_PATH
import com.tmall.campus.community.widget.WidgetDispatcher.KEY_ROUTE_PATH
import com.tmall.campus.community.widget.WidgetDispatcher.KEY_WIDGET_TYPE
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource

/**
 * @description AI算命挂件
 *
 */
class AIFortuneWidgetProvider : AppWidgetProvider() {

    /**
     * The view tree reused by every render step of this instance; it is null until createViews
     * runs with a non-null context, and while it stays null the setters in the render methods are
     * skipped.
     */
    var remoteViews: RemoteViews? = null

    /**
     * Runs when the first instance of this widget is placed, so the add event is logged per
     * enabling rather than per widget.
     */
    override fun onEnabled(context: Context?) {
        WidgetLogger.report(TAG, "onEnabled")
        Logger.viewClick("page_widget_dispatch", BlockEnum.FORTUNE_TELLING_WIDGET_ADD.block)
        super.onEnabled(context)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetLogger.report(TAG, "onUpdate")
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        if (appWidgetIds.isEmpty()) {
            return
        }
        // The views exist before rendering, and the refresh is requested before the render, which
        // reads whatever fortune data is in storage at that moment.
        createViews(context)
        AIFortuneRefreshHelper.refresh(context) // 刷新运势数据
        updateWidgetUI(context, appWidgetManager, appWidgetIds)
    }

    fun createViews(context: Context?) {
        if (context == null) return
        // The elvis keeps an existing tree, so repeated calls reuse one RemoteViews and keep
        // earlier setters; a new tree is stored only when none existed.
        remoteViews ?: RemoteViews(context.packageName, R.layout.widget_ai_fortune_telling).also {
            remoteViews = it
        }
    }

    fun updateWidgetUI(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The full render goes first because submitRender replaces the hosted views; the click and
        // fortune steps then layer partial updates on top.
        updateDefaultUI(context, appWidgetManager, appWidgetIds)
        updateClickEvent(context, appWidgetManager, appWidgetIds)
        updateFortuneUI(context, appWidgetManager, appWidgetIds)
    }

    fun updateDefaultUI(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        createViews(context)
        // One dark-mode reading picks every resource below, so all colors and backgrounds switch
        // together.
        val isDarkMode = AIWidgetManager.isSystemDarkMode()
        remoteViews?.apply {
            setImageViewBitmap(R.id.iv_bg_widget, BitmapUtils.getRoundCornerBitmap(
                context,
                if (isDarkMode) R.drawable.bg_ai_fortune_dark
                else R.drawable.bg_ai_fortune_light,
                AIWidgetManager.dp17
            ))

            setTextColor(
                R.id.tv_lunar_date,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.cb_ai_fortune_unlock_dark else R.color.white)
            )
            setTextColor(
                R.id.tv_default_title,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.ct_ai_fortune_title_dark else com.tmall.campus.ui.R.color.ct_ai_fortune_title_light)
            )
            setTextColor(
                R.id.tv_fetch_fortune,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.ct_ai_fortune_unlock_dark else com.tmall.campus.ui.R.color.ct_ai_fortune_unlock_light)
            )
            setTextColor(
                R.id.tv_suit,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.ct_ai_fortune_title_dark else com.tmall.campus.ui.R.color.ct_fortune_suit_light)
            )
            setTextColor(
                R.id.tv_taboo,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.ct_fortune_taboo_dark else com.tmall.campus.ui.R.color.ct_fortune_taboo_light)
            )
            setTextColor(
                R.id.tv_suit_content,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.ct_suit_content_dark else com.tmall.campus.ui.R.color.ct_suit_content_light)
            )
            setTextColor(
                R.id.tv_taboo_content,
                Resource.getColor(if (isDarkMode) com.tmall.campus.ui.R.color.ct_taboo_content_dark else com.tmall.campus.ui.R.color.ct_taboo_content_light)
            )
            // RemoteViews cannot take a drawable here, so the background is set by naming the View
            // method setBackgroundResource and passing a resource id.
            setInt(
                R.id.tv_fetch_fortune,
                "setBackgroundResource",
                if (isDarkMode) R.drawable.bg_unlock_fortune_dark else R.drawable.bg_unlock_fortune_light
            )
            setInt(
                R.id.ll_fortune_data,
                "setBackgroundResource",
                if (isDarkMode) R.drawable.bg_dark_fortune_data else R.drawable.bg_light_fortune_data
            )
            setImageViewResource(
                R.id.iv_gap,
                if (isDarkMode) com.tmall.campus.ui.R.color.translate_white_80 else com.tmall.campus.ui.R.color.translate_white_50
            )
            setTextViewText(R.id.tv_lunar_date, LunarUtils.getTodayLunarYMD())
        }

        submitRender(appWidgetManager, appWidgetIds, remoteViews)
    }

    fun updateFortuneUI(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        createViews(context)
        remoteViews?.apply {
            // Stored data switches the widget to the content panel; with nothing stored, the
            // prompt and title show and the panel is hidden.
            AIWidgetManager.getAIFortuneDataFromStorage()?.let {
                setViewVisibility(R.id.tv_fetch_fortune, View.GONE)
                setViewVisibility(R.id.tv_default_title, View.GONE)
                setViewVisibility(R.id.ll_fortune_data, View.VISIBLE)

                // Each item is followed by one space, so ["a", "b"] gives "a b "; a null data
                // object or list leaves the text empty.
                val suitContent = StringBuilder().apply {
                    it.data?.auspiciousActivities?.map {
                        append(it)
                        append(" ")
                    }
                }
                setTextViewText(R.id.tv_suit_content, suitContent)

                val tabooContent = StringBuilder().apply {
                    it.data?.inauspiciousActivities?.map {
                        append(it)
                        append(" ")
                    }
                }
                setTextViewText(R.id.tv_taboo_content, tabooContent)
            } ?: let {
                setViewVisibility(R.id.tv_fetch_fortune, View.VISIBLE)
                setViewVisibility(R.id.tv_default_title, View.VISIBLE)
                setViewVisibility(R.id.ll_fortune_data, View.GONE)
            }
        }

        // A partial update keeps the background, colors and click handler set by the earlier
        // steps.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews)
    }

    fun updateClickEvent(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val intent = Intent(context, WidgetDispatchActivity::class.java)
            .putExtra(KEY_ROUTE_PATH, AI_FORTUNE_ROUTE_PATH)
            .putExtra(KEY_WIDGET_TYPE, "AI_FORTUNE_TELLING")
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; a mutability flag must be given when targeting Android 12 or later.
        val pendingIntent = PendingIntent.getActivity(context, REQUEST_OPEN, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        remoteViews?.setOnClickPendingIntent(R.id.rootView, pendingIntent)
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews)
    }

    /**
     * Pushes the whole tree to each placed widget; empty ids or a missing tree leave only the log
     * entry.
     */
    fun submitRender(appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, remoteViews: RemoteViews?) {
        WidgetLogger.report(TAG, "submitRender")
        if (appWidgetIds.isEmpty() || remoteViews == null) {
            return
        }
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The superclass turns the standard widget broadcasts into onUpdate, onEnabled and the
        // other callbacks; the custom actions below are handled after it.
        super.onReceive(context, intent)
        context ?: return
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Ids are looked up here because these custom broadcasts carry none; the array is empty
        // when no widget is placed.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, AIFortuneWidgetProvider::class.java))
        // A UI mode change only re-themes from stored data, while a background update goes through
        // onUpdate and so also requests a data refresh; other actions do nothing here.
        when(intent?.action) {
            "com.tmall.campus.community.widget.ACTION_UI_MODE_CHANGE" -> updateWidgetUI(context, appWidgetManager, appWidgetIds)
            "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE" -> onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    /**
     * Runs when the last instance is removed, logging the remove event.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Logger.viewClick("page_widget_dispatch", BlockEnum.FORTUNE_TELLING_WIDGET_REMOVE.block)
        WidgetLogger.report(TAG, "onDisabled")
    }

    companion object {
        const val TAG = "AIFortuneWidgetProvider"
        const val REQUEST_OPEN = 0x32 // 50
    }
}
