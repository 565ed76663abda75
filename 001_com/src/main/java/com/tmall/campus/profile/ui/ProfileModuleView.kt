/*
 * Builds one row of tool entries from ToolInfo items, inflating one item_personal_function_tab
 * view per entry and giving each a fixed width. setFunctionList replaces the stored list with the
 * tools that have an icon or subtitle, then rebuilds every child view. Each entry shows either its
 * icon or its subtitle, plus an optional badge. Each entry also reports its clicks and exposure to
 * ExposureTracker.
 */
package com.tmall.campus.profile.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.profile.bean.ProfileFrameworkInfo.ToolInfo
import com.tmall.campus.ui.R
import com.tmall.campus.ui.enums.BlockEnum
import common.base.lib.device.ScreenHelper
import common.base.lib.image.loadImage
import common.base.lib.track.ExposureTracker
import common.base.lib.view.click
import common.base.lib.view.util.ColorResolver
import common.base.lib.view.util.TrackParamUtil
import common.base.lib.view.util.TrackParams
import common.base.lib.view.visible

/**
 * Description: 个人页多content模块
 */
class ProfileModuleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    companion object {
        private const val COLUMN_COUNT = 4
        private const val YEN_SYMBOL = "¥"
    }

    /**
     * Read inside each item's click handler at click time, so it may be set before or after
     * setFunctionList; a null listener or null jumpUrl skips navigation only.
     */
    var onItemClickListener: ((jumpUrl: String) -> Unit)? = null

    private val functionList: MutableList<ToolInfo> by lazy { mutableListOf() }
    private val edgeMargin = ColorResolver.getDimension(R.dimen.dp_12).toInt()

    private fun initView() {
        // Every call rebuilds from scratch, so old items, badges and handlers are dropped rather
        // than updated.
        removeAllViews()
        getFunctions().forEachIndexed { index, toolInfo ->
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.item_personal_function_tab, this, false
            )
            val tvFunction = itemView.findViewById<TextView>(R.id.tv_function)
            val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
            val ivFunction = itemView.findViewById<ImageView>(R.id.iv_function)
            val clOrderCorner = itemView.findViewById<ConstraintLayout>(R.id.cl_order_corner)
            val tvCornerContent = itemView.findViewById<TextView>(R.id.tv_corner_content)
            // 图片
            toolInfo.icon?.let {
                ivFunction.visible()
                ivFunction.loadImage(it)
            }
            // 说明文字
            if (toolInfo.icon.isNullOrBlank()) {
                // The subtitle is used only when the icon is null or blank; a blank but non-null
                // icon still makes the image view visible above.
                toolInfo.subTitle?.let {
                    tvContent.visible()
                    // Amounts starting with ¥ get sized by setTruncatedText; other text keeps the
                    // layout's size.
                    if (it.startsWith(YEN_SYMBOL)) {
                        setTruncatedText(tvContent, it)
                    } else {
                        tvContent.text = toolInfo.subTitle
                    }
                }
            }
            // 角标
            toolInfo.badge?.let {
                if (it.isNotBlank()) {
                    clOrderCorner.visible()
                    if (it.length > 3) { // 超过3个字符时缩小字号
                        tvCornerContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ColorResolver.getTextSizePx(R.dimen.sp_9))
                    }
                    tvCornerContent.text = it
                }
            }
            tvFunction.text = toolInfo.title
            // item点击事件
            itemView.click {
                toolInfo.jumpUrl?.let {
                    onItemClickListener?.invoke(it)
                }
                // Tracked on every click, whether or not navigation happened; index is the
                // position in the filtered list.
                ExposureTracker.trackClick("Page_Mine", BlockEnum.PROFILEBLOCK1.block,
                    TrackParams.buildClickParams(index, toolInfo))
            }
            // item曝光
            ExposureTracker.trackExposure(itemView, BlockEnum.PROFILEBLOCK1.block, "tmindex$index",
                TrackParamUtil.buildExposureParams(toolInfo))
            setLayoutParams(itemView)
            addView(itemView)
        }

    }

    private fun getFunctions() = functionList

    private fun setLayoutParams(itemView: View) {
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // For example, a 1080 px screen with a 36 px edgeMargin gives (1080 - 72) / 4 = 252 px per
        // item, so a fifth item extends past the screen.
        layoutParams.width = (ScreenHelper.getScreenWidth() - edgeMargin * 2) / COLUMN_COUNT
        itemView.layoutParams = layoutParams
    }

    fun setFunctionList(list: List<ToolInfo>) {
        getFunctions().clear()
        getFunctions().addAll(filterCompleteTools(list))
        initView()
    }

    // 整数部分不少于4位时只保留一位小数并追加省略号
    @SuppressLint("SetTextI18n")
    private fun setTruncatedText(textView: TextView, text: String) {
        try {
            // Every ¥ is removed, not only the leading one, before splitting on dots.
            val formatText: String = text.replace("¥", "").trim()
            val intPart: String = formatText.split(".")[0]
            if (intPart.length >= 4) {
                // Keeps the integer part plus the dot and one digit: ¥12345.67 is shown as
                // ¥12345.6... at sp_16. With nothing after the dot, as in ¥12345, substring throws
                // and the catch shows the original text at sp_20.
                val truncatedText: String = formatText.substring(0, intPart.length + 2)
                textView.text = "$YEN_SYMBOL$truncatedText..."
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorResolver.getTextSizePx(R.dimen.sp_16))
            } else {
                // Shorter amounts such as ¥999.50 keep the original text at the larger sp_20 size.
                textView.text = text
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorResolver.getTextSizePx(R.dimen.sp_20))
            }
        } catch (e: Exception) {
            textView.text = text
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorResolver.getTextSizePx(R.dimen.sp_20))
        }
    }

    // 过滤掉图片和说明文字都为空的toolInfo
    private fun filterCompleteTools(list: List<ToolInfo>): List<ToolInfo> {
        val filterList = mutableListOf<ToolInfo>()
        list.forEach {
            // isNullOrEmpty lets a whitespace-only icon or subtitle through.
            if (!it.icon.isNullOrEmpty() || !it.subTitle.isNullOrEmpty()) {
                filterList.add(it)
            }
        }
        return filterList
    }

}
