/*
 * Shows the red-flower page. initView embeds RootFlowerFragment in browser_container with the
 * flower URL. startWork gets a FlowerViewModel through the activity so that onResume can mark
 * flowers read. vm stays null until startWork runs.
 */
package com.tmall.campus.flower

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.ui.base.BaseFragment

class FlowerFragment : BaseFragment() {

    var vm: FlowerViewModel? = null

    override fun getFragmentLayoutId(): Int = R.layout.fragment_flower
    override fun initView(contentView: View) {
        val bundle = Bundle()
        bundle.putString("url", LocalUrlConfig.FLOWER_URL)
        bundle.putBoolean("notSendPageEvent", true)

        // commitAllowingStateLoss lets the replace run even after state is saved, at the cost of
        // losing it on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.browser_container, RootFlowerFragment::class.java, bundle)
            .commitAllowingStateLoss()
    }

    override fun startWork() {
        super.startWork()
        // If the host is not an AppCompatActivity, vm stays null and onResume skips marking
        // flowers read.
        vm = (requireActivity() as? AppCompatActivity)?.let {
            FlowerViewModel.get(it)
        }
    }

    override fun onResume() {
        super.onResume()
        vm?.setFlowersRead()
    }

    override fun getPageName(): String {
        return "Page_RedFlower"
    }
}
