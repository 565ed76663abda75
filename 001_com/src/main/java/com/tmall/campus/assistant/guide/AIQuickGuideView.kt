/*
 * Shows a floating AI entry that turns, on long press, into an overlay holding preset questions
 * and an input panel. A long press on the entry switches to FULL mode: it dims the background and
 * the status bar, plays the enter animation and posts a voice recording start. While that press is
 * held, dispatchTouchEvent sends MOVE events to the panel and ends the recording on release.
 * Picking a question, sending a message or tapping outside the overlay opens the chat route, then
 * plays the exit animation and returns to DEFAULT mode. Two stored flags decide whether the guide
 * bubble shows.
 */
package com.tmall.campus.assistant.guide

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.base.view.ChatSendPanelView
import com.tmall.campus.assistant.base.view.TopicView
import com.tmall.campus.assistant.chat.bean.ChatMessage
import com.tmall.campus.assistant.settings.AITopicsProvider
import com.tmall.campus.assistant.settings.TopicInfo
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ViewPositionUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers

/**
 * AI快速引导视图
 * 集成输入栏和预设问题，提供完整的快速引导体验
 * 当用户长按AI入口时显示此视图
 */
class AIQuickGuideView @JvmOverloads constructor(
    var fromPage: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    /**
     * Drives every touch and click branch below: the entry handlers act only in DEFAULT, and the
     * overlay's touch handling acts only in FULL.
     */
    private var currentMode: DisplayMode = DisplayMode.DEFAULT
    /**
     * Loaded from GUIDE_CLICKED only by tryShowGuide; the click handler writes the stored flag but
     * not this field, so it turns true on the next switchToMainMode.
     */
    private var isClicked: Boolean = false
    /**
     * Set after a long press opens the overlay and cleared only on ACTION_UP or ACTION_CANCEL in
     * FULL mode; while true, MOVE events go to the recording view.
     */
    private var isLongPressing: Boolean = false

    // 子视图
    private lateinit var presetQuestionView: TopicView
    private lateinit var chatSendPanelView: ChatSendPanelView
    private lateinit var aiMainView: AIMainView
    private lateinit var llMainGuide: View

    //键盘监听
    private var keyboardHelper: SoftKeyBoardHelper? = null

    // 回调
    var onCloseClickListener: (() -> Unit)? = null
    var onQuestionClickListener: ((TopicInfo) -> Unit)? = null
    var onSendMessageListener: ((ChatMessage) -> Unit)? = null

    /**
     * Shared by the enter and exit paths, so an exit requested while the enter animation runs
     * returns without effect.
     */
    private var isAnimationPlaying = false  // 动画播放状态标志
    /**
     * Set once in init from the decor view flags; when false, the status bar colour is neither
     * changed nor restored.
     */
    private var canModifyStatusBar = true  // 是否可以修改状态栏颜色

    /**
     * Captured only the first time the overlay opens and never cleared, so every restore goes back
     * to that first colour.
     */
    private var originalStatusBarColor: Int? = null  // 记录原始状态栏颜色

    companion object{
        /**
         * Stored preference keys; the guide bubble shows only when the long-click flag is true and
         * the click flag is still false.
         */
        const val GUIDE_CLICKED = "ai_main_guide_clicked"
        const val GUIDE_LONG_CLICKED = "ai_main_guide_long_clicked"
    }

    /**
     * 显示模式
     */
    enum class DisplayMode {
        DEFAULT,  // 单页面隐藏
        FULL      // 完全显示（预设问题+输入栏）
    }

    /**
     * initView must run first because every later step uses the lateinit child views.
     * checkStatusBarMode runs before switchToMainMode so that the restore call sees the right
     * mode. At that point no colour has been saved yet, so nothing is restored.
     */
    init {
        initView()
        setupPresetQuestionView()
        setupChatSendPanelView()
        setupAIMainView()
        checkStatusBarMode()  // 检查状态栏模式
        switchToMainMode()
    }

    private fun initView() {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.TRANSPARENT)

        // Attaches the layout to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_ai_quick_guide, this, true)

        presetQuestionView = findViewById(R.id.preset_question_view)
        chatSendPanelView = findViewById(R.id.chat_send_panel_view)
        aiMainView = findViewById(R.id.ai_main_view)
        llMainGuide = findViewById(R.id.ll_main_guide)
    }

    /**
     * 更新 fromPage 并刷新预设问题
     */
    fun updateFromPage(fromPage: String) {
        this.fromPage = fromPage
        // Reloads at once, so the preset questions follow the new page even while the overlay is
        // shown.
        reloadQuestions()
    }

    fun setupAIMainView() {
        // The work runs in a main-thread coroutine, and the listener returns true to consume the
        // long press so the click listener does not also fire. A logged-out user is sent to login
        // and the overlay stays closed. isLongPressing is set only after the overlay opens.
        aiMainView.setOnLongClickListener {
            it.context.launch(Dispatchers.Main) {
                if (UserCenter.isLogin()){
                    if (currentMode == DisplayMode.DEFAULT) {
                        switchToGuideMode()
                        isLongPressing = true
                        if (!isClicked)
                            KVPreferences.put(GUIDE_LONG_CLICKED, true)
                    }
                }else
                    UserCenter.startLogin()
            }
            true
        }
        aiMainView.setOnClickListener {
            if (currentMode == DisplayMode.DEFAULT) {
                val sessionId = GuideShortcut.getRecentSessionId()
                Logger.viewClick(fromPage, BlockEnum.AI_MAIN_ENTRY.block)
                // Opens the chat with the most recent session id; the guide bubble is then hidden
                // for this view's lifetime.
                DRouter.build("/aiassistant/chat").putExtra("aiSessionId", sessionId).start(context)
                if (!isClicked)
                    KVPreferences.put(GUIDE_CLICKED, true)
                llMainGuide.gone()
            }
        }
    }
    /**
     * 设置预设问题视图（第一个子视图）
     */
    fun setupPresetQuestionView() {
        // The listeners set below call fromPage when they fire, so an updateFromPage call later is
        // reflected in their logs.
        presetQuestionView.setTitle("我是你的AI小助手，你遇到什么问题了？")

        // 监听预设问题点击
        presetQuestionView.groupView.onQuestionClickListener = { question ->
            handleQuestionClick(question)
        }

        // 监听关闭按钮
        presetQuestionView.onCloseClickListener = {
            Logger.viewClick(fromPage, BlockEnum.AI_CLOSE_BUTTON.block)
            onGuideModeExit()
        }

        // 监听全屏按钮
        presetQuestionView.onFullScreenClickListener = {
            Logger.viewClick(fromPage, BlockEnum.AI_FULL_SCREEN_BUTTON.block)
            DRouter.build("/aiassistant/chat").start(context)
            switchToMainMode()
        }

        // 初始加载问题
        reloadQuestions()
    }

    /**
     * 重新加载预设问题
     */
    fun reloadQuestions() {
        // A null result from the provider leaves the current topics unchanged; null entries are
        // dropped before display and exposure logging.
        val questions = AITopicsProvider.getTopicsByPage(fromPage)?.filterNotNull() ?: return
        presetQuestionView.groupView.updateTopics(questions)
        Logger.bindExposureTag(
            presetQuestionView,
            BlockEnum.AI_RECOMMENDED_QUESTIONS.block,
            "0",
            BeanUtils.beanListToMap(questions)
        )
    }

    /**
     * 设置输入栏视图（第二个子视图）
     */
    fun setupChatSendPanelView() {
        // 监听发送消息
        chatSendPanelView.onSendListener = { message ->
            handleSendMessage(message)
        }

        // 设置为快速引导模式
        chatSendPanelView.setQuickMode()
    }

    /**
     * 处理问题点击
     */
    fun handleQuestionClick(question: TopicInfo) {
        // A topic without a title is ignored: nothing is sent, logged or passed to the outer
        // listener.
        val title = question.title ?: return

        // 创建消息对象并发送
        val newMsg = ChatMessage.createTextMessage(title)
        handleSendMessage(newMsg)
        Logger.viewClick(fromPage, BlockEnum.AI_RECOMMENDED_QUESTIONS.block, UTDataUtil.getArgsData(null, question))
        // 通知外部
        onQuestionClickListener?.invoke(question)
    }

    /**
     * 处理消息发送
     */
    fun handleSendMessage(message: ChatMessage) {
        // 通知外部
        onSendMessageListener?.invoke(message)

        // Passes the message to the chat route as an extra, then closes the overlay through the
        // animated exit path.
        DRouter.build("/aiassistant/chat").putExtra("initialMessage", message)
            .start(context)
        // 关闭快速引导
        onGuideModeExit()
    }

    /**
     * 拦截触摸事件
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event goes straight to the default dispatch.
        ev ?: return super.dispatchTouchEvent(ev)

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val focusView = findFocus()

                // 只在全屏模式下处理 ACTION_DOWN
                if (currentMode == DisplayMode.FULL) {
                    // 检查是否点击了透明区域
                    if (isClickInTransparentArea(ev)) {
                        // Consumes the down event, so children outside both panels never see a tap
                        // that closes the overlay.
                        onGuideModeExit()
                        return true
                    }
                }

                // Any down outside the input panel in FULL mode hides the attachment selector and
                // the keyboard; the event still reaches the children.
                if (currentMode == DisplayMode.FULL && isShouldHideInput(focusView, ev)) {
                    chatSendPanelView.hideAttachmentSelectorIfVisible()
                    chatSendPanelView.hideKeyboard()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // 长按录音期间，将 MOVE 事件分发到录音面板处理滑动取消手势
                if (isLongPressing && currentMode == DisplayMode.FULL) {
                    // 将事件坐标转换为 chatSendPanelView 的局部坐标
                    val motionEvent = MotionEvent.obtain(ev)
                    // The copy keeps the gesture's other fields; only the action and location are
                    // overwritten before handing it on.
                    motionEvent.action = MotionEvent.ACTION_MOVE

                    // 计算 chatSendPanelView 在屏幕上的位置
                    val location = IntArray(2)
                    chatSendPanelView.getLocationOnScreen(location)

                    // 将屏幕坐标转换为 chatSendPanelView 的局部坐标
                    val localX = ev.rawX - location[0]
                    // Converts screen coordinates to panel-local ones: with rawX 300 and the panel
                    // at screen x 40, localX becomes 260.
                    val localY = ev.rawY - location[1]
                    motionEvent.setLocation(localX, localY)

                    // 直接分发给 ChatSendPanelView，处理滑动取消手势
                    val handled = chatSendPanelView.dispatchTouchEventToRecordView(motionEvent)
                    // The copy was obtained here, so it is recycled here, after the panel has used
                    // it.
                    motionEvent.recycle()
                    return handled
                }
                return super.dispatchTouchEvent(ev)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 只在全屏模式和录音进行中时处理
                if (isLongPressing && currentMode == DisplayMode.FULL) {
                    // 长按模式：松手时结束录音，不分发事件给VoiceRecordView
                    chatSendPanelView.stopExternalVoiceRecording()
                    isLongPressing = false
                    // The release is consumed after the recording stops, so the children never
                    // receive this up event.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 检查点击是否在透明区域（不在子视图内）
     */
    fun isClickInTransparentArea(ev: MotionEvent): Boolean {
        // Only the preset question view and the input panel count as content; a tap anywhere else
        // in FULL mode counts as transparent.
        if (currentMode != DisplayMode.FULL) return false

        // 检查是否点击了预设问题视图
        val clickedPresetQuestion = ViewPositionUtils.isClickInView(presetQuestionView, ev)
        if (clickedPresetQuestion) return false

        // 检查是否点击了输入栏视图
        val clickedChatSendPanel = ViewPositionUtils.isClickInView(chatSendPanelView, ev)
        if (clickedChatSendPanel) return false

        // 不在任何子视图内，是透明区域
        return true
    }

    /**
     * 判断是否应该隐藏输入框
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        return !ViewPositionUtils.isClickInView(chatSendPanelView, event)
    }

    /**
     * 退出引导模式
     */
    fun onGuideModeExit() {
        // 防止动画播放时重复触发
        if (isAnimationPlaying) return
        // Set before the exit animation starts and cleared only in its end callback, which guards
        // against double closing from repeated taps.
        isAnimationPlaying = true

        // 播放退出动画
        startExitAnimations {
            // The outer close listener fires after the animation, then the view returns to DEFAULT
            // mode.
            onCloseClickListener?.invoke()
            switchToMainMode()
            // 动画完成后重置标志，允许下次触发
            isAnimationPlaying = false
        }
    }

    /**
     * 播放进入动画（预设问题与输入栏）
     */
    fun startEnterAnimations() {
        // 防止动画播放时重复触发
        if (isAnimationPlaying) return
        isAnimationPlaying = true

        AIGuideAnimators.playEnterAnimations(
            presetQuestionView,
            chatSendPanelView
        ) {
            // 动画播放完成后，清除动画状态
            presetQuestionView.clearAnimation()
            // Clears animation state left on the views so that later visibility and alpha changes
            // take effect.
            chatSendPanelView.clearAnimation()
            // 重置播放标志，允许下次触发动画
            isAnimationPlaying = false
        }
    }

    /**
     * 播放退出动画（预设问题与输入栏），结束后回调 onAnimationEnd
     */
    fun startExitAnimations(onAnimationEnd: () -> Unit) {
        AIGuideAnimators.playExitAnimations(
            presetQuestionView,
            chatSendPanelView
        ) {
            onAnimationEnd()
        }
    }

    /**
     * 切换到语音模式
     */
    fun switchToVoiceMode() {
        chatSendPanelView.switchToVoiceMode()
    }

    /**
     * 切换到文本模式
     */
    fun switchToTextMode() {
        chatSendPanelView.switchToTextMode()
    }

    /**
     * 隐藏附件选择器
     */
    fun hideAttachmentSelector() {
        chatSendPanelView.hideAttachmentSelectorIfVisible()
    }


    /**
     * 切换到单页面模式
     */
    fun switchToMainMode() {
        currentMode = DisplayMode.DEFAULT
        // Clears the dim overlay that switchToGuideMode set.
        setBackgroundColor(Color.TRANSPARENT)

        // 恢复状态栏颜色
        restoreStatusBarColor()

        // 清除所有正在进行的动画，防止冲突
        presetQuestionView.clearAnimation()
        chatSendPanelView.clearAnimation()

        // 隐藏两个子View
        presetQuestionView.gone()
        chatSendPanelView.gone()
        // Opacity goes back to full after hiding, so the fade that the exit animation leaves does
        // not carry over.
        presetQuestionView.alpha = 1f
        chatSendPanelView.alpha = 1f

        // 隐藏键盘
        chatSendPanelView.hideKeyboard()

        // 显示 AIMainView
        aiMainView.visible()
        // Runs on every return to DEFAULT mode, including the first one from init.
        tryShowGuide()
    }

    fun tryShowGuide() {
        // Once the click flag has been seen, the stored flags are no longer read, and the bubble
        // keeps whatever visibility it last had.
        if (isClicked)
            return
        val isLongClicked = KVPreferences.get(GUIDE_LONG_CLICKED, false)
        isClicked = KVPreferences.get(GUIDE_CLICKED, false)
        if (isLongClicked && !isClicked)
            llMainGuide.visible()
        else
            llMainGuide.gone()

    }
    /**
     * 切换到完全显示模式（预设问题+输入栏）
     */
    fun switchToGuideMode() {
        currentMode = DisplayMode.FULL
        // Uses the same colour that changeStatusBarColor gives the status bar.
        setBackgroundColor(Color.parseColor("#b3000000"))

        // 修改状态栏颜色
        changeStatusBarColor()

        // 隐藏 AIMainView
        aiMainView.gone()

        // 显示两个子View
        presetQuestionView.visible()
        chatSendPanelView.visible()

        // 初始状态设置为透明（为透明渐现动画准备）
        presetQuestionView.alpha = 0f
        // Both panels start fully transparent so the enter animation can fade them in.
        chatSendPanelView.alpha = 0f
        llMainGuide.gone()

        Logger.bindExposureTag(presetQuestionView, BlockEnum.AI_LAYER_OVERLAY.block, "0")
        reloadQuestions()
        // 播送动画
        startEnterAnimations()

        // 延迟到下一次消息循环再启动录音
        chatSendPanelView.post {
            // Posted so that recording starts after the visibility change has been applied to the
            // panel.
            chatSendPanelView.startVoiceRecord()
        }
    }

    /**
     * 修改状态栏颜色为 #b3000000
     */
    fun changeStatusBarColor() {
        // 如果状态栏在沉浸式模式下，不修改颜色
        if (!canModifyStatusBar) return

        val activity = (context as? Activity) ?: return

        // 保存原始颜色
        if (originalStatusBarColor == null) {
            // Saved only when no colour is stored yet, so opening the overlay again keeps the
            // first saved colour.
            originalStatusBarColor = activity.window.statusBarColor
        }

        // 设置新颜色
        StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#b3000000"))
    }

    /**
     * 恢复状态栏原始颜色
     */
    fun restoreStatusBarColor() {
        // 如果状态栏在沉浸式模式下，无需恢复
        if (!canModifyStatusBar) return

        val activity = (context as? Activity) ?: return

        // 恢复原始颜色
        originalStatusBarColor?.let {
            // Nothing happens if the overlay was never opened, because no colour has been saved.
            StatusBarUtil.setStatusBarColor(activity, it)
        }
    }

    /**
     * 检查是否可以修改状态栏颜色
     * 根据 Activity 的 DecorView 系统 UI 标志判断是否为沉浸式状态栏，
     * 沉浸式状态栏下不修改状态栏颜色
     */
    fun checkStatusBarMode() {
        // For a non-Activity context, canModifyStatusBar keeps its default of true; the colour
        // methods also return early on such a context.
        val activity = (context as? Activity) ?: return

        // 使用系统 UI 标志判断是否为沉浸式状态栏
        canModifyStatusBar = !isImmersiveStatusBar(activity)
    }

    /**
     * 判断是否为沉浸式状态栏
     */
    fun isImmersiveStatusBar(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        val systemUiVisibility = decorView.systemUiVisibility

        // 检查 LAYOUT_FULLSCREEN 标志（沉浸式布局）
        val hasFullscreenFlag = (systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0

        // Only the layout-fullscreen bit is checked. If that bit is set, this returns true and
        // status bar colouring stays off for this view.
        return hasFullscreenFlag
    }

    override fun keyBoardHide(height: Int) {

    }

    override fun keyBoardShow(height: Int) {
    }
}
