/*
 * Shows the user's follow and fans lists as two swipeable pages under a tab bar whose labels carry
 * the counts. start packs the counts and the starting type into the intent, and initData reads
 * them back. setUpTabLayout then labels the tabs, attaches the adapter, links the tabs to the
 * pager and opens the requested page. updateCount rewrites one tab label whenever a count changes.
 */
package com.tmall.campus.community.community.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.annotation.Router
import com.google.android.material.tabs.TabLayout
import com.tmall.campus.community.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.widget.SimpleTabLayout
import com.tmall.campus.utils.TextUtil

@Router(path = "/community/followFans")
class FollowFansActivity : BaseActivity() {
    /**
     * Created at construction and attached to vp in setUpTabLayout. It reports tabCount pages.
     */
    private val fragmentAdapter = FragmentAdapter(supportFragmentManager, lifecycle)

    private val tab: SimpleTabLayout by lazy { findViewById(R.id.tab) }
    private val vp: ViewPager2 by lazy { findViewById(R.id.vp) }
    val ivBack: ImageView by lazy { findViewById(R.id.iv_back) }

    /**
     * Decides the starting page. Any value other than "FOLLOW" opens the fans page.
     */
    private var type: String = "FOLLOW"
    private val tabCount = 2

    var followerCount = 0
    private var fansCount = 0

    inner class FragmentAdapter(fragmentManager: FragmentManager, lifeCycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifeCycle) {
        override fun getItemCount(): Int {
            return tabCount
        }

        /**
         * Position 0 is the follow list and every other position is the fans list. This matches
         * the label order in setUpTabLayout and the indexes used in updateCount.
         */
        override fun createFragment(position: Int): FollowFansFragment {
            return if (position == 0) FollowFansFragment.newInstance("FOLLOW") else FollowFansFragment.newInstance("FANS")
        }
    }

    override fun getLayoutId() = R.layout.activity_followers_and_fans
    override fun getTrackPageName() = null

    override fun initData() {
        // These extras are written by start. A missing or null count reads back as 0.
        followerCount = intent.getIntExtra("FOLLOW", 0)
        fansCount = intent.getIntExtra("FANS", 0)
        type = intent.getStringExtra("type") ?: "FOLLOW"
    }

    override fun initView() {
        setUpTabLayout()
        ivBack.setOnThrottleClickListener {
            finish()
        }
    }

    private fun setUpTabLayout() {
        tab.setTabContentList(
            arrayListOf(
                getString(R.string.follow) + " " + TextUtil.formatFansCount(followerCount),
                getString(R.string.fans) + " " + TextUtil.formatFansCount(fansCount)
            )
        )
        vp.apply {
            adapter = fragmentAdapter
            // With the limit equal to the page count, both pages stay created while the user
            // switches tabs.
            offscreenPageLimit = tabCount
        }
        tab.setUpWithViewPager2(vp)
        // Runs after setUpWithViewPager2 and without smooth scrolling. Type "FANS", or any other
        // non-"FOLLOW" value, lands on page 1.
        vp.setCurrentItem(if (type == "FOLLOW") 0 else 1, false)

        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Make the selected tab's container fill the height and wrap its width
                tab.customView?.apply {
                    val view = parent as? ViewGroup
                    val params = view?.layoutParams
                    // Skips the reassignment when the sizes already match, since setting
                    // layoutParams requests a new layout pass.
                    if (params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        return@apply
                    }
                    params?.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    view?.layoutParams = params
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    companion object {

        /**
         * Counts may be null. The nullable Int values are stored as-is, and initData reads them
         * with a default of 0.
         */
        fun start(context: Context, followerCount: Int?, fansCount: Int?, type: String?) {
            val intent = Intent(context, FollowFansActivity::class.java)
            intent.putExtra("FOLLOW", followerCount)
            intent.putExtra("FANS", fansCount)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

    }

    /**
     * Any type other than "FOLLOW" updates the fans tab at index 1, and a null count shows as 0.
     * For example, updateCount("FANS", null) sets fansCount to 0 and rewrites the label of tab 1.
     */
    fun updateCount(type: String, count: Int?) {
        if (type == "FOLLOW") {
            this.followerCount = count ?: 0
            tab.updateTabContent(0, getString(R.string.follow) + " " + TextUtil.formatFansCount(followerCount))
        } else {
            this.fansCount = count ?: 0
            tab.updateTabContent(1, getString(R.string.fans) + " " + TextUtil.formatFansCount(fansCount))
        }
    }
}
