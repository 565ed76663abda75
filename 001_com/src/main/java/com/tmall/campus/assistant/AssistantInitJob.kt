package com.tmall.campus.assistant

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
     * runBlocking keeps the task's thread blocked until every init below has finished, including
     * suspending ones.
     */
    override fun run() = runBlocking {
        AISettingsProvider.init()
        AITopicsProvider.init()
        // The order here is the order in which the providers and the token are initialised, before
        // page detection starts.
        TokenRefresher.initToken()
        AIPageDetector.start(AppInfo.application)
        GuideShortcut.init()

        // The Markdown library is initialised last, with only the application context and null for
        // the other three arguments.
        AFMInitializer.init(
                AppInfo.appContext, null, null, null
        )
    }

}
