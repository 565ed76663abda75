/*
 * Shows one community tab as an embedded web page. newInstance puts the tab URL, name and key,
 * plus an optional browse-task id and time, into the arguments, and initData copies them into
 * fields. On the first onResume it attaches a RootBrowserFragment for the URL and starts the
 * browse task once. The tab key also forms the page name.
 */
package com.tmall.campus.community.community.ui

import android.os.Bundle
import android.view.View
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.CommunityTaskHelper
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.webview.base.RootBrowserFragment

class CommunityWebFragment: BaseFragment() {

    private var tabUrl: String? = null

    private var tabName: String? = null

    private var tabKey: String? = null

    private var browseTaskId: String? = null

    private var browseTime: Int? = null

    /**
     * Limits the child browser transaction to the first resume, so later resumes leave the
     * attached browser in place.
     */
    private var isFirstResumed = false

    /**
     * Set once the browse task has started, so coming back to this tab does not start it again.
     */
    private var isTaskStarted = false

    companion object {

        const val KEY_TAB_URL = "tab_url"

        const val KEY_TAB_NAME = "tabName"

        const val KEY_TAB_KEY = "tab_key"

        /**
         * Only non-null values are stored, so leaving out the browse task keeps both task keys out
         * of the arguments.
         */
        fun newInstance(url: String?, tabName: String?, tabKey: String?, browseTaskId: String? = null, browseTime: Int? = null) =
            CommunityWebFragment().apply {
                val args = Bundle()
                url?.let { args.putString(KEY_TAB_URL, it) }
                tabName?.let { args.putString(KEY_TAB_NAME, it) }
                tabKey?.let { args.putString(KEY_TAB_KEY, it) }
                browseTaskId?.let { args.putString("browseTaskId", it) }
                browseTime?.let { args.putInt("browseTime", it) }
                arguments = args
            }
    }

    override fun initView(contentView: View) {}

    override fun initData() {
        super.initData()
        arguments?.apply {
            tabUrl = getString(KEY_TAB_URL)
            tabName = getString(KEY_TAB_NAME)
            tabKey = getString(KEY_TAB_KEY)
            browseTaskId = getString("browseTaskId")
            browseTime = getInt("browseTime")
        }
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_community_web
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResumed.not()) {
            isFirstResumed = true

            val args = Bundle().apply {
                putString("url", tabUrl)
                // The browser fragment gets only these two keys. Because replace is used,
                // fl_browser_container never holds more than one browser added here.
                putBoolean("notSendPageEvent", true)
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_browser_container, RootBrowserFragment::class.java, args)
                .commitAllowingStateLoss()
        }

        // 做任务
        if (browseTaskId != null && browseTime != null && isTaskStarted.not()) {
            onBrowseTaskStart(this.browseTaskId!!, browseTime!!)
            isTaskStarted = true
            // After the start call, CommunityTaskHelper.clearTask() runs, and isTaskStarted limits
            // this block to one run per fragment instance.
            CommunityTaskHelper.clearTask()
        }
    }

    override fun getPageName(): String {
        // A null or blank tabKey gives "page_community_tab_", and tabKey "hot" gives
        // "page_community_tab_hot".
        return "page_community_tab_${tabKey.takeUnless { it.isNullOrBlank() }?: ""}"
    }

    override fun getPageObject(): CommunityWebFragment {
        return this
    }
}
