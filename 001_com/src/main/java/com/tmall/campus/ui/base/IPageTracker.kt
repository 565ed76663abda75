package com.tmall.campus.ui.base

/**
 * Implemented by pages that report a custom page name and extra parameters.
 */
interface IPageTracker {
    /**
     * 上报页面时使用的页面名
     */
    fun getTrackPageName(): String?
    /**
     * 上报页面时额外的参数
     */
    fun getTrackPageExtParams(): String?
}

/**
 * The page name as a property, for callers that read it that way.
 */
val IPageTracker.trackPageName: String?
    get() = getTrackPageName()
