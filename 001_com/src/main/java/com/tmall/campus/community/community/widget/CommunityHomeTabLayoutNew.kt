/*
 * Material TabLayout that draws community home tabs from a snapshot and mirrors a ViewPager2
 * through TabLayoutMediator. The mediator builds each tab through initTabContent, which inflates a
 * text or icon view. Selection, white mode and collapse progress then restyle those views through
 * updateSelectStatus and applyTabCollapse. Selection changes reach onTabSelectedListener only
 * while callbacksSuppressed is false and the position or tab info differs from the last one
 * recorded. The strip's minimum width is pinned while tabs are restyled and released after a width
 * change or detach.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.R
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class CommunityHomeTabLayoutNew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr), TabLayout.OnTabSelectedListener {

    /**
     * At 0 the selected tab uses the larger sp_20/dp_24 size and at 1 the smaller sp_16/dp_20
     * size. It is cached so repeated equal values skip work.
     */
    private var collapseProgress: Float = 0f
    private var whiteMode: Boolean = false
    /**
     * While null, data is empty, so tab building, styling and collapse all skip every tab.
     */
    private var snapshot: CommunityUtils.HomeTabSnapshot? = null
    val data: List<FindPartnerResourceCode.TabInfo>
        get() = snapshot?.tabs ?: emptyList()
    var onTabSelectedListener: ((Int, FindPartnerResourceCode.TabInfo) -> Unit)? = null

    private var viewPager: ViewPager2? = null
    /**
     * Kept alongside viewPager so setUpWithViewPager2 can skip rebinding when both the pager and
     * its adapter are unchanged.
     */
    private var boundAdapter: RecyclerView.Adapter<*>? = null
    private var tabLayoutMediator: TabLayoutMediator? = null

    // While true, selection changes do not notify onTabSelectedListener
    var callbacksSuppressed = true
    /**
     * Last selection recorded by onTabSelected or syncSelection. New selections are compared
     * against it to drop repeats of the same position and tab info.
     */
    private var lastSelectedPosition: Int? = null
    private var lastSelectedItem: FindPartnerResourceCode.TabInfo? = null

    /**
     * Only swaps the data source. Existing tab views are not rebuilt or restyled here, so a
     * mediator refresh or syncSelection must follow for the change to show.
     */
    fun submitSnapshotSilently(next: CommunityUtils.HomeTabSnapshot) {
        snapshot = next
    }

    init {
        init()
    }

    /**
     * Returns without binding if the pager has no adapter yet. autoRefresh true makes the mediator
     * repopulate tabs when the adapter reports data changes, and smoothScroll true animates page
     * changes started by tab clicks.
     */
    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        val adapter = viewPager2.adapter ?: return
        if (this.viewPager === viewPager2 && boundAdapter === adapter && tabLayoutMediator != null) {
            return
        }
        // Any previous mediator is detached first, so two mediators never drive this layout.
        detachViewPager()
        this.viewPager = viewPager2
        boundAdapter = adapter
        tabLayoutMediator = TabLayoutMediator(this, viewPager2, true, true) { tab, position ->
            initTabContent(tab, position)
        }.also { it.attach() }
    }

    fun detachViewPager() {
        tabLayoutMediator?.detach()
        tabLayoutMediator = null
        boundAdapter = null
        viewPager = null
        // Drops any pinned strip width so the next binding measures freshly.
        releaseStripWidth()
    }

    /**
     * Suppression is switched on first so that clearing state fires no callbacks. The layout stays
     * registered as its own OnTabSelectedListener.
     */
    fun release() {
        callbacksSuppressed = true
        detachViewPager()
        onTabSelectedListener = null
        snapshot = null
        lastSelectedPosition = null
        lastSelectedItem = null
    }

    /**
     * Forces the visual selection and notifies the listener once, directly, even when the position
     * equals the last one. Suppression during selectTab stops onTabSelected from sending a second
     * notice. Positions outside data return with no change. The finally block restores the
     * previous flag even if the listener throws.
     */
    fun syncSelection(position: Int) {
        val tabInfo = data.getOrNull(position) ?: return
        val previousSuppressed = callbacksSuppressed
        callbacksSuppressed = true
        try {
            val targetTab = getTabAt(position)
            if (targetTab != null && selectedTabPosition != position) {
                selectTab(targetTab)
            }
            // Every tab is restyled so that exactly the target shows the selected style, whether
            // or not selectTab ran.
            for (i in 0 until tabCount) {
                getTabAt(i)?.let { updateSelectStatus(it, i == position) }
            }
            resetCollapseScale()
            lastSelectedPosition = position
            lastSelectedItem = tabInfo
            onTabSelectedListener?.invoke(position, tabInfo)
        } finally {
            callbacksSuppressed = previousSuppressed
        }
    }

    /**
     * Called by the mediator for each position. A tab with no matching data entry gets no custom
     * view, so later styling and collapse calls skip it. Text tabs show tv_content and keep the
     * bold copy in cl_content hidden until selected. Icon tabs show only the image loaded by
     * Glide.
     */
    private fun initTabContent(tab: Tab?, position: Int) {
        if (tab == null) return
        val tabInfo = data.getOrNull(position) ?: return
        val tabView =
            LayoutInflater.from(context).inflate(R.layout.item_tab_home_community_new, this, false)
        val tvContent = tabView.findViewById<TextView>(R.id.tv_content)
        val clContent = tabView.findViewById<View>(R.id.cl_content)
        val tvContentBold = tabView.findViewById<TextView>(R.id.tv_content_blod)
        val ivTab = tabView.findViewById<ImageView>(R.id.iv_tab)

        if (tabInfo.icon.isNullOrBlank()) {
            tvContent?.visible()
            tvContent?.text = tabInfo.name
            tvContentBold?.text = tabInfo.name
            clContent?.gone()
            ivTab?.gone()
        } else {
            ivTab?.visible()
            tabInfo.icon?.let { iconUrl ->
                ivTab?.let {
                    Glide.with(it).load(iconUrl).transform(FitCenter()).into(it)
                }
            }
            tvContent?.gone()
            clContent?.gone()
        }

        tab.customView = tabView
        // The first tab gets the smaller dp_12 start padding and every later tab dp_20. End
        // padding is forced to 0.
        val startPadding = if (position == 0) UiR.dimen.dp_12 else UiR.dimen.dp_20
        tab.view.setPaddingRelative(
            resources.getDimensionPixelSize(startPadding),
            tab.view.paddingTop,
            0,
            tab.view.paddingBottom
        )
        // Each new tab starts unselected. The selected style arrives through onTabSelected or
        // syncSelection.
        updateSelectStatus(tab, false)
    }

    private fun init() {
        addOnTabSelectedListener(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The release is posted so the strip remeasures against the new width instead of keeping
        // an old minimum.
        if (w != oldw) {
            post { releaseStripWidth() }
        }
    }

    // Pins the tab strip to its current width so resizing tab content does not reflow it
    fun holdStripWidth() {
        val linear = getChildAt(0) ?: return
        val currentWidth = linear.width
        // Pins only when the strip has a measured width and no pending layout, so a zero or stale
        // width is never locked in. A matching minimum skips a redundant layout request.
        if (currentWidth > 0 && !linear.isLayoutRequested && linear.minimumWidth != currentWidth) {
            linear.minimumWidth = currentWidth
        }
    }

    /**
     * Returns the strip to its natural width. It is called on detach and after width changes.
     */
    fun releaseStripWidth() {
        val linear = getChildAt(0) ?: return
        if (linear.minimumWidth != 0) {
            linear.minimumWidth = 0
        }
    }

    /**
     * Returns early when the mode is unchanged. Otherwise it restyles each tab with its current
     * selection state, so colours and border swap without changing the selection.
     */
    fun updateWhiteMode(white: Boolean) {
        if (whiteMode == white)
            return
        whiteMode = white
        for (i in 0 until tabCount) {
            getTabAt(i)?.let { updateSelectStatus(it, it.isSelected) }
        }
        getTabAt(selectedTabPosition)?.let { applyTabCollapse(it, collapseProgress) }
    }

    override fun onTabSelected(tab: Tab?) {
        if (tab == null)
            return
        val position = tab.position
        val tabInfo = data.getOrNull(position)
        // Example with suppression off: selecting position 2 again with an equal TabInfo gives
        // false. If a new snapshot put an unequal TabInfo at position 2, the result is true.
        val changed = !callbacksSuppressed &&
            (lastSelectedPosition == null || position != lastSelectedPosition || tabInfo != lastSelectedItem)
        // The strip is pinned before restyling because the selected text tab swaps views and icon
        // height grows, which would otherwise reflow tab positions.
        holdStripWidth()
        updateSelectStatus(tab, true)
        resetCollapseScale()
        // Recorded even while suppressed, so a later unsuppressed selection of the same tab is not
        // reported again.
        lastSelectedPosition = tab.position
        lastSelectedItem = tabInfo
        if (changed && tabInfo != null) {
            onTabSelectedListener?.invoke(position, tabInfo)
        }
    }

    override fun onTabUnselected(tab: Tab?) {
        if (tab == null)
            return
        holdStripWidth()
        updateSelectStatus(tab, false)
    }

    override fun onTabReselected(tab: Tab?) {
    }

    private fun updateSelectStatus(tab: Tab, selected: Boolean) {
        // Tabs without a matching data entry or custom view are left untouched.
        val tabInfo = data.getOrNull(tab.position) ?: return
        val tabView = tab.customView ?: return
        if (tabInfo.icon.isNullOrBlank()) {
            updateTextTabStyle(tabView, selected)
        } else {
            updateIconTabStyle(tabView, selected)
        }
    }

    /**
     * A selected text tab swaps the plain tv_content for the cl_content group holding the bold
     * text and border. Colours and border image follow whiteMode regardless of selection.
     */
    fun updateTextTabStyle(tabView: View, selected: Boolean) {
        val tvContent = tabView.findViewById<TextView>(R.id.tv_content)
        val clContent = tabView.findViewById<View>(R.id.cl_content)
        val tvContentBold = tabView.findViewById<TextView>(R.id.tv_content_blod)
        val ivBorder = tabView.findViewById<ImageView>(R.id.iv_border)
        if (selected) {
            tvContent?.gone()
            clContent?.visible()
        } else {
            tvContent?.visible()
            clContent?.gone()
        }
        tvContent?.setTextColor(
            Color.parseColor(
                if (whiteMode) "#BFFFFFFF" else "#666666"
            )
        )
        tvContentBold?.setTextColor(
            Color.parseColor(
                if (whiteMode) "#FFFFFF" else "#191919"
            )
        )
        ivBorder?.setImageResource(if (whiteMode) R.drawable.ic_border_light else R.drawable.ic_border_dark)
    }

    fun updateIconTabStyle(tabView: View, selected: Boolean) {
        val ivTab = tabView.findViewById<ImageView>(R.id.iv_tab) ?: return
        // Selected icon tabs grow to dp_24 high and unselected ones shrink to dp_20.
        val height = if (selected) UiR.dimen.dp_24 else UiR.dimen.dp_20
        setIconHeight(ivTab, resources.getDimensionPixelSize(height))
    }

    fun setIconHeight(ivTab: ImageView, height: Int) {
        val layoutParams = ivTab.layoutParams ?: return
        // Skips reassigning layout params when the height already matches, avoiding needless
        // relayouts during repeated collapse updates.
        if (layoutParams.height == height) return
        layoutParams.height = height
        ivTab.layoutParams = layoutParams
    }

    /**
     * Only the selected tab is scaled; the others keep their resting size. With no selection,
     * selectedTabPosition is -1, getTabAt returns null and the call ends.
     */
    fun applyCollapseProgress(progress: Float) {
        if (collapseProgress == progress) return
        collapseProgress = progress
        holdStripWidth()
        val selectedIndex = selectedTabPosition
        val selectedTab = getTabAt(selectedIndex) ?: return
        applyTabCollapse(selectedTab, progress)
    }

    fun applyTabCollapse(tab: Tab, progress: Float) {
        val tabView = tab.customView ?: return
        val tabInfo = data.getOrNull(tab.position) ?: return
        if (tabInfo.icon.isNullOrBlank()) {
            val tvText = tabView.findViewById<TextView>(R.id.tv_content_blod) ?: return
            val startTextSize = resources.getDimension(UiR.dimen.sp_20)
            val bottomTextSize = resources.getDimension(UiR.dimen.sp_16)
            // Linear interpolation: at progress 0.5, with sp_20 at 60px and sp_16 at 48px, the
            // size is 60 - 12 × 0.5 = 54px.
            val textSize = startTextSize - (startTextSize - bottomTextSize) * progress
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        } else {
            val ivTab = tabView.findViewById<ImageView>(R.id.iv_tab) ?: return
            val startHeight = resources.getDimensionPixelSize(UiR.dimen.dp_24)
            val endHeight = resources.getDimensionPixelSize(UiR.dimen.dp_20)
            // Truncated toward zero: with dp_24 at 72px and dp_20 at 60px, progress 0.25 gives 72
            // - 3 = 69.
            val height = (startHeight - (startHeight - endHeight) * progress).toInt()
            setIconHeight(ivTab, height)
        }
    }

    /**
     * Sets the stored progress directly, bypassing applyCollapseProgress's equality check, so a
     * later applyCollapseProgress with the old value still reapplies it.
     */
    fun resetCollapseScale() {
        collapseProgress = 0f
        val selectedIndex = selectedTabPosition
        val selectedTab = getTabAt(selectedIndex) ?: return
        applyTabCollapse(selectedTab, 0f)
    }
}
