/*
 * Reads page data off an Activity: a tracking name from BaseActivity, and an AIQuickGuideView kept
 * as a decor-view tag.
 */
package com.tmall.campus.assistant.base.utils

import android.app.Activity
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.guide.AIQuickGuideView
import com.tmall.campus.ui.base.BaseActivity

object PageUtils {
    fun getPageName(activity: Activity): String? {
        val baseActivity = activity as? BaseActivity
        // Falls back to getTrackPageExtParams on a null name; other Activity types give null.
        return baseActivity?.getTrackPageName() ?: baseActivity?.getTrackPageExtParams()
    }

    fun getAIGuideView(activity: Activity): AIQuickGuideView? {
        return activity.window.decorView.getTag(R.id.ai_guide_view) as? AIQuickGuideView
    }
}
