/*
 * A bottom dialog that walks the user through six image pages on adding a widget by hand.
 * newInstance stores the WidgetType in the arguments and initData reads it back. initView binds
 * the views, fills the banner with imgResList, adds the dot indicator, shows the first step's text
 * and registers listeners. currentStep is the shared state: the arrow buttons move it together
 * with the banner, and the banner's page callback writes the selected position back into it.
 * updateContent then redraws the title, step label and description from it. Steps 0 to 4 are
 * numbered and step 5 is the final page.
 */
package com.tmall.campus.ui.appwidget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.bean.WidgetType
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.ui.widget.banner.OnBackgroundChangeCallback
import com.tmall.campus.ui.widget.banner.indicator.BaseIndicator
import com.tmall.campus.ui.widget.banner.indicator.CircleIndicator

class WidgetManualGuideDialog : BaseBottomDialog() {

    /**
     * These views are bound in initView, so touching them before then throws.
     */
    lateinit var banner: Banner<Int>
    lateinit var tvTitle: TextView
    lateinit var tvDescription: TextView
    lateinit var flIndicator: FrameLayout
    lateinit var flLeftArrow: FrameLayout
    lateinit var flRightArrow: FrameLayout
    lateinit var tvBtn: TextView
    lateinit var tvStep: TextView
    lateinit var ivClose: ImageView


    var widgetType: WidgetType? = null
    var indicator: BaseIndicator? = null
    var bannerAdapter: WidgetGuideBannerAdapter? = null
    /**
     * Index of the page on screen, from 0 to 5, matching the positions in imgResList.
     */
    var currentStep = 0

    /**
     * There are six pages, and their order fixes which description each step index shows.
     */
    val imgResList = mutableListOf(
        R.drawable.ic_widget_guide_first,
        R.drawable.ic_widget_guide_second,
        R.drawable.ic_widget_guide_third,
        R.drawable.ic_widget_guide_forth,
        R.drawable.ic_widget_guide_fifth,
        R.drawable.ic_widget_guide_final
    )

    override fun getDialogLayoutId() = R.layout.dialog_app_widget_guide

    override fun canCancelableOutside(): Boolean = false

    override fun initData() {
        widgetType = arguments?.getParcelable(KEY_WIDGET_TYPE)
        // Without a type no title or final text can be chosen, so the dialog closes itself.
        if (widgetType == null) {
            dismiss()
        }
    }

    override fun initView(view: View) {
        banner = view.findViewById(R.id.banner)
        tvTitle = view.findViewById(R.id.tv_title)
        flLeftArrow = view.findViewById(R.id.fl_left_arrow)
        flRightArrow = view.findViewById(R.id.fl_right_arrow)
        tvDescription = view.findViewById(R.id.tv_description)
        flIndicator = view.findViewById(R.id.fl_indicator)
        tvBtn = view.findViewById(R.id.tv_btn)
        ivClose = view.findViewById(R.id.iv_close)
        tvStep = view.findViewById(R.id.tv_step)

        val adapter = WidgetGuideBannerAdapter()
        bannerAdapter = adapter
        with(banner) {
            setAdapter(adapter)
            setData(imgResList)
        }
        // The indicator is set up after the adapter is assigned so it can read its realCount.
        // updateContent then shows step 0.
        initIndicator(view.context)
        updateContent()
        registerListener()
    }

    fun updateContent() {
        // Both assistant sizes share one title. The type only changes the name inserted into the
        // shared title format.
        when (widgetType) {
            WidgetType.AI_ASSISTANT_SMALL, WidgetType.AI_ASSISTANT_MEDIUM -> {
                tvTitle.text = Resource.getString(
                    R.string.widget_add_title,
                    Resource.getString(R.string.ai_assistant_widget_title)
                )
            }

            WidgetType.AI_FORTUNE_TELLING -> {
                tvTitle.text = Resource.getString(
                    R.string.widget_add_title,
                    Resource.getString(R.string.ai_fortune_telling_widget_title)
                )
            }

            else -> {}
        }
        updateSubTitle()
    }

    /**
     * 当前选中步骤第几步
     */
    fun updateSubTitle() {
        var nth = ""
        // Steps 0 to 4 map to the Chinese numerals one to five. Any other step, in practice 5,
        // uses the final-step label instead.
        when (currentStep) {
            0 -> nth = "一"
            1 -> nth = "二"
            2 -> nth = "三"
            3 -> nth = "四"
            4 -> nth = "五"
        }
        if (currentStep in 0..4) {
            tvStep.text = Resource.getString(R.string.widget_which_step, nth)
        } else {
            tvStep.text = Resource.getString(R.string.widget_final_step)
        }
        // The description is refreshed together with the step label, so both always follow
        // currentStep.
        tvDescription.text = getDescriptionText()
    }

    private fun initIndicator(context: Context) {
        val indicatorAdapter = CircleIndicator(context)
        indicator = indicatorAdapter

        // Dots are 6dp high and spaced 6dp apart with a 3dp radius. The selected dot uses the same
        // colour resource as the description highlight.
        indicator?.getConfig()?.apply {
            indicatorHeight = dp6
            indicatorRadius = dp3
            indicatorSpan = dp6
            normalColor = Resource.getColor(R.color.cb_not_authenticated).toLong()
            selectedColor = Resource.getColor(R.color.color_FF2842).toLong()
        }
        (flIndicator).addView(indicator?.getIndicatorView())

        // Gives the indicator the adapter's realCount so it can draw a dot for each page.
        bannerAdapter?.let { indicator?.onPageChange(it.getRealCount()) }
    }

    /**
     * 当前选中步骤的文本内容
     */
    fun getDescriptionText(): SpannableString? {
        var description = ""
        // Returns null for a step outside 0 to 5 or for blank text, such as step 5 with a type
        // matching neither branch.
        if (currentStep in 0..5) {
            description = when (currentStep) {
                0 -> Resource.getString(R.string.widget_add_first_description)
                1 -> Resource.getString(R.string.widget_add_second_description)
                2 -> Resource.getString(R.string.widget_add_third_description)
                3 -> Resource.getString(R.string.widget_add_forth_description)
                4 -> Resource.getString(R.string.widget_add_fifth_description)
                5 -> when(widgetType) {
                    WidgetType.AI_ASSISTANT_MEDIUM, WidgetType.AI_ASSISTANT_SMALL -> {
                        Resource.getString(R.string.ai_assistant_widget_add_final_description)
                    }
                    WidgetType.AI_FORTUNE_TELLING -> {
                        Resource.getString(R.string.ai_fortune_widget_add_final_description)
                    }
                    else -> ""
                }

                else -> ""
            }
            if (description.isBlank()) {
                return null
            }
            val spannableString = SpannableString(description)
            val span = ForegroundColorSpan(Resource.getColor(R.color.color_FF2842))
            // Step 0 colours two fixed character ranges, 8 to 10 and 11 to 15 with the end
            // exclusive, so its string resource must keep that layout.
            if (currentStep == 0) {
                // 第一步的文本按固定位置标记两段颜色
                spannableString.setSpan(span, 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(
                    ForegroundColorSpan(Resource.getColor(R.color.color_FF2842)),
                    11,
                    15,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // Other steps colour the first bracketed phrase including its brackets. For
                // "tap「Add」", 「 is at index 3 and 」 at 7, so the span covers 3 to 8.
                spannableString.setSpan(
                    span,
                    description.indexOf('「'),
                    description.indexOf('」') + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }
        return null
    }

    private fun registerListener() {
        flLeftArrow.setOnThrottleClickListener {
            // Stops at the first page. currentStep moves first and the banner is told to follow
            // it.
            if (currentStep <= 0) return@setOnThrottleClickListener
            currentStep--
            banner.setCurrentItem(currentStep)
        }

        flRightArrow.setOnThrottleClickListener {
            // 5 is the last index of the six pages in imgResList.
            if (currentStep >= 5) return@setOnThrottleClickListener
            currentStep++
            banner.setCurrentItem(currentStep)
        }

        tvBtn.setOnThrottleClickListener {
            // The context is taken before dismiss, so the home launch does not rely on the
            // fragment staying attached.
            this.context?.let {
                this.dismiss()
                backToHome(it)
            }
        }

        ivClose.setOnThrottleClickListener {
            this.dismiss()
        }

        banner.setOnBackgroundChangeListener(object : OnBackgroundChangeCallback<Int> {
            override fun onPageScrolled(
                realPosition: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(realPosition: Int, pageResList: List<Int>) {
                // Swipes also update currentStep here, which keeps the indicator and texts in line
                // with the banner position.
                currentStep = realPosition
                indicator?.onPageSelected(currentStep)
                updateContent()
            }

            override fun onPageScrolledFinish() {
            }

        })
    }

    fun backToHome(context: Context) {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // NEW_TASK lets the home activity start from whatever context is passed in, including a
        // non-activity one.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(homeIntent)
    }

    companion object {

        const val KEY_WIDGET_TYPE = "widget_type"

        /**
         * Read once, when the companion object is first used, and shared by every dialog.
         */
        val dp6 = Resource.getDimens(R.dimen.dp_6)
        val dp3 = Resource.getDimens(R.dimen.dp_3)

        /**
         * Use this instead of the constructor. Without KEY_WIDGET_TYPE in the arguments, initData
         * dismisses the dialog.
         */
        fun newInstance(widgetType: WidgetType): WidgetManualGuideDialog {
            val fragment = WidgetManualGuideDialog()
            val args = Bundle()
            args.putParcelable(KEY_WIDGET_TYPE, widgetType)
            fragment.arguments = args
            return fragment
        }
    }
}
