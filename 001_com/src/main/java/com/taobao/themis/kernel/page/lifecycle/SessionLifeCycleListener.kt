/*
 * Clears the session id held in TMSSessionContext when a page stops. Every other callback only
 * defers to the interface defaults.
 */
package com.taobao.themis.kernel.page.lifecycle

import com.taobao.themis.kernel.page.ITMSPage
import com.taobao.themis.kernel.utils.TMSSessionContext

/**
 * session context lifecycle listener
 */
class SessionLifeCycleListener : ITMSPage.LifeCycleListener {
    override fun onPause(page: ITMSPage) {
        super.onPause(page)
    }

    override fun onResume(page: ITMSPage) {
        super.onResume(page)
    }

    override fun onStart(page: ITMSPage) {
        super.onStart(page)
    }

    override fun onViewAppear(page: ITMSPage) {
        super.onViewAppear(page)
    }

    override fun onViewDisappear(page: ITMSPage) {
        super.onViewDisappear(page)
    }

    override fun onStop(page: ITMSPage) {
        super.onStop(page)
        // Runs after super.onStop, so the id is cleared only once the default stop handling has
        // returned.
        TMSSessionContext.clearSessionId()
    }
}
