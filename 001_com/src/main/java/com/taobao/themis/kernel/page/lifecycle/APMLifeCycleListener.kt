/*
 * Commits page APM data when a page pauses or its view disappears, skipping instances started as a
 * fragment container. The other callbacks only defer to the interface defaults.
 */
package com.taobao.themis.kernel.page.lifecycle

import com.taobao.themis.kernel.extension.page.IAPMPageExtension
import com.taobao.themis.kernel.page.ITMSPage

/**
 * APM lifecycle listener
 */
class APMLifeCycleListener : ITMSPage.LifeCycleListener {
    override fun onStart(page: ITMSPage) {
        super.onStart(page)
    }

    override fun onStop(page: ITMSPage) {
        super.onStop(page)
    }

    override fun onResume(page: ITMSPage) {
    }

    override fun onPause(page: ITMSPage) {
        if (!page.instance.startParams.isFragmentContainer) {
            //commitApm
            page.getExtension(IAPMPageExtension::class.java)?.commitPageAPM()
        }
    }

    override fun onViewAppear(page: ITMSPage) {
        super.onViewAppear(page)
    }

    override fun onViewDisappear(page: ITMSPage) {
        super.onViewDisappear(page)
        // Disappearance goes through onPause so that the same fragment-container check and APM
        // commit apply.
        onPause(page)
    }
}
