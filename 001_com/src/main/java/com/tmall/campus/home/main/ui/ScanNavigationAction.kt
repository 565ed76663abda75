/*
 * Click action for the scan entry: it logs the click, routes to the scan tool page, and then logs
 * a second event.
 */
package com.tmall.campus.home.main.ui

import android.content.Context

import com.tmall.campus.logger.Logger
import com.tmall.campus.route.Router
import com.tmall.campus.ui.enums.BlockEnum

internal class ScanNavigationAction(
    private val context: Context,
    private val fragment: MainFragment
) : () -> Unit {
    override fun invoke() {
        // 埋点：点击扫一扫入口
        Logger.viewClick("Page_Home", BlockEnum.SCAN.block)
        Router.navigation(context, "/tools/scan")
        // This event uses the fragment's own page name, not the fixed "Page_Home" used above.
        Logger.viewClick(fragment.getPageName(), BlockEnum.HOME_SCAN_CODE.block)
    }
}
