package com.tmall.campus.ui.widget.banner.indicator

import com.tmall.campus.ui.widget.banner.BannerConfig

/**
 * Shared contract between the banner and its indicator.
 */
interface IIndicator {

    public fun getConfig(): BannerConfig
    /**
     * Receives the real page count.
     */
    public fun onPageChange(realCount: Int)

}
