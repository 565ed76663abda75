/*
 * Two-tab header tied to a ViewPager2. The mediator builds each tab's custom view from
 * item_tab_post. The layout listens to its own selection changes to restyle the tab text, pass the
 * position to onTabSelected and log a tracking event. No tabs exist until setUpWithViewPager2
 * runs. Styling relies on every tab having a custom view that contains tv_tab.
 */
package com.tmall.campus.community.post.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.community.R
import com.tmall.campus.ui.enums.BlockEnum
import base.lib.common.ui.ViewExt
import base.lib.common.ui.res.ResUtil
import base.lib.common.data.cache.LocalCache
import base.lib.common.post.PostCache
import base.lib.common.track.TrackUtil

class PostTitleTabLayout : TabLayout, TabLayout.OnTabSelectedListener {
    private var viewPager: ViewPager2? = null

    /**
     * Pager positions index this list directly, so a pager with more than two pages makes
     * bindTabView throw IndexOutOfBoundsException.
     */
    private val titles = listOf(
        ResUtil.getString(R.string.title_post_serious),
        ResUtil.getString(R.string.title_post_follow_fate)
    )

    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Receives the selected position after the tab has been restyled; when null, nobody is
     * notified.
     */
    var onTabSelected: ((Int) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int
    ) : super(context, attrs, defStyle) {
        // Registering in the constructor makes the layout its own listener before any tab exists,
        // so the mediator's first selection is also styled and reported.
        registerTabListener()
    }

    private fun registerTabListener() {
        addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: Tab?) {
        // Styling runs before the null check because updateTabStyle ignores a null tab on its own.
        updateTabStyle(tab, true)
        tab ?: return
        onTabSelected?.invoke(tab.position)
        // Position 0 logs the custom-tab choice; every other position logs the system-tab choice.
        if (tab.position == 0) {
            TrackUtil.logAll(
                "Page_post",
                BlockEnum.POST_CUSTOM_TAB_CHOOSE.getBlock()
            )
        } else {
            TrackUtil.logAll(
                "Page_post",
                BlockEnum.POST_SYSTEM_TAB_CHOOSE.getBlock()
            )
        }
    }

    override fun onTabUnselected(tab: Tab?) {
        updateTabStyle(tab, false)
    }

    /**
     * Reselecting a tab changes neither its style nor tracking.
     */
    override fun onTabReselected(tab: Tab?) {
    }

    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        this.viewPager = viewPager2
        // The mediator calls bindTabView once per page on attach, and again whenever the adapter's
        // contents change, so each call inflates a fresh view.
        tabLayoutMediator =
            TabLayoutMediator(this, viewPager!!) { tab, position ->
                bindTabView(tab, position)
            }
        tabLayoutMediator?.attach()
    }


    private fun bindTabView(tab: Tab?, position: Int) {
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_post, this, false)
        val tvTab: TextView = tabView.findViewById(R.id.tv_tab)
        val ivCorner: ImageView = tabView.findViewById(R.id.iv_corner)
        val item = titles[position]
        // The corner badge appears only on the first tab, and only when PostCache is enabled and
        // the cached switch is on; a missing cache entry counts as on, since true is the default.
        if (PostCache.isEnabled() && position == 0
            && LocalCache.get("ai_switch_publish_config", true)
        ) {
            ViewExt.show(ivCorner)
        } else {
            ViewExt.hide(ivCorner)
        }
        tvTab.text = item
        tab?.customView = tabView
    }

    private fun updateTabStyle(tab: Tab?, selected: Boolean) {
        tab ?: return
        tab.customView?.let {
            val textView: TextView = it.findViewById(R.id.tv_tab)
            // The enabled state follows selection, so unselected tabs draw tv_tab in its disabled
            // state.
            textView.isEnabled = selected
            if (selected) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getTextSize(R.dimen.sp_20))
                textView.setTypeface(textView.typeface, Typeface.BOLD)
            } else {
                // Typeface.create derives a non-bold variant; passing NORMAL to setTypeface alone
                // would leave an already bold typeface bold.
                val typeface = Typeface.create(textView.typeface, Typeface.NORMAL)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getTextSize(R.dimen.sp_16))
                textView.typeface = typeface
            }
        }
    }
}
