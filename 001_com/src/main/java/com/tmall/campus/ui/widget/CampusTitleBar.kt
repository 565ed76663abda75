/*
 * Provides a reusable title bar: it inflates a fixed layout into itself, binds its child views,
 * reads optional XML attributes and exposes setters that show or hide parts of the bar and attach
 * click listeners. Construction always runs initView before initTypedArray, because the XML-driven
 * setters touch the lateinit views. Later setter calls change visibility through the visible and
 * gone helpers. The stored title and rightTitle fields decide whether a title listener is kept and
 * whether the right text shows.
 */
package com.tmall.campus.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class CampusTitleBar : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors both end here with null attrs and defStyle 0, so init
     * runs exactly once on every construction path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Each of these is assigned in initView during construction, so they can be read as soon as
     * the constructor returns.
     */
    lateinit var llLeft: LinearLayout
    lateinit var clRight: ConstraintLayout
    lateinit var llCancel: LinearLayout
    lateinit var tvTitle: TextView
    lateinit var tvLeftTitle: TextView
    lateinit var tvRightTitle: TextView
    lateinit var ivRight: ImageView
    lateinit var ivClose: ImageView
    lateinit var ivBack: ImageView
    lateinit var ivTitle: ImageView
    lateinit var ivRightSecond: ImageView

    private var onLeftClickListener: OnClickListener? = null
    private var onRightClickListener: OnClickListener? = null
    private var onCancelClickListener: OnClickListener? = null
    private var onTitleClickListener: OnClickListener? = null
    private var onRightSecondClickListener: OnClickListener? = null

    /**
     * These are assigned only when XML attributes exist. setRightTitle's parameter shadows
     * rightTitle and never writes this field, so the field keeps the XML value.
     */
    private lateinit var leftTitle: String
    private lateinit var rightTitle: String
    private var title: String = ""

    private var bgColor: Int? = null

    /**
     * setRightTitle reads this when it runs, so it must be set before that call to affect ivRight.
     */
    var needRightIcon: Boolean = false

    /**
     * init
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        // Reversing these calls would make the setters in initTypedArray read views that are not
        // yet assigned.
        initView(context)
        initTypedArray(context, attrs)
    }

    /**
     * init view
     */
    private fun initView(context: Context) {

        val layoutTitleBar = LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this)

        llLeft = layoutTitleBar.findViewById(R.id.ll_left)
        clRight = layoutTitleBar.findViewById(R.id.cl_right)
        llCancel = layoutTitleBar.findViewById(R.id.ll_cancel)

        tvTitle = layoutTitleBar.findViewById(R.id.tv_title)
        tvLeftTitle = layoutTitleBar.findViewById(R.id.tv_left_title)
        tvRightTitle = layoutTitleBar.findViewById(R.id.tv_right_title)

        ivRight = layoutTitleBar.findViewById(R.id.iv_right)
        ivClose = layoutTitleBar.findViewById(R.id.iv_close)
        ivBack = layoutTitleBar.findViewById(R.id.iv_back)
        ivTitle = layoutTitleBar.findViewById(R.id.iv_title)
        ivRightSecond = layoutTitleBar.findViewById(R.id.iv_right_second)

        llLeft.setOnThrottleClickListener {
            // Without a custom listener, the default back action runs only when the context is a
            // BaseActivity. Otherwise a tap does nothing.
            if (onLeftClickListener == null) {
                if (context is BaseActivity) {
                    context.onBackPressed()
                }
            }
            // When a listener is set, it replaces the default back action instead of running
            // alongside it.
            onLeftClickListener?.onClick(llLeft)
        }

        // Close has no listener hook: it only finishes the hosting Activity.
        ivClose.setOnThrottleClickListener {
            if (context is Activity) {
                context.finish()
            }
        }

        clRight.setOnThrottleClickListener {
            onRightClickListener?.onClick(clRight)
        }

        llCancel.setOnThrottleClickListener {
            onCancelClickListener?.onClick(llCancel)
        }

        tvTitle.setOnThrottleClickListener {
            onTitleClickListener?.onClick(tvTitle)
        }

        // The text title and the image title share one listener, so it fires for whichever of them
        // is showing.
        ivTitle.setOnThrottleClickListener {
            onTitleClickListener?.onClick(ivTitle)
        }

        ivRightSecond.setOnThrottleClickListener {
            onRightSecondClickListener?.onClick(ivRightSecond)
        }
    }

    /**
     * init typed array
     */
    private fun initTypedArray(context: Context, attrs: AttributeSet?) {
        // With no attributes, leftTitle and rightTitle stay unassigned. Reading them in
        // setRightIcon would then throw
        // UninitializedPropertyAccessException.
        attrs ?: return

        @SuppressLint("Recycle")
        val array = context.obtainStyledAttributes(attrs, R.styleable.CampusTitleBar)
        leftTitle = array.getString(R.styleable.CampusTitleBar_left_title) ?: ""
        rightTitle = array.getString(R.styleable.CampusTitleBar_right_title) ?: ""
        title = array.getString(R.styleable.CampusTitleBar_title) ?: ""

        // The default R.color.white means bgColor is non-null after an XML read. Without attrs it
        // stays null and no background is applied.
        bgColor = array.getResourceId(R.styleable.CampusTitleBar_bg_color, R.color.white)
        needRightIcon = array.getBoolean(R.styleable.CampusTitleBar_need_right_icon, false)

        // Zero stands for an absent attribute, and the checks below skip it.
        val resImgTitle = array.getResourceId(R.styleable.CampusTitleBar_title_image, 0)
        val resImgSecondIcon = array.getResourceId(R.styleable.CampusTitleBar_right_second_icon, 0)

        bgColor?.let {
            setBackgroundColor(Resource.getColor(it))
        }

        setLeftTitle(leftTitle)
        // setTitle runs before setTitleImage, so a title_image attribute ends up hiding the text
        // title.
        setTitle(title)
        // This always runs for XML-built bars, so clRight becomes visible even when right_title is
        // empty.
        setRightTitle(rightTitle)

        if (resImgTitle != 0) {
            setTitleImage(resImgTitle)
        }

        if (resImgSecondIcon != 0) {
            setRightSecondIcon(resImgSecondIcon)
        }

        array.recycle()
    }

    /**
     * For custom back event
     */
    fun setOnLeftClickListener(listener: OnClickListener) {
        onLeftClickListener = listener
    }

    /**
     * For custom right click event
     */
    fun setOnRightClickListener(listener: OnClickListener) {
        onRightClickListener = listener
    }

    /**
     * For custom cancel step
     */
    fun setOnCancelClickListener(listener: OnClickListener) {
        // Setting the listener also reveals the cancel area.
        visible(llCancel)
        onCancelClickListener = listener
    }

    /**
     * Set Left Title
     */
    fun setLeftTitle(leftTitle: String) {
        // A blank value returns early, so the earlier text and visibility of tvLeftTitle stay
        // unchanged.
        if (leftTitle.isBlank()) return
        visible(tvLeftTitle)
        tvLeftTitle.text = leftTitle
    }

    /**
     * Set Title
     */
    fun setTitle(title: String) {
        tvTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
        tvTitle.isSingleLine = true
        // Selecting a single-line TextView set to MARQUEE is what starts the scrolling of long
        // titles.
        tvTitle.isSelected = true
        tvTitle.isFocusable = true
        tvTitle.isFocusableInTouchMode = true
        // The title is stored before the blank check. With an empty string, a later
        // setOnTitleClickListener drops its listener. With "  ", the listener is kept even though
        // tvTitle is not shown.
        this.title = title
        if (title.isBlank()) return
        visible(tvTitle)
        tvTitle.text = title
    }

    /**
     * Set Right Title
     */
    fun setRightTitle(rightTitle: String) {
        visible(clRight)
        // ivRight follows needRightIcon on every call and can hide an icon that setRightIcon
        // showed earlier.
        if (needRightIcon) visible(ivRight) else gone(ivRight)
        if (rightTitle.isBlank()) return
        visible(tvRightTitle)
        tvRightTitle.text = rightTitle
    }

    /**
     * set Right Title Color
     */
    fun setRightTitleColor(color: Int) {
        tvRightTitle.setTextColor(color)
    }

    /**
     * For custom title click step
     */
    fun setOnTitleClickListener(listener: OnClickListener) {
        // This checks the most recent title, from XML or setTitle. With no title, the listener is
        // silently dropped.
        if (title.isNotEmpty()) {
            onTitleClickListener = listener
        }
    }

    /**
     * Disable Right Title
     */
    fun disableRightIcon() {
        // This hides the whole right container, including the second icon and the right text.
        // setRightTitle, setRightIcon and setRightSecondIcon each show it again.
        gone(clRight)
    }

    /**
     * Disable Back Icon
     */
    fun disableBackBtn() {
        gone(ivBack)
    }

    /**
     * Enable Right Icon
     */
    fun setRightIcon(resId: Int) {
        visible(clRight)
        visible(ivRight)
        // This checks the XML right_title, not any value passed to setRightTitle.
        if (rightTitle.isNotBlank()) visible(tvRightTitle) else gone(tvRightTitle)
        ivRight.setImageResource(resId)
    }

    /**
     * Enable Close Btn
     */
    fun enableCloseBtn() {
        visible(ivClose)
    }

    /**
     * Disable Close Btn
     */
    fun disableCloseBtn() {
        gone(ivClose)
    }

    /**
     * Show Title Image
     */
    fun setTitleImage(resId: Int) {
        // hideTitleImage reverses this step, and it shows tvTitle again even if the title is
        // blank.
        gone(tvTitle)
        visible(ivTitle)
        ivTitle.setImageResource(resId)
    }

    /**
     * Show right second icon
     */
    fun setRightSecondIcon(resId: Int) {
        visible(clRight)
        // Showing the second icon also shows the shared right container.
        visible(ivRightSecond)
        ivRightSecond.setImageResource(resId)
    }

    /**
     * For custom second icon click step
     */
    fun setOnRightSecondClickListener(listener: OnClickListener) {
        onRightSecondClickListener = listener
    }

    /**
     * hide right second icon
     */
    fun hideRightSecondIcon() {
        gone(ivRightSecond)
    }

    /**
     * hide title image
     */
    fun hideTitleImage() {
        gone(ivTitle)
        visible(tvTitle)
    }
}
