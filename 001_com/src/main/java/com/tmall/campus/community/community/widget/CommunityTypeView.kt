/*
 * A vertical LinearLayout that holds the category list and tracks which child item is shown as
 * selected. The selection fields are written by CommunityTypeViewItemClick, which calls
 * deselectView on the previous item and then setItemSelected on the clicked one. A selected item
 * enables its title and foreground, swaps its background image and raises the foreground with a
 * larger bottom margin.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.community.R
import com.tmall.campus.ui.bean.FindPartnerResourceCode.CategoryInfo

import lib.campus.common.ui.hide
import lib.campus.common.ui.show
import lib.campus.common.ui.util.ResourceUtils

/**
 * 社区导航类型容器，持有分类数据源，负责选中态反馈
 */
class CommunityTypeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val categories = mutableListOf<CategoryInfo>()

    /**
     * A null or empty list is ignored, so the previous categories stay in place. Any other list
     * replaces the contents completely.
     */
    fun setData(categoryArray: List<CategoryInfo>?) {
        if (categoryArray.isNullOrEmpty()) return
        categories.clear()
        categories.addAll(categoryArray)
    }

    /**
     * This is the child currently drawn as selected, and deselectView acts on it. The item click
     * handler stores the clicked child here only after listeners have been notified.
     */
    internal var selectedView: View? = null

    /**
     * 当前选中项索引
     */
    var curSelectPosition = 0

    /**
     * 上一次选中项索引
     */
    internal var lastSelectPosition = 0

    private lateinit var inflater: LayoutInflater

    var onCategoryClick: ((CategoryInfo, Int) -> Unit)? = null

    private var enabled: Boolean = true

    /**
     * Properties initialize in declaration order, so this runs before the dimension fields below
     * exist. initView only touches inflater and orientation, so that order is harmless.
     */
    init {
        initView()
    }

    /**
     * Dimensions are resolved once at construction. Values used as layout margins are truncated to
     * Int, while the spacing values stay Float.
     */
    private val itemTopMargin = ResourceUtils.getDimension(R.dimen.dp_3).toInt()

    private val smallSpacing = ResourceUtils.getDimension(R.dimen.dp_4)

    private val textSpacing = ResourceUtils.getDimension(R.dimen.dp_12)

    private val selectedBottomMargin = ResourceUtils.getDimension(R.dimen.dp_20).toInt()

    private val unselectedBottomMargin = ResourceUtils.getDimension(R.dimen.dp_7_5).toInt()

    private fun initView() {
        inflater = LayoutInflater.from(context)
        orientation = VERTICAL
    }

    /**
     * 重置选中项
     */
    internal fun deselectView() = selectedView?.run { setItemSelected(false, this) }

    /**
     * 标记选中项
     */
    internal fun setItemSelected(isSelected: Boolean, view: View) {
        // The item view must contain tv_title, iv_bg, iv_fg and iv_bg_extent. iv_fg must sit in a
        // ConstraintLayout, because its params are cast to ConstraintLayout.LayoutParams.
        view.apply {
            // Selection is carried by isEnabled on the title and foreground, so their enabled and
            // disabled looks are what tell selected and unselected items apart.
            findViewById<TextView>(R.id.tv_title).isEnabled = isSelected
            val ivBg = findViewById<ImageView>(R.id.iv_bg)
            val ivFg = findViewById<ImageView>(R.id.iv_fg)
            val ivBGExtent = findViewById<ImageView>(R.id.iv_bg_extent)
            ivFg.isEnabled = isSelected
            // Exactly one of the two backgrounds is visible at a time: the extended one when
            // selected, the regular one otherwise.
            if (isSelected) {
                ivBGExtent.show()
                ivBg.hide()
            } else {
                ivBGExtent.hide()
                ivBg.show()
            }
            // The bottom margin is dp_20 when selected and dp_7_5 when not. Assigning layoutParams
            // back requests a relayout so the new margin takes effect.
            val layoutParams = ivFg.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = if (isSelected) selectedBottomMargin else unselectedBottomMargin
            ivFg.layoutParams = layoutParams
        }
    }

    /**
     * Gives a LinearLayout wrap-content size plus the dp_3 item top margin.
     */
    private fun LinearLayout.setLinearLayoutParams() {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = this@CommunityTypeView.itemTopMargin
        }
    }
}
