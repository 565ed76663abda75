/*
 * A topic panel with a header that holds a looping logo animation, a title and a close button,
 * then a TopicListView, then a footer with a full-screen button. init inflates the layout and
 * looks up the views, then connects the close and full-screen clicks to the public callbacks.
 * Finally it makes the panel itself clickable, so a tap on an empty area is consumed here and does
 * not reach views behind it. groupView is public so the topic list can be filled and its clicks
 * handled from outside.
 */
package com.tmall.campus.assistant.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.assistant.R
import com.tmall.campus.ui.widget.FixedPAGView

/**
 * 预设话题组件
 *
 * 职责：
 * 1. 管理预设话题的展示逻辑
 * 2. 处理全屏按钮和关闭按钮的点击
 */
class TopicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // UI组件
    private lateinit var llHeader: FrameLayout
    private lateinit var ivLogo: FixedPAGView
    private lateinit var tvTitle: TextView
    private lateinit var ivClose: ImageView
    private lateinit var llFooter: LinearLayout
    private lateinit var tvFullScreen: TextView

    /**
     * Assigned in initView when the layout is inflated.
     */
    lateinit var groupView: TopicListView

    // 回调
    var onFullScreenClickListener: (() -> Unit)? = null
    var onCloseClickListener: (() -> Unit)? = null

    /**
     * initView must run first, because the later steps use the lateinit views it assigns.
     */
    init {
        // 初始化视图
        initView()

        // 设置点击监听
        setupClickListeners()

        // 设置触摸事件拦截，防止事件穿透
        setupTouchInterception()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.view_preset_topic, this, true)

        // 初始化视图组件
        llHeader = findViewById(R.id.ll_header)
        ivLogo = findViewById(R.id.iv_logo)
        tvTitle = findViewById(R.id.tv_title)
        ivClose = findViewById(R.id.iv_close)
        llFooter = findViewById(R.id.ll_footer)
        tvFullScreen = findViewById(R.id.tv_full_screen)

        groupView = findViewById(R.id.ll_list)
        groupView.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_white_8)


        // 设置PAG动画
        setupPAGAnimation()
    }


    /**
     * 设置点击监听
     */
    private fun setupClickListeners() {
        // 关闭按钮点击
        ivClose.setOnClickListener {
            // Callbacks are read at click time, so they can be set after construction. While they
            // are null, a tap does nothing.
            onCloseClickListener?.invoke()
        }

        // 全屏按钮点击
        tvFullScreen.setOnClickListener {
            onFullScreenClickListener?.invoke()
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        tvTitle.text = title
    }


    /**
     * 设置PAG动画
     */
    private fun setupPAGAnimation() {
        // The animation starts as soon as the view is constructed.
        ivLogo.setPath("assets://pag/ai_logo_small.pag")
        ivLogo.setRepeatCount(-1)
        ivLogo.play()
    }

    /**
     * 设置触摸事件拦截，防止事件穿透到父视图
     */
    private fun setupTouchInterception() {
        // 拦截所有触摸事件，防止穿透到父视图
        setOnClickListener { /* 消费点击事件 */ }

        // 设置背景，确保整个区域都能接收事件
        if (background == null) {
            // Only applied when no background is already set, so a background coming from
            // attributes is kept.
            setBackgroundColor(0x00000000) // 透明背景
        }

        // 确保view是可点击的
        isClickable = true
        // Together with the empty click listener, this makes the panel consume taps that no child
        // view handles.
        isFocusable = true
    }
}
