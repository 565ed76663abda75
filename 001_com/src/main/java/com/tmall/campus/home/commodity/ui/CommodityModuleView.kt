/*
 * Hosts a tab strip above a ViewPager2 of commodity pages, plus a search icon shown only when a
 * search link is set. The pager is sized to fill the screen below fixed top and bottom bars.
 * Callers pass the tab data and search link, then the fragment adapter. The adapter call links the
 * tab strip to the pager and starts tracking the current page's fragment, which childRecyclerView
 * exposes to outside scrolling code. Reselecting a tab refreshes that page's feed.
 */
package com.tmall.campus.home.commodity.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.api.DRouter
import com.tmall.campus.home.R
import com.tmall.campus.home.commodity.adapter.CommodityFragmentAdapter
import com.tmall.campus.home.main.bean.FeedsChannelResourceCode
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.extensions.getCorrectDp

class CommodityModuleView : ConstraintLayout {


    private lateinit var tabCommodity: CommodityTabLayout
    private lateinit var vpCommodity: ViewPager2
    private lateinit var ivSearch: ImageView
    private lateinit var llTabContainer: LinearLayoutCompat
    private lateinit var rlTab: ConstraintLayout

    /**
     * Set 200 ms after each page selection, so it stays null until the first selection has
     * settled.
     */
    private var commodityFragment: Fragment? = null
    private var fragmentAdapter: CommodityFragmentAdapter? = null

    private var searchUrl: String? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Null or empty lists are ignored, so earlier tab data stays in place. Call this before
     * setFragmentAdapter, because the tab strip indexes this list by page position when it builds
     * its tabs.
     */
    fun setTabList(tabList: List<FeedsChannelResourceCode.FeedsChannel>?) {
        tabList?.takeIf { it.isNotEmpty() }?.run {
            tabCommodity.setTabContentList(this)
        }
    }

    /**
     * A null or blank URL hides the search icon; any other value shows it.
     */
    fun setSearchUrl(url: String?) {
        searchUrl = url
        searchUrl?.takeIf { it.isNotBlank() }?.run {
            ivSearch.visible()
        } ?: ivSearch.gone()
    }


    /**
     * The pager gets its adapter before the tab strip attaches its mediator, which builds one tab
     * per adapter page.
     */
    fun setFragmentAdapter(fragmentAdapter: CommodityFragmentAdapter) {
        this.fragmentAdapter = fragmentAdapter
        vpCommodity.adapter = fragmentAdapter
        tabCommodity.setUpWithViewPager2(vpCommodity)
        vpCommodity.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The fragment is looked up after a delay, not at once. For 200 ms after a switch,
                // childRecyclerView still returns the previous page's list.
                vpCommodity.postDelayed({
                    commodityFragment = fragmentAdapter.getFragmentByIndex(position)
                }, 200)
                super.onPageSelected(position)
            }
        })
    }

    /**
     * Null while no page has been tracked yet, or when the tracked fragment is not a
     * CommodityFragment.
     */
    val childRecyclerView: CommodityRecyclerView?
        get() = if (commodityFragment !is CommodityFragment) {
            null
        } else {
            (commodityFragment as? CommodityFragment)?.childRecyclerView
        }

    fun reLayout() {
        initLayoutParams()
    }

    private fun initLayoutParams() {
        vpCommodity.layoutParams = (vpCommodity.layoutParams).apply {
            // Example: a screen is 2000 px tall, the two bar insets come to 279 and 138 px, and
            // the tab container measures 120 px. The pager then gets 2000 - 279 - 138 - 120 = 1463
            // px.
            val topTab = getCorrectDp(93).toInt()
            val bottomTab = getCorrectDp(46).toInt()
            height = DeviceUtils.getScreenHeight() - topTab - bottomTab - llTabContainer.measuredHeight
        }
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_commodity_module, this, true)
        tabCommodity = view.findViewById(R.id.tab_commodity)
        vpCommodity = view.findViewById(R.id.vp_commodity)
        ivSearch = view.findViewById(R.id.iv_search)
        llTabContainer = view.findViewById(R.id.ll_tab_container)
        rlTab = view.findViewById(R.id.cl_tab)

        // Posted so the container has been measured first; run earlier, its measured height would
        // be 0 and the pager would be too tall. reLayout lets callers repeat this sizing later.
        llTabContainer.post {
            initLayoutParams()
        }
        tabCommodity.onTabReselected = {
            it?.let { index ->
                (fragmentAdapter?.getFragmentByIndex(index) as? CommodityFragment)?.refreshCommodityFlow()
            }
        }
        // A throttled click opens the stored URL through the router's navigator service. Nothing
        // happens when no URL is stored or no service is returned.
        ivSearch.setOnThrottleClickListener {
            searchUrl?.run {
                DRouter.build(INavigator::class.java).getService()?.openPage(context, Uri.parse(this))
            }
        }
    }
}
