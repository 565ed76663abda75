/*
 * Shows the page container's title bar when the page resumes and hides it when the page pauses.
 * The chain of safe calls turns each step into a no-op when the context, container or title bar is
 * missing.
 */
package com.taobao.themis.kernel.page.lifecycle

import com.taobao.themis.kernel.page.ITMSPage

/**
 * title bar lifecycle listener
 */
class TitleBarLifeCycleListener : ITMSPage.LifeCycleListener {
    override fun onStart(page: ITMSPage) {
        super.onStart(page)
    }

    override fun onStop(page: ITMSPage) {
        super.onStop(page)
    }

    override fun onViewAppear(page: ITMSPage) {
        super.onViewAppear(page)
    }

    override fun onViewDisappear(page: ITMSPage) {
        super.onViewDisappear(page)
    }

    override fun onResume(page: ITMSPage) {
        page?.pageContext?.pageContainer?.titleBar?.onShow()
    }

    override fun onPause(page: ITMSPage) {
        page?.pageContext?.pageContainer?.titleBar?.onHide()
    }
}
