/*
 * Shows the mall home page by placing a RootMallFragment in browser_container with a "url"
 * argument read from config key "mall_home_url", which defaults to empty.
 */
package com.tmall.campus.ecommerce

import android.os.Bundle
import android.view.View

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.base.BaseFragment

class MallFragment : BaseFragment() {
    override fun getFragmentLayoutId() = R.layout.fragment_mall

    override fun initView(contentView: View) {
        val bundle = Bundle()
        bundle.putString("url", ConfigUtils.readStringConfig("mall_home_url", ""))
        // replace swaps out any fragment already in the container. commitAllowingStateLoss lets
        // the commit run even after state is saved.
        childFragmentManager.beginTransaction().replace(R.id.browser_container, RootMallFragment::class.java, bundle).commitAllowingStateLoss()
    }
    override fun getPageName(): String {
        return "page_ecommerce"
    }
}
