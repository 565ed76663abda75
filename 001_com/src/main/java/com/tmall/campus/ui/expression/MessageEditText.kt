/*
 * A chat input bar that inflates its layout, applies XML attributes and wires a text field, image
 * button, emoji toggle and send button. Text changes go to a MessageTextWatcher built with this
 * view; onInputChanged swaps the image button for the send button and shows a counter near the
 * limit, and resetSendButton swaps them back. The emoji board and the soft keyboard take turns on
 * screen: SoftKeyboardHelper callbacks dismiss or hide the board. While switching between them,
 * toggleExpressionBoard pins the height of outContentView and later restores its weight.
 * handleAttrs must run before setupListeners, because the board is configured from attribute
 * values.
 */
package com.tmall.campus.ui.expression

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum

import lib.shared.core.track.ExposureTracker
import lib.shared.core.ui.ViewUtil
import lib.shared.core.ui.input.ExpressionConfig
import lib.shared.core.ui.input.MessageTextWatcher
import com.tmall.campus.utils.ActivityStack
import lib.shared.core.util.KeyboardHelper
import lib.shared.core.util.SoftKeyboardHelper
import lib.shared.core.util.coroutine.launchInContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * 消息输入框，包含图片按钮、表情面板与发送按钮。
 */
class MessageEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnClickListener, SoftKeyboardHelper.OnKeyboardListener {

    val editText: EditText
        get() = messageInputEd

    fun getText(): Editable? {
        return messageInputEd.getText()
    }

    /**
     * Set in setupListeners only when the context is an Activity; while it stays null,
     * showKeyboard, hideKeyboard and the keyboard-visibility check do nothing.
     */
    var keyboardHelper: KeyboardHelper? = null

    private lateinit var messageInputEd: EditText
    private lateinit var photoSelectIv: ImageView
    private lateinit var ivEmoji: ImageView
    private lateinit var sendBtnContainer: View
    private lateinit var sendPanel: View
    private lateinit var inputCountTv: TextView
    private lateinit var sendBtn: TextView
    private lateinit var expressionBoard: ExpressionBoard

    /**
     * Read from attributes and passed to the board once in setupListeners, so later changes to
     * these fields never reach the board.
     */
    private var haveRecentBoard = false
    private var previewWebp = false

    var onSendClick: ((content: String) -> Unit)? = null
    var onImageClick: (() -> Unit)? = null

    var onShowExpressionBoard: (() -> Unit)? = null
    var onHideExpressionBoard: (() -> Unit)? = null

    var outContentView: View? = null

    // 输入自定义属性配置
    private var showSendImage = true
    /**
     * Defaults only; handleAttrs overwrites all three with the attribute values or the same
     * defaults.
     */
    private var maxInputCount = 1000
    private var showInputCount = 990

    init {
        initViews(attrs, context)
    }

    /**
     * 这里的点击默认统一处理
     */
    override fun onClick(v: View?) {
        when (v) {
            sendBtn -> {
                // The current text is handed out first and the field is cleared afterwards, so the
                // callback always receives the content before it is erased.
                onSendClick?.invoke(messageInputEd.text.toString())
                messageInputEd.setText(null)
            }
            photoSelectIv -> {
                onImageClick?.invoke()
            }
            ivEmoji -> {
                toggleExpressionBoard()
            }
        }
    }

    fun setHint(hint: CharSequence) {
        messageInputEd.hint = hint
    }

    fun setSelection(index: Int) {
        messageInputEd.setSelection(index)
    }


    fun setText(text: CharSequence?) {
        messageInputEd.setText(text)
    }

    private fun initViews(attrs: AttributeSet?, context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_message_et, this, true)
        messageInputEd = findViewById(R.id.message_ed)
        photoSelectIv = findViewById(R.id.photo_iv)
        ivEmoji = findViewById(R.id.iv_emoji)
        sendBtnContainer = findViewById(R.id.send_btn_container)
        sendPanel = findViewById(R.id.send_panel)
        inputCountTv = findViewById(R.id.input_count_tv)
        sendBtn = findViewById(R.id.send_tv)
        expressionBoard = findViewById(R.id.expression_board)
        // Attributes must be applied before setupListeners, which copies haveRecentBoard and
        // previewWebp into the board.
        handleAttrs(context, attrs)
        setupListeners()
    }

    private fun setupListeners() {
        if (keyboardHelper == null) {
            val activity = context as? Activity
            activity?.let {
                keyboardHelper = SoftKeyboardHelper(it).apply {
                    setListener(this@MessageEditText)
                }
            }
        }

        // 拦截输入栏的点击事件
        sendPanel.setOnClickListener {

        }
        messageInputEd.addTextChangedListener(MessageTextWatcher(this))

        sendBtn.setOnClickListener(this)
        photoSelectIv.setOnClickListener(this)
        // When the feature is disabled, the emoji button is hidden and gets no click listener, so
        // toggleExpressionBoard cannot be reached from it.
        if (ExpressionConfig.isEnabled()) {
            ViewUtil.show(ivEmoji)
            ivEmoji.setOnClickListener(this)
        } else {
            ViewUtil.hide(ivEmoji)
        }

        // apply returns the board itself, so bindEditText runs after both flags are set.
        expressionBoard.apply {
            setHaveRecentBoard(this@MessageEditText.haveRecentBoard)
            setPreviewWebp(this@MessageEditText.previewWebp)
        }.bindEditText(messageInputEd)
    }

    private fun handleAttrs(context: Context, attrs: AttributeSet?) {
        // apply returns the TypedArray, so recycle runs only after every value has been read.
        context.obtainStyledAttributes(attrs, R.styleable.MessageEditText).apply {
            getString(R.styleable.MessageEditText_hint)?.let { hint ->
                messageInputEd.hint = hint
            }
            showSendImage = getBoolean(R.styleable.MessageEditText_show_send_image, true)
            if (showSendImage) {
                ViewUtil.show(photoSelectIv)
            } else {
                ViewUtil.hide(photoSelectIv)
            }
            maxInputCount = getInt(R.styleable.MessageEditText_max_input_count, 1000)
            // The filter rejects input beyond the limit; with the default of 1000, the 1001st
            // character is dropped.
            messageInputEd.filters = arrayOf(InputFilter.LengthFilter(maxInputCount))
            showInputCount = getInt(R.styleable.MessageEditText_show_input_count, 990)
            haveRecentBoard = getBoolean(R.styleable.MessageEditText_have_recent_board, false)
            previewWebp = getBoolean(R.styleable.MessageEditText_preview_webp, false)
        }.recycle()
    }

    // ------------------- 监听器及事件回调 -------------------- //

    /**
     * 这里输入框内容发生变化后，对应的是否发送图片按钮将会隐藏
     */
    internal fun onInputChanged(editable: Editable) {
        // The threshold uses the raw length but the label shows the trimmed length. With the
        // defaults, 990 letters show "990/1000", while 985 letters plus 5 trailing spaces show
        // "985/1000".
        if (messageInputEd.length() >= showInputCount) {
            inputCountTv.text = "${editable.trim().length}/$maxInputCount"
            ViewUtil.show(inputCountTv)
        } else {
            ViewUtil.hide(inputCountTv)
        }

        // Every change shows the send button and hides the image button, whatever showSendImage
        // says.
        ViewUtil.show(sendBtn)
        ViewUtil.hide(photoSelectIv)
    }

    /**
     * 隐藏发送按钮，并按配置恢复图片按钮
     */
    internal fun resetSendButton() {
        ViewUtil.hide(sendBtn)
        // Restores the image button only when the show_send_image attribute allowed it.
        if (showSendImage) {
            ViewUtil.show(photoSelectIv)
        } else {
            ViewUtil.hide(photoSelectIv)
        }
    }

    /**
     * 键盘弹起后的回调
     */
    override fun onKeyboardShow(height: Int) {
        // Uses dismiss rather than hideExpressionBoard, so neither the emoji icon nor
        // onHideExpressionBoard changes here.
        dismissExpressionBoard()
    }

    /**
     * 键盘关闭后的回调
     */
    override fun onKeyboardHide(height: Int) {
        // 此处都重置到开头状态
        hideExpressionBoard()
        resetExpressionBoard()
    }

    override fun clearFocus() {
        super.clearFocus()
        // Hides the board with animation, which also swaps the icon back and fires
        // onHideExpressionBoard, before closing the keyboard.
        hideExpressionBoard(true)
        hideKeyboard()
        messageInputEd.clearFocus()
    }

    private fun fixOutContentHeight() {
        outContentView?.apply {
            // Works only when outContentView sits in a LinearLayout. It freezes the current
            // measured height with weight 0, so the content does not jump while the keyboard and
            // board swap.
            val last = this.layoutParams as? LinearLayout.LayoutParams ?: return
            last.height = height
            last.weight = 0.0f
            layoutParams = last
        }
    }

    fun showExpressionBoard(anim: Boolean = false) {
        hideKeyboard()
        ivEmoji.setImageResource(R.drawable.ic_keyboard)
        onShowExpressionBoard?.invoke()

        // The board appears 100 ms after the keyboard hide request, on the main dispatcher.
        context.launchInContext(Dispatchers.Main) {
            delay(100)
            if (anim) {
                expressionBoard.showWithAnim()
            } else {
                expressionBoard.show()
            }
        }

        // The click is tracked only when the top activity is a BaseActivity; a null page name
        // falls back to a fixed page name.
        val activity = ActivityStack.currentActivity() as? BaseActivity ?: return
        val page = activity.getPageName() ?: "Page_zdz_homepage"

        ExposureTracker.trackClick(page, BlockEnum.SEND_EMOJI_BUTTON.block)
    }

    private fun unlockView() {
        context.launchInContext(Dispatchers.Main) {
            // Gives outContentView weight 1 again after 100 ms, so it fills the remaining space
            // once the swap has settled. It returns early when the params are not LinearLayout
            // params.
            val params = outContentView?.layoutParams as? LinearLayout.LayoutParams ?: return@launchInContext
            delay(100)
            params.weight = 1.0f
            outContentView?.layoutParams = params
        }
    }

    fun hideExpressionBoard(anim: Boolean = false) {
        ivEmoji.setImageResource(R.drawable.ic_emoji)
        if (anim) expressionBoard.hideWithAnim() else expressionBoard.hide()
        onHideExpressionBoard?.invoke()
    }

    fun dismissExpressionBoard() {
        expressionBoard.dismiss()
    }

    fun resetExpressionBoard() {
        expressionBoard.reset()
    }

    fun isExpressionBoardVisible() = expressionBoard.isShowing()

    // -------------------- 外部可调用方法 ------------------- //

    fun showKeyboard() {
        messageInputEd.requestFocus()
        keyboardHelper?.showKeyboard(messageInputEd)
    }

    fun hideKeyboard() {
        keyboardHelper?.hideKeyboard(messageInputEd.windowToken)
    }

    fun getFocus() {
        messageInputEd.requestFocus()
        resetExpressionBoard()
    }

    fun toggleExpressionBoard() {
        // 当前表情盒子状态
        if (expressionBoard.isShowing()) {
            // The board is open: pin the height, close the board, open the keyboard, reset the
            // board, then release the height.
            fixOutContentHeight()
            // 表情盒子在当前状态
            hideExpressionBoard()
            showKeyboard()
            resetExpressionBoard()
            unlockView()
        } else {
            // 键盘可见时，需要先固定父内容高度
            if (keyboardHelper?.isKeyboardShowing() == true) {
                fixOutContentHeight()
                showExpressionBoard()
                unlockView()
            } else {
                showExpressionBoard(true)
            }
        }
    }
}
