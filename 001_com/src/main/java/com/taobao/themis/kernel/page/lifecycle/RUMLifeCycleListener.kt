/*
 * Drives the page's RUM extension from lifecycle callbacks. Start and view appearance report the
 * view appearing, while pause and view disappearance first allow the span to finish in pause and
 * then commit page RUM. Stop commits the pop finish, and each call is skipped when the page has no
 * RUM extension.
 */
package com.taobao.themis.kernel.page.lifecycle

import com.taobao.themis.kernel.extension.page.rum.IRUMPageExtension
import com.taobao.themis.kernel.page.ITMSPage

/**
 * RUM lifecycle listener
 */
class RUMLifeCycleListener : ITMSPage.LifeCycleListener {
    override fun onResume(page: ITMSPage) {
        super.onResume(page)
    }

    override fun onPause(page: ITMSPage) {
        super.onPause(page)
        // Sets the flag before commitPageRUM, the same order used in onViewDisappear.
        page.getExtension(IRUMPageExtension::class.java)?.allowFinishSpanInPause(true)
        page.getExtension(IRUMPageExtension::class.java)?.commitPageRUM()
    }

    override fun onViewAppear(page: ITMSPage) {
        super.onViewAppear(page)
        page.getExtension(IRUMPageExtension::class.java)?.onViewAppear()
    }

    override fun onStart(page: ITMSPage) {
        super.onStart(page)
        page.getExtension(IRUMPageExtension::class.java)?.onViewAppear()
        // getPageSpan is called only for its effect, and its result is discarded.
        page.getExtension(IRUMPageExtension::class.java)?.getPageSpan()
    }

    override fun onViewDisappear(page: ITMSPage) {
        super.onViewDisappear(page)
        page.getExtension(IRUMPageExtension::class.java)?.allowFinishSpanInPause(true)
        page.getExtension(IRUMPageExtension::class.java)?.commitPageRUM()
    }

    override fun onStop(page: ITMSPage) {
        super.onStop(page)
        page.getExtension(IRUMPageExtension::class.java)?.commitPopFinish()
    }
}
