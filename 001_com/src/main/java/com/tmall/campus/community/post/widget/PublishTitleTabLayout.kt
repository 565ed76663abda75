/*
 * A TabLayout that listens to its own selection events and gives each tab a custom view, built
 * from PublishTitleTab values indexed by tab position. setUpWithViewPager2 attaches a
 * TabLayoutMediator, which calls initTabContent for each page to inflate the label, GIF and PAG
 * views. Selection and unselection then restyle those views through updateTabSelectStatus. The
 * public onTabSelected callback fires only when the selected position differs from the last one
 * recorded.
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
import com.tmall.campus.community.post.PublishTitleTab
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import org.libpag.PAGView

class PublishTitleTabLayout : TabLayout, TabLayout.OnTabSelectedListener {

    private var tabLayoutMediator: TabLayoutMediator? = null
    private var viewPager: ViewPager2? = null
    var onTabSelected: ((position: Int) -> Unit)? = null
    /**
     * Filled in init from PublishTitleTab.values(), so tab position i maps to the enum entry with
     * ordinal i.
     */
    private lateinit var data: Array<PublishTitleTab>
    /**
     * Null until the first selection, so the first selected tab always triggers the callback.
     */
    private var lastSelectedPosition: Int? = null
    /**
     * The config is read once, on first use; when it is missing, the empty-string default is
     * passed to the image loader.
     */
    private val findSenseTabGif by lazy {
        ConfigUtils.readStringConfig("find_sense_tab_gif", "")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // The shorter constructors chain here, so the data array and self-listener are set up
        // once.
        this.init()

    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun init() {
        data = PublishTitleTab.values()
        this.addOnTabSelectedListener(this)
    }

    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        this.viewPager = viewPager2
        // Attaching at once makes the mediator create tabs from the pager and call initTabContent
        // for each position.
        tabLayoutMediator = TabLayoutMediator(this, viewPager2) { tab, position ->
            initTabContent(tab, position)
        }.apply { attach() }
    }

    private fun initTabContent(tab: TabLayout.Tab?, position: Int) {
        // The root is not attached here because the inflated view becomes the tab's customView
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_post, this, false)
        val tvTab: TextView = view.findViewById(R.id.tv_tab)
        val pagView: PAGView = view.findViewById(R.id.pag_ai_corner)
        val ivTabGif: ImageView = view.findViewById(R.id.iv_tab_gif)
        val tabName = data[position].tabName
        // Only the FIND_SENSE tab shows the GIF, and its PAG corner once selected; every other tab hides both.
        if (position == PublishTitleTab.FIND_SENSE.ordinal) {
            pagView.gone()
            ivTabGif.visible()
        } else {
            pagView.gone()
            ivTabGif.gone()
        }
        // The GIF is loaded and the PAG path is set on every tab, even those whose views stay
        // hidden.
        ivTabGif.load(findSenseTabGif)
        pagView.setPath(PAG_AI_CORNER)
        tvTab.text = tabName
        tab?.customView = view
    }

    /**
     * Does nothing for a null tab or one without a custom view.
     */
    private fun updateTabSelectStatus(tab: TabLayout.Tab?, isSelected: Boolean) {
        if (tab == null) return
        val tabLayoutItem = tab.customView ?: return
        val tvTab = tabLayoutItem.findViewById<TextView>(R.id.tv_tab)
        val pagView = tabLayoutItem.findViewById<PAGView>(R.id.pag_ai_corner)
        val ivTabGif = tabLayoutItem.findViewById<ImageView>(R.id.iv_tab_gif)
        // The label's enabled flag mirrors the selection state.
        tvTab.isEnabled = isSelected
        if (isSelected) {
            // Sizes are resolved to pixels: 20sp when selected and 16sp when not.
            tvTab.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Resource.getSpDimensPixelSize(com.tmall.campus.ui.R.dimen.sp_20).toFloat()
            )
            tvTab.setTypeface(tvTab.typeface, Typeface.BOLD)
            // On the FIND_SENSE tab, selection swaps the GIF for the playing PAG corner.
            if (tab.position == PublishTitleTab.FIND_SENSE.ordinal) {
                ivTabGif.gone()
                pagView.visible()
                pagView.safePlay()
            }
        } else {
            // The normal style is derived from the current typeface so the font family is kept
            // while the bold style is dropped.
            val taNormal = Typeface.create(tvTab.typeface, Typeface.NORMAL)
            tvTab.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Resource.getSpDimensPixelSize(com.tmall.campus.ui.R.dimen.sp_16).toFloat()
            )
            tvTab.typeface = taNormal
            pagView.gone()
            // Unselecting FIND_SENSE brings the GIF back and reloads it.
            if (tab.position == PublishTitleTab.FIND_SENSE.ordinal) {
                ivTabGif.visible()
                ivTabGif.load(findSenseTabGif)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        updateTabSelectStatus(tab, true)
        // Styling has already run; a null tab leaves lastSelectedPosition unchanged.
        if (tab == null) return
        // Example: selecting 0 and then 1 fires the callback for both; a later selection event at
        // 1 with 1 recorded is skipped.
        if (null == lastSelectedPosition || tab.position != lastSelectedPosition) {
            onTabSelected?.invoke(tab.position)
        }
        lastSelectedPosition = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTabSelectStatus(tab, false)
    }

    /**
     * Reselecting the current tab neither restyles it nor fires the callback.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    companion object {
        /**
         * Asset path for the corner animation, set on every tab's PAGView.
         */
        const val PAG_AI_CORNER = "assets://pag/post_title_find_sense.pag"
    }
}
