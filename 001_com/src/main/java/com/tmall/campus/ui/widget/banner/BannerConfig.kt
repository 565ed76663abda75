package com.tmall.campus.ui.widget.banner

import android.view.Gravity

/**
 * 轮播图指示器配置
 * 支持：
 * 1、指示点间距
 */
class BannerConfig {

    /**
     * The color of the unselected indicator.
     */
    var normalColor: Long = DEFAULT_NORMAL_COLOR

    /**
     * Selected indicator color.
     */
    var selectedColor: Long = DEFAULT_SELECT_COLOR

    /**
     * Indicator radius.
     */
    var indicatorRadius: Float = DEFAULT_RADIUS

    /**
     * 样式：
     * - 点，不需要设置宽高
     * - 饼干，需要设置宽高
     */
    var indicatorSize: Int = 0

    /**
     * The gap between indicators.
     */
    var indicatorSpan: Float = 0f
    /**
     * The height of the indicator
     */
    var indicatorHeight: Float = 0f
    /**
     * The width of the indicator
     */
    var indicatorWidth: Float = 0f

    /**
     * The stroke color of the unselected indicator.
     */
    var normalStrokeColor: Long = 0L
    /**
     * Stroke color of selected indicator
     */
    var selectedStrokeColor: Long = 0L

    /**
     * 底部距离，单位dp
     */
    var bottomMargin: Int = 0

    /**
     * 圆角设置，单位dp
     */
    var cornerRadius: Float = 0f

    /**
     * The gravity of the indicator.
     */

    val gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM

    /**
     * Current item position
     */
    var currentPosition: Int = 0

    /**
     * Colors are Long ARGB values because values such as 0xFFBB86FC exceed Int's range as
     * literals.
     */
    companion object {
        const val DEFAULT_NORMAL_COLOR = 0xFFBB86FC
        const val DEFAULT_SELECT_COLOR = 0xFF6200EE
        const val DEFAULT_NORMAL_STROKE_COLOR = 0x00000000L
        const val DEFAULT_SELECT_STROKE_COLOR = 0x00000000L
        const val DEFAULT_RADIUS = 4f
        /**
         * Width and height are used only by the cookie style, which needs an explicit size; dots
         * use the radius.
         */
        const val DEFAULT_WIDTH = 5f   //饼干形状的宽度
        const val DEFAULT_HEIGHT = 3f  //饼干形状的高度
        const val DEFAULT_SPAN = 5f    //item之间的间距
        const val DEFAULT_BOTTOM_MARGIN = 10f //底部间距
        const val DEFAULT_CORNER_RADIUS = 16f //卡片圆角
        /**
         * Scroll duration, assumed in milliseconds.
         */
        const val DEFAULT_SCROLL_DURATION = 250 //滚动时间
        /**
         * Auto-scroll interval in milliseconds.
         */
        const val DEFAULT_LOOP_GAP: Long = 3500 // 默认间隔时间（轮播）
        /**
         * Matches the INCREASE_COUNT kept privately in each adapter; changing one without the
         * others breaks position mapping.
         */
        const val INCREASE_COUNT = 2       //轮播图，多加两个，用于循环交互
    }

    override fun toString(): String {
        // Fields are separated by carriage returns, so some log viewers may print them over one
        // another.
        return "indicatorSize: $indicatorSize " +
                "\rindicatorSpan: $indicatorSpan " +
                "\rindicatorRadius: $indicatorRadius " +
                "\rindicatorNormalColor: $normalColor " +
                "\rindicatorSelectColor: $selectedColor " +
                "\rnormalStrokeColor: $normalStrokeColor " +
                "\rselectedStrokeColor: $selectedStrokeColor " +
                "\rbottomMargin: $bottomMargin " +
                "\rcornerRadius: $cornerRadius"
    }

}
