/*
 * Browser fragment that preloads an incentive ad for the flower task center after its page
 * finishes loading.
 */
package com.tmall.campus.flower

import com.tmall.campus.ad.takuad.incentivead.TakuIncentiveAdManager
import com.tmall.campus.webview.base.RootBrowserFragment

class RootFlowerFragment: RootBrowserFragment() {

    @JvmField
    var isAdPreloaded = false

    // 页面加载完成后预拉激励广告
    override fun pageFinished() {
        super.pageFinished()
        delayPreloadAd()
    }

    fun delayPreloadAd() {
        // The flag is set before the activity check, so a detached fragment skips the preload and
        // does not retry it.
        if (!isAdPreloaded) {
            isAdPreloaded = true
            activity?.let {
                TakuIncentiveAdManager.preloadIncentiveAd("flowerTaskCenter", it)
            }
        }
    }
}
