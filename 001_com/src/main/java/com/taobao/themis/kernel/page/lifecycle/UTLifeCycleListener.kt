/*
 * Reports page appear and disappear events to the user tracker adapter on resume and pause; view
 * appear and disappear reuse these same two methods. Embedded containers never report. When the
 * instance has IAFCCodeLaunchExtension, calls made while mTBOpenFirstEnter is still true report
 * nothing, and the first onPause clears that flag.
 */
package com.taobao.themis.kernel.page.lifecycle

import com.taobao.themis.kernel.TMSContainerType
import com.taobao.themis.kernel.adapter.IUserTrackerAdapter
import com.taobao.themis.kernel.extension.instance.IAFCCodeLaunchExtension
import com.taobao.themis.kernel.manager.TMSAdapterManager
import com.taobao.themis.kernel.page.ITMSPage
import com.taobao.themis.kernel.solution.TMSSolutionType
import com.taobao.themis.kernel.utils.TMSUserTrackerUtils

/**
 * UT lifecycle listener
 */
class UTLifeCycleListener : ITMSPage.LifeCycleListener {

    /**
     * Starts true and is set false at the end of every onPause, so only calls made before the
     * first pause can be suppressed. A view disappearance counts as a pause here too.
     */
    @JvmField
    var mTBOpenFirstEnter: Boolean = true

    override fun onStart(page: ITMSPage) {
        super.onStart(page)
    }

    override fun onStop(page: ITMSPage) {
        super.onStop(page)
    }

    override fun onResume(page: ITMSPage) {
        if (page?.instance?.getExtension(IAFCCodeLaunchExtension::class.java) == null || !mTBOpenFirstEnter) {
            if (page?.instance?.containerType != TMSContainerType.EMBEDDED) {
                // UNIAPP pages outside a fragment container report through the router variant,
                // passing the page manager's alive page count. All other pages use plain
                // pageAppear.
                if (page?.instance?.solutionType == TMSSolutionType.UNIAPP && !page?.instance?.startParams!!.isFragmentContainer) {
                    TMSAdapterManager.get(IUserTrackerAdapter::class.java)
                        ?.pageAppearWithRouter(page?.instance?.activity, page?.instance?.pageManager?.alivePageCount!!)
                } else {
                    TMSAdapterManager.get(IUserTrackerAdapter::class.java)?.pageAppear(page?.instance?.activity)
                }
                TMSUserTrackerUtils.updateDefaultPageUTParam(page.instance)
            }
        }
    }

    override fun onPause(page: ITMSPage) {
        if (page?.instance?.getExtension(IAFCCodeLaunchExtension::class.java) == null || !mTBOpenFirstEnter) {
            if (page?.instance?.containerType != TMSContainerType.EMBEDDED) {
                TMSAdapterManager.get(IUserTrackerAdapter::class.java)?.pageDisappear(page?.instance?.activity)
            }
        }
        mTBOpenFirstEnter = false
    }

    override fun onViewAppear(page: ITMSPage) {
        super.onViewAppear(page)
        onResume(page)
    }

    override fun onViewDisappear(page: ITMSPage) {
        super.onViewDisappear(page)
        onPause(page)
    }
}
