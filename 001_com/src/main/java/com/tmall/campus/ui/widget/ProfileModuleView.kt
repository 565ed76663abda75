/*
 * A row of tool entries with one inflated item per tool, each item a quarter of the screen width
 * after padding. setFunctionList filters the list again, replaces the stored list and rebuilds
 * every item view. A click forwards the item's jump URL to onItemClickListener.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.ProfileFrameworkInfo
import app.base.common.image.loadUrl
import com.tmall.campus.ui.visible
import app.base.common.util.DimensionUtils
import app.base.common.util.ScreenUtils

class ProfileModuleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val functions: MutableList<ProfileFrameworkInfo.ToolInfo> by lazy { mutableListOf() }
    private val horizontalPadding = DimensionUtils.getDimension(R.dimen.dp_12).toInt()  // 水平方向总的左右padding

    /**
     * Read when an item is clicked, not when it is built, so a listener set after rendering still
     * applies.
     */
    var onItemClickListener: ((jumpUrl: String) -> Unit)? = null

    private fun setLayoutParams(itemView: View) {
        val params =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // For example, a 1080px screen with 36px padding gives (1080 - 72) / 4 = 252px, so four
        // items fill one screen width and any further items scroll.
        params.width = (ScreenUtils.getScreenWidth() - horizontalPadding * 2) / 4
        itemView.layoutParams = params
    }


    /**
     * ModuleView Data Renderer
     */
    fun renderFunctions() {
        // Clears the previous items so that repeated renders do not add duplicates.
        removeAllViews()
        functions.forEach {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_personal_function_tab, this, false)
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_function)
            val ivIcon = itemView.findViewById<ImageView>(R.id.iv_function)
            val clHasCorner = itemView.findViewById<ConstraintLayout>(R.id.cl_order_corner)
            val tvBadge = itemView.findViewById<TextView>(R.id.tv_corner_content)
            val tvSubTitle = itemView.findViewById<TextView>(R.id.tv_content)
            // Any non-null icon, even a blank one, makes the image visible and is loaded as a URL.
            it.icon?.let { icon ->
                ivIcon.visible()
                ivIcon.loadUrl(icon)
            }
            // The subtitle text is shown only when there is no usable icon.
            if (it.icon.isNullOrBlank() && it.subTitle != null) {
                tvSubTitle.visible()
                tvSubTitle.text = it.subTitle
            }
            if (!it.badge.isNullOrBlank()) {
                clHasCorner.visible()
                // 超过3个字符，字体调整为9sp
                if (it.badge.length > 3) tvBadge.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DimensionUtils.getDimensionPx(R.dimen.sp_9)
                )
                tvBadge.text = it.badge
            }
            tvTitle.text = it.title
            // Items without a jumpUrl ignore clicks.
            itemView.setOnClickListener { _ ->
                it.jumpUrl?.let { jumpUrl ->
                    onItemClickListener?.invoke(jumpUrl)
                }
            }
            setLayoutParams(itemView)
            addView(itemView)
        }
    }

    /**
     * 设置功能列表数据，过滤后重新渲染
     */
    fun setFunctionList(list: List<ProfileFrameworkInfo.ToolInfo>) {
        functions.clear()
        functions.addAll(filterValidTools(list))
        renderFunctions()
    }

    fun filterValidTools(list: List<ProfileFrameworkInfo.ToolInfo>): List<ProfileFrameworkInfo.ToolInfo> {
        // Keeps entries with a non-empty icon or subtitle, so every item has something to show
        // besides its title.
        return list.filter { !it.icon.isNullOrEmpty() || !it.subTitle.isNullOrEmpty() }
    }


}
