/*
 * Sets the host activity's requested orientation from each page's own setting when that page
 * resumes. On pause, it hands the orientation back to whichever page is then on top of the
 * instance's page manager. Both paths stop early when preCheck rejects the page.
 */
package com.taobao.themis.kernel.page.lifecycle

import android.content.pm.ActivityInfo
import com.taobao.themis.kernel.TMSContainerType
import com.taobao.themis.kernel.container.Window
import com.taobao.themis.kernel.extension.page.tab.ITabItemPageExtension
import com.taobao.themis.kernel.page.ITMSPage
import com.taobao.themis.kernel.page.getOrientation
import com.taobao.themis.kernel.utils.TMSConfigUtils
import com.taobao.themis.utils.TMSCommonUtils

/**
 * the orientation controller that controls page orientation.
 */
class OrientationLifeCycleListener : ITMSPage.LifeCycleListener {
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
        if (!preCheck(page)) return
        requestOrientation(page)
    }

    override fun onPause(page: ITMSPage) {
        if (!preCheck(page)) return
        // Nothing is restored when the stack is empty or the paused page is itself still on top.
        val topPage = page.instance.pageManager.getTopPage()
        // restore the orientation of last page if needed.
        if (topPage != null && topPage != page) {
            requestOrientation(topPage)
        }
    }

    fun requestOrientation(page: ITMSPage) {
        val orientation = page.getOrientation()
        // Only PORTRAIT and LANDSCAPE change the activity, and any other value leaves its
        // requested orientation untouched.
        when (orientation) {
            Window.Orientation.PORTRAIT ->
                page.instance.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Window.Orientation.LANDSCAPE ->
                page.instance.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> {
                //do nothing
            }
        }
    }

    /**
     * Returns false for tab item pages and embedded containers. It also returns false for pad or
     * fold devices, but only while the config flag is on and the render type is not "FANVAS", so a
     * FANVAS page on a pad still gets its orientation.
     */
    fun preCheck(page: ITMSPage): Boolean {
        if (page.getExtension(ITabItemPageExtension::class.java) != null
            || page.instance.containerType == TMSContainerType.EMBEDDED
            || (TMSConfigUtils.enableFoldOrPadAutoRotation() && TMSCommonUtils.isPadOrFold(page.instance.activity) && page.renderType != "FANVAS")) {
            return false
        }
        return true
    }

}
