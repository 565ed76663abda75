/*
 * Adds one full-screen AIQuickGuideView to an Activity's content root and decides whether it is
 * shown for a page. tryInject is the entry point. An Activity gets the view only when
 * AISettingsProvider allows the page and the user is logged in. For a Fragment, the view is always
 * created on its host Activity, then updated and shown, or hidden, by the same two checks.
 */
package com.tmall.campus.assistant.guide

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.base.utils.PageUtils
import com.tmall.campus.assistant.settings.AISettingsProvider
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.user.UserCenter

object AIGuideViewInjector {

    const val TAG = "AIMainViewInjector"

    fun tryInject(pageName: String?, holder: Any?) {
        if (pageName == null) {
            return
        }

        if (holder is Activity) {
            if (AISettingsProvider.isShowGuideView(pageName) && UserCenter.isLoginSync()) {
                injectToActivity(holder, pageName)
            }
            return
        }

        // A holder that is neither an Activity nor a Fragment is ignored.
        val fragment = holder as? Fragment ?: return

        // Runs before the checks below, so the host Activity gets the view even when this page
        // will hide it.
        ensureGuideViewExits(fragment, pageName)

        fragment.activity?.let { activity ->
            val aiGuideView = PageUtils.getAIGuideView(activity)
            if (AISettingsProvider.isShowGuideView(pageName) && UserCenter.isLoginSync()) {
                aiGuideView?.updateFromPage(pageName)
                aiGuideView?.visible()
            } else {
                aiGuideView?.gone()
            }
        }
    }

    fun injectToActivity(activity: Activity, pageName: String) {
        // Views are never added to an Activity that is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val existsGuideView = PageUtils.getAIGuideView(activity)
        // An existing view from an earlier call is kept, so repeated calls never add a second
        // copy.
        if (existsGuideView != null) {
            Logger.d(TAG, "guide view exists")
            return
        }

        val content = activity.findViewById<View>(android.R.id.content) as? ViewGroup ?: return
        val aiGuideView = AIQuickGuideView(pageName, content.context)
        content.addView(aiGuideView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // The tag ties the new view to this window's decorView.
        activity.window.decorView.setTag(R.id.ai_guide_view, aiGuideView)
    }

    fun ensureGuideViewExits(fragment: Fragment, pageName: String) {
        val aiGuideExists = fragment.activity?.let { PageUtils.getAIGuideView(it) } != null
        if (!aiGuideExists) {
            fragment.activity?.let {
                injectToActivity(it, pageName)
            }
        }
    }

}
