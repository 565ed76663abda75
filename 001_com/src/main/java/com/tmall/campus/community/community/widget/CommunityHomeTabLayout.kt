/*
 * Wraps a Material TabLayout for the community home page. Tab items sit in a list, ViewPager2
 * pages are linked through a TabLayoutMediator, and each tab gets an inflated custom view with
 * text, an image and a logo. The layout listens to its own selection events. Selecting a tab
 * restyles its background, margins, padding and logo, recolours the other tabs' text and repaints
 * the middle tab's image; unselecting only resets the common styling. lastSelectedPosition is
 * written after each selection, and it decides whether the external callback fires and whether the
 * logo animates.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.community.R
import com.tmall.campus.community.community.bean.CommunityTabResourceCode.CommunityTabInfo
import com.tmall.campus.community.margin18
import com.tmall.campus.community.margin6
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

//用于首页社群的MaterialTabLayout封装
class CommunityHomeTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TabLayout(context, attrs, defStyle), TabLayout.OnTabSelectedListener {
    companion object {
        const val TAB_PARTNER_SQUARE_INDEX = 0//找搭子广场(左边)
        const val TAB_HOT_TOPIC_INDEX = 1//社群分类(就是中间那个)
    }

    /**
     * Positions from the pager index straight into this list, so it needs at least as many items
     * as the pager has pages.
     */
    val data = mutableListOf<CommunityTabInfo>()
    /**
     * Null until the first selection; it always holds the previous position while the styling for
     * a new selection runs.
     */
    private var lastSelectedPosition: Int? = null
    private var viewPager: ViewPager2? = null
    /**
     * Receives the position and its item, but only when the selected position actually changes.
     */
    var onTabSelectedListener: ((position: Int, item: CommunityTabInfo) -> Unit)? = null
    private var tabLayoutMediator: TabLayoutMediator? = null

    init {
        init()
    }

    /**
     * 设置数据
     */
    fun setData(tabList: List<CommunityTabInfo>?) {
        // A null list leaves the current items in place, while an empty list clears them. Existing
        // tab views are not rebuilt here.
        if (tabList == null) return
        data.clear()//先清空
        data.addAll(tabList)
    }

    /**
     * 绑定ViewPager(这一步一定要在setdata之后)
     */
    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        this.viewPager = viewPager2
        val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            initTabContent(tab, position)
        }
        // attach() makes the mediator create the tabs from the pager's adapter, calling
        // initTabContent once for each position.
        tabLayoutMediator = TabLayoutMediator(this, viewPager2, tabConfigurationStrategy).apply {
            attach()
        }
    }

    /**
     * 初始化tab上面的内容
     */
    private fun initTabContent(tab: Tab?, position: Int) {
        val customView = LayoutInflater.from(context)
            .inflate(R.layout.item_tab_home_community, this, false)
        // Throws if the adapter reports more pages than data holds.
        val item = data[position]
        val tvContent = customView.findViewById<TextView>(R.id.tv_content)
        val ivContent = customView.findViewById<ImageView>(R.id.iv_content)
        // 中间的tab只做图片
        if (position == TAB_HOT_TOPIC_INDEX) {
            tvContent.gone()
            ivContent.visible()
            ivContent.setImageResource(R.drawable.ic_tab_hot_topic_content_unselected)
        } else {
            tvContent.visible()
            ivContent.gone()
        }
        //设置tab中间的文字
        item.tabName?.let { text ->
            tvContent.text = text
        }
        //找搭子广场默认是选中Tab
        if (position == 0) {
            // Asks for tab 0 to be selected while tabs are being configured, so the left tab is
            // the starting selection.
            getTabAt(position)?.select()
        }

        // The custom view is attached last; the update methods return early or skip tabs whose
        // customView is still null.
        tab?.customView = customView
    }

    private fun init() {
        // The layout registers itself, so the three callbacks below receive its own tab events.
        addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: Tab?) {
        if (tab == null) return
        val position = tab.position
        //此处监听tab切换(不能重复触发切换)
        if (lastSelectedPosition == null || position != lastSelectedPosition) {
            // The first selection always fires because lastSelectedPosition is null. For example,
            // going from 0 to 1 fires with (1, data[1]), while a repeat selection of 1 does not
            // fire.
            onTabSelectedListener?.invoke(tab.position, data[position])
        }
        // Styling runs before lastSelectedPosition is updated, so updateCommonParams can still
        // compare against the old position.
        updateSelectStatus(tab, true)
        lastSelectedPosition = tab.position
    }

    override fun onTabUnselected(tab: Tab?) {
        if (tab == null) return
        updateSelectStatus(tab, false)
    }

    /**
     * Reselecting the current tab does nothing: no callback and no restyling.
     */
    override fun onTabReselected(tab: Tab?) {
    }

    /**
     * 更新Tab选中状态样式
     */
    fun updateSelectStatus(tab: Tab, isSelected: Boolean) {
        updateCommonParams(tab, isSelected)
        updateHotTopicTab(tab, isSelected)
    }

    /**
     * 更新一些Tab的公共布局样式
     */
    fun updateCommonParams(tab: Tab, isSelected: Boolean) {
        // Tabs without a custom view are left unstyled.
        val customView = tab.customView ?: return
        val position = tab.position
        val item = data[position]

        val ivContent = customView.findViewById<ImageView>(R.id.iv_content)
        val tvContent = customView.findViewById<TextView>(R.id.tv_content)
        val ivLogo = customView.findViewById<ImageView>(R.id.iv_logo)
        val flContentContainer = customView.findViewById<FrameLayout>(R.id.fl_content_container)

        // Only the selected tab gets the background and the visible logo; unselected tabs lose
        // both.
        flContentContainer.background = if (isSelected) {
            Resource.getDrawable(R.drawable.bg_tab_home_community)
        } else {
            null
        }
        if (isSelected) {
            ivLogo.visible()
        } else {
            ivLogo.gone()
        }
        // The margins are changed on the params object and then assigned back, so the new layout
        // takes effect.
        val ivParams = ivContent.layoutParams as LayoutParams
        val tvParams = tvContent.layoutParams as LayoutParams
        ivParams.leftMargin = if (isSelected) margin18 else 0
        tvParams.leftMargin = if (isSelected) margin18 else 0
        ivContent.layoutParams = ivParams
        tvContent.layoutParams = tvParams

        if (isSelected) {
            flContentContainer.setPadding(
                margin6, customView.paddingTop,
                margin6, customView.paddingBottom
            )
            // whiteMode null or false gives isLight true, so the other tabs get color_191919;
            // whiteMode true turns them white. The selected tab's own text is always white.
            updateTabTextColor(position, item.whiteMode != true)
            tvContent.setTextColor(Resource.getColor(R.color.white))
            // 设置ivLogo
            if (lastSelectedPosition == null || lastSelectedPosition!! != position) {
                //更换图下的动画
                playAnim(ivLogo, item)
            } else {
                //无动画显示
                ivLogo.visible()
                // Reached only when the same position is styled again. The logo then appears
                // without animation, using the remote tabLogo first and the resource id as a
                // fallback.
                if (!item.tabLogo.isNullOrBlank()) {
                    ivLogo.load(item.tabLogo)
                } else {
                    item.logoResourceId?.let {
                        ivLogo.setImageResource(it)
                    }
                }
            }
        } else {
            flContentContainer.setPadding(
                0, customView.paddingTop,
                0, customView.paddingBottom
            )
        }
    }

    /**
     * 中间tab的样式变更(与普通tab不同的特别动画效果)
     */
    fun updateHotTopicTab(tab: Tab?, isSelected: Boolean) {
        // Acts only on selection. Whichever tab is selected, it repaints the image of the tab at
        // index 1.
        if (tab == null) return
        val position = tab.position
        val item = data[position]
        if (isSelected) {
            val hotTopicTab = getTabAt(TAB_HOT_TOPIC_INDEX)
            hotTopicTab?.customView?.let { customView ->
                val ivContent = customView.findViewById<ImageView>(R.id.iv_content)
                // Example: selecting tab 0 with whiteMode true gives the middle tab the white
                // image, while selecting tab 1 itself gives the selected image.
                val imgRes = if (position == TAB_HOT_TOPIC_INDEX) {
                    R.drawable.ic_tab_hot_topic_content_selected
                } else {
                    if (item.whiteMode != true) {
                        R.drawable.ic_tab_hot_topic_content_unselected
                    } else {
                        R.drawable.ic_tab_hot_topic_content_white
                    }
                }
                ivContent.setImageResource(imgRes)
            }
        }
    }

    /**
     * Recolours every tab except selectedPosition; the caller sets the selected tab's colour
     * itself.
     */
    fun updateTabTextColor(selectedPosition: Int, isLight: Boolean) {
        (0 until tabCount).forEach {
            if (it != selectedPosition) {
                val tab = getTabAt(it)
                tab?.customView?.let { customView ->
                    val tvContent = customView.findViewById<TextView>(R.id.tv_content)
                    tvContent?.setTextColor(
                        Resource.getColor(
                            if (isLight) {
                                com.tmall.campus.ui.R.color.color_191919
                            } else {
                                R.color.white
                            }
                        )
                    )
                }
            }
        }
    }

    fun playAnim(ivLogo: ImageView, item: CommunityTabInfo) {
        // Same priority as the no-animation path: a non-blank tabLogo wins, then logoResourceId,
        // otherwise the logo is hidden.
        when {
            item.tabLogo.isNullOrBlank().not() -> {
                ivLogo.load(item.tabLogo, listener = object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        ivLogo.gone()
                        // Returning false lets Glide continue its normal handling of the failed
                        // request after the logo is hidden.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        ivLogo.visible()
                        AnimationUtils.loadAnimation(ivLogo.context, R.anim.anim_tab_logo)
                            .apply {
                                ivLogo.startAnimation(this)
                            }
                        // Returning false lets Glide still put the drawable into the ImageView;
                        // the animation starts only once the image is ready.
                        return false
                    }
                })
            }

            item.logoResourceId != null -> {
                item.logoResourceId?.let { logoId ->
                    ivLogo.load(resourceId = logoId, listener = object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            ivLogo.gone()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            ivLogo.visible()
                            AnimationUtils.loadAnimation(ivLogo.context, R.anim.anim_tab_logo)
                                .apply {
                                    ivLogo.startAnimation(this)
                                }
                            return false
                        }
                    })
                }
            }

            else -> {
                ivLogo.gone()
            }
        }
    }
}
