/*
 * Short-lived screen that turns a widget tap into an in-app page. It logs which widget was tapped,
 * maps the route extra to a full URL, then either opens that page or leaves it for the splash
 * screen. onCreate and onNewIntent both go through dispatchIntent, and every path through it
 * finishes the activity. On a cold launch the URL is parked in WidgetDispatcher.pendingUri, where
 * WidgetDispatcher.handle(context) can later open and clear it.
 */
package com.tmall.campus.community.widget

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tmall.campus.community.widget.WidgetDispatcher.KEY_QUESTION
import com.tmall.campus.community.widget.WidgetDispatcher.KEY_ROUTE_PATH
import com.tmall.campus.community.widget.WidgetDispatcher.KEY_WIDGET_TYPE
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.LocalUrls
import com.tmall.campus.route.Router
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil

/**
 * @description 小组件分发页面。负责携带参数打开站内页面
 *
 */
class WidgetDispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchIntent(intent)
    }

    /**
     * A tap that arrives while the activity still exists comes here instead of onCreate, so it is
     * dispatched the same way.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dispatchIntent(intent)
    }

    private fun dispatchIntent(intent: Intent?) {
        WidgetLogger.report(TAG, "dispatchIntent",
            "${intent?.getStringExtra(KEY_ROUTE_PATH)}",
            "${intent?.getStringExtra(KEY_QUESTION)}",
        )
        // With no intent there is no route, so the app just opens at the splash screen.
        if (intent == null) {
            openMainActivity()
            return
        }
        // 上报Widget行为埋点
        Logger.viewClick(
            "page_widget_dispatch", when(intent.getStringExtra(KEY_WIDGET_TYPE)) {
                "AI_ASSISTANT_SMALL" -> BlockEnum.ASSISTANT_WIDGET_2X2.block
                "AI_ASSISTANT_MEDIUM" -> BlockEnum.ASSISTANT_WIDGET_4X2.block
                "AI_FORTUNE_TELLING" -> BlockEnum.FORTUNE_TELLING_WIDGET.block
                else -> "unKnown"
            }, intent.getStringExtra(KEY_QUESTION)?.let { UTDataUtil.getArgsData(null, it) }
        )

        // 跳转地址
        val routePath = intent.getStringExtra(KEY_ROUTE_PATH)
        // A missing or blank route falls back to the splash screen; the tap has already been
        // logged, and an unrecognized widget type is logged as unKnown.
        if (routePath.isNullOrBlank()) {
            openMainActivity()
            return
        }

        // Known widget routes become full URLs, and any other path is opened as given.
        val uriPath = handleWidgetRoutePath(intent, routePath)

        // A cold launch is when isCoolLaunch counts exactly one activity in the stack; the page
        // then opens through the splash flow rather than directly.
        if (WidgetDispatcher.isCoolLaunch()) {
            // 冷启动时将跳转地址保存起来交给启动页处理，目前只保存一条最新的
            WidgetDispatcher.pendingUri = uriPath
            WidgetLogger.report(TAG, "dispatchIntent", "coolLaunch")
            Router.navigation(this, "/main/splash")
        } else {
            WidgetLogger.report(TAG, "dispatchIntent", "hotLaunch")
            WidgetDispatcher.handle(this, Uri.parse(uriPath))
        }
        // Both branches finish, so this screen does not stay in the back stack.
        finish()
    }

    private fun openMainActivity() {
        Router.navigation(this, "/main/splash")
        finish()
    }

    /**
     * Example: the question "hi there" gives the assistant URL with question=hi%20there appended;
     * a null or blank question leaves the URL unchanged.
     */
    fun handleWidgetRoutePath(intent: Intent, routePath: String): String {
        return when(routePath) {
            WidgetDispatcher.AI_ASSISTANT_ROUTE_PATH -> {
                val question = intent.getStringExtra(KEY_QUESTION)
                // appendQueryParameter already encodes the value, so the question is passed as is.
                Uri.parse(aiAssistantUrl).buildUpon().also {
                    if (!question.isNullOrBlank()) {
                        // 统一URL编码
                        it.appendQueryParameter("question", question)
                    }
                }.build().toString()
            }
            WidgetDispatcher.AI_FORTUNE_ROUTE_PATH -> aiFortuneUrl
            else -> routePath
        }
    }

    companion object {
        const val TAG = "WidgetDispatchActivity"

        /**
         * These are read once, when the companion is initialized.
         */
        val aiAssistantUrl = LocalUrls.getAIAssistantUrl()
        val aiFortuneUrl = LocalUrls.getAIFortuneTellingUrl()
    }
}
