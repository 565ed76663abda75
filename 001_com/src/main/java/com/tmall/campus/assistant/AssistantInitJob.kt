/*
 * Runs the assistant module's start-up work as an annotated task, initialising settings, topics,
 * the speech token, page detection, the guide shortcut, Markdown and card rendering in a fixed
 * order.
 */
package com.tmall.campus.assistant

import com.tmall.campus.assistant.agenui.AGenUIInitHelper
import com.tmall.campus.assistant.markdown.MarkdownImageHandler
import com.fluid.afm.AFMInitializer
import com.tmall.campus.asr.token.TokenRefresher
import com.tmall.campus.assistant.feel.AIPageDetector
import com.tmall.campus.assistant.guide.GuideShortcut
import com.tmall.campus.assistant.settings.AISettingsProvider
import com.tmall.campus.assistant.settings.AITopicsProvider
import com.tmall.ighw.wireless.task.annotations.Task
import com.tmall.campus.utils.AppInfo
import kotlinx.coroutines.runBlocking

@Task(
        name = "ai_assistant",
        keyJob = false,
        procNamePattern = "[a-zA-Z.]+",
        priority = 5
)
class AssistantInitJob : Runnable {
    /**
     * runBlocking keeps the calling thread waiting until every step, including any suspending
     * ones, has finished, so the task completes only after all initialisation is done.
     */
    override fun run() = runBlocking {
        AISettingsProvider.init()
        AITopicsProvider.init()
        TokenRefresher.initToken()
        AIPageDetector.start(AppInfo.application)
        GuideShortcut.init()

        // The Markdown library is initialised with the application context and the Glide-backed
        // image handler; the server-driven card renderer (AGenUI) is set up last.
        AFMInitializer.init(
                AppInfo.appContext, MarkdownImageHandler(), null, null
        )
        AGenUIInitHelper.init()
    }

}
