/*
 * Shows the root mall page in the shared browser fragment. After the base view setup runs, it
 * switches the title bar to its root style and re-lays it out.
 */
package com.tmall.campus.ecommerce

import android.view.View
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.webview.base.RootBrowserFragment

class RootMallFragment : RootBrowserFragment() {

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_root_mall
    }

    override fun initView(contentView: View) {
        super.initView(contentView)

        val titleBar = contentView.findViewById<CampusTitleBar>(R.id.title_bar)
        titleBar.disableBackBtn()
        titleBar.requestLayout()
    }
}
