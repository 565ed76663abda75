/*
 * Lays out a row of profile tool entries, with one inflated item view per entry, each sized to a
 * fraction of the screen width. setFunctionList drops entries that have neither an icon nor a
 * subtitle, stores the rest in the shared functions list, and rebuilds all children through
 * initView. Each item shows its icon, or, when it has no icon, a subtitle; dynamicChangeFontSize
 * restyles the subtitle when it starts with the currency prefix. Clicks pass jumpUrl to
 * onItemClickListener and log analytics events, and each item is tagged for exposure logging.
 * singleLineCount and itemLayout are read during the rebuild, so they must be set before
 * setFunctionList.
 */
package com.tmall.campus.profile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.ui.R
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.DeviceUtils

class ProfileModuleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {
    companion object {
        /**
         * Currency sign that marks a subtitle as an amount; it is stripped before formatting and
         * re-added as the first, smaller character.
         */
        const val prefix = "¥"
        const val SINGLE_LINE_COUNT_4: Float = 4f
        const val SINGLE_LINE_COUNT_4_75: Float = 4.75f
        const val SINGLE_LINE_COUNT_5: Float = 5f
    }

    private val functions by lazy {
        mutableListOf<ProfileFrameworkV2Info.ToolInfoV2>()
    }

    /**
     * Horizontal margin in pixels, read once at construction and subtracted twice from the screen
     * width when sizing items.
     */
    val margin12 = Resource.getDimens(R.dimen.dp_12).toInt()

    /**
     * Read at click time, so it can be replaced after items are built; it is not called for an
     * item whose jumpUrl is null.
     */
    var onItemClickListener: ((jumpUrl: String) -> Unit)? = null

    /**
     * Number of items that fit across the screen; a fractional value such as 4.75 leaves the last
     * visible item partly cut off.
     */
    var singleLineCount: Float = SINGLE_LINE_COUNT_4

    /**
     * Layout inflated for every item; it must contain every id looked up in initView.
     */
    var itemLayout: Int = R.layout.item_personal_function_tab

    fun setFunctionList(list: List<ProfileFrameworkV2Info.ToolInfoV2>) {
        functions.clear()
        functions.addAll(toolsListFilter(list))
        initView()
    }

    /**
     * Keeps, in their original order, the entries that have a non-empty icon or subtitle; if none
     * qualify, the list is empty and no children are built.
     */
    fun toolsListFilter(functionList: List<ProfileFrameworkV2Info.ToolInfoV2>): List<ProfileFrameworkV2Info.ToolInfoV2> {
        return mutableListOf<ProfileFrameworkV2Info.ToolInfoV2>().apply {
            functionList.forEach {
                if (!it.icon.isNullOrEmpty() || !it.subTitle.isNullOrEmpty()) {
                    add(it)
                }
            }
        }
    }


    /**
     * Discards all children and inflates a fresh view per entry, so repeated calls never duplicate
     * items; the index also feeds the analytics arguments and the exposure tag.
     */
    fun initView() {
        this.removeAllViews()
        functions.forEachIndexed { index, functionBean ->
            val itemView = LayoutInflater.from(context).inflate(itemLayout, this, false).apply {
                val tvFunction = this.findViewById<TextView>(R.id.tv_function)
                val ivFunction = this.findViewById<ImageView>(R.id.iv_function)
                val tvCornerContent = this.findViewById<TextView>(R.id.tv_corner_content)
                val tvContent = this.findViewById<TextView>(R.id.tv_content)
                val redPoint = this.findViewById<View>(R.id.iv_red_point)
                functionBean.icon?.takeIf { it.isNotBlank() }?.let {
                    ivFunction.visible()
                    ivFunction.load(it)
                }
                // Icon and subtitle are exclusive: the subtitle is shown only when the icon is
                // null or blank.
                if (functionBean.icon.isNullOrBlank()) {
                    functionBean.subTitle?.let {
                        tvContent.visible()
                        // Only currency-prefixed subtitles get the sized spans; any other subtitle
                        // is shown as plain text.
                        if (it.startsWith(prefix)) {
                            dynamicChangeFontSize(tvContent, it)
                        } else {
                            tvContent.text = functionBean.subTitle
                        }

                    }
                }
                val badge = functionBean.badge
                if (!badge.isNullOrBlank()) {
                    tvCornerContent.visible()
                    // Badges longer than three characters are drawn at the 9sp pixel size; shorter
                    // ones keep the size from the layout.
                    if (badge.length > 3) {
                        tvCornerContent.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, Resource.getSpDimensPixelSize(R.dimen.sp_9)
                        )
                    }
                    tvCornerContent.text = functionBean.badge
                }
                tvFunction.text = functionBean.title
                // unpaid is nullable, so only an explicit true shows the red dot.
                if (functionBean.unpaid == true) {
                    redPoint.visible()
                }
                // Both analytics events are logged even when jumpUrl is null and no callback runs.
                this.setOnThrottleClickListener {
                    functionBean.jumpUrl?.let {
                        onItemClickListener?.invoke(it)
                    }
                    // 点击上报
                    Logger.viewClick("Page_Mine",
                        BlockEnum.PROFILEBLOCK1.block, UTDataUtil.getArgsData(index, functionBean))
                    // The second event picks its block by matching the title against localized
                    // order strings; a title that matches none is logged as ORDER_CYCLING.
                    Logger.viewClick(
                        "Page_Mine", when (functionBean.title) {
                            Resource.getString(com.tmall.campus.profile.R.string.order_ride) -> BlockEnum.ORDER_CYCLING.block
                            Resource.getString(com.tmall.campus.profile.R.string.order_wash_and_care) -> BlockEnum.ORDER_WASH_AND_CARE.block
                            Resource.getString(com.tmall.campus.profile.R.string.order_store) -> BlockEnum.ORDER_STORE.block
                            Resource.getString(com.tmall.campus.profile.R.string.order_print) -> BlockEnum.ORDER_PRINT.block
                            Resource.getString(com.tmall.campus.profile.R.string.order_mall) -> BlockEnum.ORDER_MALL.block
                            else -> BlockEnum.ORDER_CYCLING.block
                        }, UTDataUtil.getArgsData(index, functionBean)
                    )


                }
                // The exposure tag id is tmindex plus the position, for example tmindex0 for the
                // first item, with the entry's fields passed as a map.
                Logger.bindExposureTag(
                    this,
                    BlockEnum.PROFILEBLOCK1.block,
                    "tmindex${index}",
                    BeanUtils.beanToMap(functionBean)
                )
            }
            setLayoutParams(itemView)
            addView(itemView)
        }

    }

    /**
     * Renders an amount with the sign at 14sp and the digits sized by their count after
     * formatting. For example, ¥1234.50 formats to 1234.5, which has five digits, so it gets 20sp;
     * ¥12345.6 has six digits and gets 16sp; ¥1234567.5 has eight digits, so only 123456 plus an
     * ellipsis is shown, at 16sp.
     */
    @SuppressLint("SetTextI18n")
    fun dynamicChangeFontSize(tvContent: TextView, content: String) {
        // 处理异常情况
        try {
            // 移除 ¥ 前缀并格式化数字
            val processedContent = formatNumber(
                content.replace(prefix, "").trim()
            )

            // 计算数字的位数（不包括小数点符号）
            val parts = processedContent.split(".")
            val integerPart = parts.getOrNull(0)
            val decimalPart = parts.getOrNull(1)

            // Digits on both sides of the point are summed, so the point itself never counts
            // toward the thresholds.
            val lenWithoutDecimalPoint = (integerPart?.length ?: 0) + (decimalPart?.length ?: 0)

            if (lenWithoutDecimalPoint > 6) {
                // 大于6位数，显示 ¥ 大小为 14sp，其他文字为 16sp
                val maxLength = 6
                // Truncation counts characters, including a decimal point, up to six.
                val truncatedContent = processedContent.substring(0, minOf(maxLength, processedContent.length))
                val truncatedFullContent = "$truncatedContent..."

                val spannableStringBuilder = SpannableString("$prefix$truncatedFullContent")
                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_14).toInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置 ¥ 的字体大小为 14sp

                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_16).toInt()),
                    1,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置 其余字符字体大小为 16sp

                tvContent.text = spannableStringBuilder

            } else if (lenWithoutDecimalPoint > 5) {
                // 等于6位数，显示 ¥ 大小为 14sp，其他文字为 16sp

                val spannableStringBuilder = SpannableString(prefix + processedContent)
                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_14).toInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置 ¥ 的字体大小为 14sp

                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_16).toInt()),
                    1,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置 其余字符字体大小为 16sp

                tvContent.text = spannableStringBuilder

            } else {
                // 小于等于5位数，显示 ¥ 大小为 14sp，其他文字为 20sp

                val spannableStringBuilder = SpannableString(prefix + processedContent)
                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_14).toInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置 ¥ 的字体大小为 14sp

                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_20).toInt()),
                    1,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置 其余字符字体大小为 20sp

                tvContent.text = spannableStringBuilder


            }
        } catch (e: Exception) {
            // On any exception, the raw content is shown with its first character, the sign, at
            // 14sp and the rest at 20sp.
            val spannableStringBuilder = SpannableString(content)
            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_14).toInt()),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ) // 设置 ¥ 的字体大小为 14sp

            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(Resource.getSpDimensPixelSize(R.dimen.sp_20).toInt()),
                1,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ) // 设置 其余字符字体大小为 20sp
            tvContent.text = spannableStringBuilder
        }
    }

    /**
     * Normalizes a numeric string: whole values lose their fraction and others lose trailing
     * zeros, so 100.00 becomes 100 and 12.50 becomes 12.5; text that does not parse as a Double is
     * returned unchanged.
     */
    fun formatNumber(numberStr: String): String {
        // 尝试将字符串转换为 Double
        return try {
            val number = numberStr.toDouble()

            // 检查 Double 是否表示整数
            if (number == number.toLong().toDouble()) {
                number.toLong().toString() // 转换为 Long 并转换为字符串
            } else {
                number.toString().trimEnd('0').trimEnd('.') // 转换为字符串并去掉末尾的0和小数点
            }
        } catch (e: Exception) {
            numberStr // 如果发生异常，返回原字符串
        }
    }


    private fun setLayoutParams(itemView: View) {
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        // For example, a 1080px screen with 36px margins and 4 items per line gives (1080 - 72) /
        // 4 = 252px, truncated to an Int.
        layoutParams.width = ((DeviceUtils.getScreenWidth() - margin12 * 2) / singleLineCount).toInt()

        itemView.layoutParams = layoutParams
    }
}
