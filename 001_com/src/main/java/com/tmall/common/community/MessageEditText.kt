/*
 * Custom input bar that inflates either a chat (IM) or a reply (POST) layout, chosen by the
 * message_style attribute, and switches between typed text with an emoji board and voice input.
 * Every text edit passes through a TextWatcher into onContentChanged, which sets the send button,
 * the character counter and the photo button; clicks on the top or bottom copy of each button all
 * arrive in onClick. In POST style a recorded clip is kept in voiceFile and shown as an attached
 * bubble until it is deleted. In IM style, holding the press-to-talk label records up to the
 * 60_000 limit given to VoiceRecorder and passes the clip straight to onAudioSend. Keyboard show
 * and hide callbacks from the soft-keyboard helper drive the recent-emoji row and, in IM style, a
 * taller input area with a bottom toolbar.
 */
package com.tmall.common.community

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.tmall.campus.logger.Logger
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.permission.R as PermissionR
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.base.trackPageName
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.expression.ExpressionBoard
import com.tmall.campus.ui.expression.ExpressionManager
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.FixedPAGView
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.BaseSoftKeyBoardHelper
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

import org.libpag.PAGView

/**
 * Implements OnClickListener for every button and the soft-keyboard listener for itself; the two
 * shorter constructors chain into this one with null attrs and style 0.
 */
class MessageEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : FrameLayout(context, attrs, defStyle), View.OnClickListener, SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    /**
     * Fixed once at construction; it decides which layout is inflated, which icon set is used, and
     * whether the IM recording or the POST audio-board features get wired.
     */
    enum class Style {
        IM, // 聊天页面
        POST, // 回帖评论页面
    }

    /**
     * 输入模式
     */
    enum class InputMode {
        TEXT,   // 文字输入模式
        AUDIO   // 语音输入模式
    }

    /**
     * KEY_AUDIO_GUIDE_SHOWN is the KVPreferences flag that lets the POST voice guide play only
     * until it is first dismissed; AUDIO_GUIDE_PAG_PATH is the animation loaded into that guide.
     */
    companion object {
        const val KEY_AUDIO_GUIDE_SHOWN = "audio_comment_guide_shown"
        const val AUDIO_GUIDE_PAG_PATH = "assets://pag/audio_comment_guide.pag"
    }

    /**
     * Receives only the raw, untrimmed EditText text; in POST style the text may be blank when a
     * clip is attached, and the clip path is available through getVoiceFile.
     */
    var onSendClick: ((content: String) -> Unit)? = null
    var onImageClick: (() -> Unit)? = null
    // IM录音相关回调
    var onAudioSend: ((audioPath: String, duration: Long) -> Unit)? = null
    /**
     * These two callbacks bracket a press-to-talk session: start fires after the recorder starts,
     * and stop fires from resetIMRecordingState on every ending, including cancel, a too-short
     * clip, an error and detach.
     */
    var onIMRecordingStart: (() -> Unit)? = null
    var onIMRecordingStop: (() -> Unit)? = null
    /**
     * onShowExpressionBoard fires before the delayed show. hideExpressionBoard runs on many paths
     * (keyboard shown, focus cleared, POST audio mode), so onHideExpressionBoard may fire while
     * the board is already hidden.
     */
    var onShowExpressionBoard: (() -> Unit)? = null
    var onHideExpressionBoard: (() -> Unit)? = null

    /**
     * switchToTextMode and switchToAudioMode return early when already in their mode, so the UI
     * changes only on a real transition.
     */
    private var currentMode = InputMode.TEXT
    private lateinit var messageInputEd: EditText
    /**
     * Exposes the same EditText instance that the emoji board and the watcher are bound to, so
     * edits made through it still update the send button.
     */
    val editText: EditText get() = messageInputEd
    private var photoSelectIv: ImageView? = null
    private lateinit var ivEmoji: ImageView
    private lateinit var sendPanel: View
    private lateinit var inputCountTv: TextView
    private lateinit var sendBtn: TextView
    private lateinit var expressionBoard: ExpressionBoard
    private lateinit var ivSwitch: ImageView
    /**
     * In IM audio mode this label replaces the EditText, and its touch listener drives recording;
     * it stays null-safe because the code reaches it only through safe calls.
     */
    private var tvPressSay: TextView? = null

    /**
     * While visible, a release on the EditText over the guide's area is forwarded to it; see the
     * touch listener in initSendPanel.
     */
    private var pagAudioGuide: PAGView? = null               // 语音评论引导页

    /**
     * Shows the POST clip held in voiceFile, and its delete button calls deleteAudioFile.
     */
    private var commentAudioView: CommentAudioView? = null    // 评论音频区域
    private var audioBoard: PostAudioBoard? = null            // 音频板块
    private var photoIvBottom: ImageView? = null             // 底部区域图片按钮
    private var sendTvBottom: TextView? = null               // 底部区域发送按钮

    // IM录音相关控件
    private var recordingPanel: View? = null               // 录音面板
    private var tvGestureTip: TextView? = null             // 手势提示文本
    private var pagAudioWave: FixedPAGView? = null         // 音频波形动画
    private var ivStopWave: ImageView? = null             // 停止波形图标
    private var clInput: ConstraintLayout? = null          // 输入框容器
    private var bottomBar: View? = null                    // 底部工具栏容器
    private var sendBtnContainer: View? = null             // 发送按钮容器
    private var ivEmojiBottom: ImageView? = null           // 底部区域表情按钮
    private var ivSwitchBottom: ImageView? = null          // 底部区域切换按钮
    private var inputCountTvBottom: TextView? = null       // 底部区域字数统计
    
    private var isKeyboardExpanded = false  // 键盘是否展开状态
    /**
     * Set in startIMRecordingInternal before the recorder starts and cleared only by
     * resetIMRecordingState. A repeated press, a late limit callback or a stray release therefore
     * does nothing when the flag does not match.
     */
    private var isRecording = false         // 是否正在录音
    /**
     * True while the finger is outside recordingPanel during a recording; it decides whether
     * release cancels or sends the clip.
     */
    private var isInCancelState = false     // 是否在取消录音状态
    private var previewWebp = false
    /**
     * Used only by lockView and unlockView, and only when its layout params are
     * LinearLayout.LayoutParams; with any other parent both do nothing.
     */
    var outContentView: View? = null

    /**
     * Copied into the EditText once in initSendPanel; changing this property later has no effect,
     * while setHint changes the EditText directly.
     */
    var hint: String? = null

    /**
     * Overwritten by initAttr before inflation; the IM default only stands until then.
     */
    private var currentStyle = Style.IM
    // 展示发送图片
    private var showSendImage = true

    // 输入内容最大长度
    private var maxInputCount = 1000

    // 展示内容字数框的临界值
    private var showInputCount = 990

    // 展示最近使用表情
    private var haveRecentBoard = false;

    /**
     * If the context is not an Activity this stays null, so showKeyBoard and hideKeyBoard do
     * nothing. Assigning a helper later does not register this view as its listener.
     */
    var keyboardHelper: BaseSoftKeyBoardHelper? = null
    /**
     * Lazy, so it is created on first access, which only the IM recording paths make.
     */
    private val voiceRecorder: VoiceRecorder by lazy { VoiceRecorder() }
    /**
     * In POST style this holds the attached clip until deletion; in IM style it is set only while
     * a finished recording is handled and is cleared before the handling returns.
     */
    private var voiceFile: String? = null

    constructor(context: Context) : this(context, attrs = null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Must stay below every property declaration: Kotlin runs initializers in source order, so a
     * property declared after this block would be reset after initView had set it.
     */
    init {
        initView(attrs, context)
    }

    /**
     * Attributes are read before inflating because currentStyle picks the layout. Lookups for the
     * other style leave those fields null, and the last three init steps return early for the
     * style they do not serve.
     */
    fun initView(attrs: AttributeSet?, context: Context) {
        initAttr(context, attrs)
        val layoutRes = when (currentStyle) {
            Style.IM -> R.layout.layout_message_et_im
            Style.POST -> R.layout.layout_message_et_post
        }
        // Because attachToRoot is true, the returned view is this FrameLayout, and the lookups
        // search the inflated children.
        val view = LayoutInflater.from(context).inflate(layoutRes, this, true)
        messageInputEd = view.findViewById(R.id.message_ed)
        photoSelectIv = view.findViewById(R.id.photo_iv)
        ivEmoji = view.findViewById(R.id.iv_emoji)
        sendPanel = view.findViewById(R.id.send_panel)
        inputCountTv = view.findViewById(R.id.input_count_tv)
        sendBtn = view.findViewById(R.id.send_tv)
        expressionBoard = view.findViewById(R.id.expression_board)
        ivSwitch = view.findViewById(R.id.iv_switch)
        tvPressSay = view.findViewById(R.id.tv_press_say)
        pagAudioGuide = view.findViewById(R.id.pag_audio_guide)

        commentAudioView = view.findViewById(R.id.comment_audio_view)
        // The audio board is looked up only in POST style, so in IM style every audioBoard call is
        // a null-safe no-op.
        if (currentStyle == Style.POST) {
            audioBoard = view.findViewById(R.id.audio_board)
        }
        // 增加录音面板控件绑定
        if (currentStyle == Style.IM) {
            // These recording and bottom-toolbar views are bound only in IM style; POST leaves
            // them null, so the IM expanded-layout and recording UI calls do nothing there.
            recordingPanel = view.findViewById(R.id.recording_panel)
            tvGestureTip = view.findViewById(R.id.tv_gesture_tip)
            pagAudioWave = view.findViewById(R.id.pag_audio_wave)
            ivStopWave = view.findViewById(R.id.iv_stop_wave)

            clInput = view.findViewById(R.id.cl_input)
            bottomBar = view.findViewById(R.id.bottom_bar)
            sendBtnContainer = view.findViewById(R.id.send_btn_container)
            ivEmojiBottom = view.findViewById(R.id.iv_emoji_bottom)
            ivSwitchBottom = view.findViewById(R.id.iv_switch_bottom)
            inputCountTvBottom = view.findViewById(R.id.input_count_tv_bottom)
            sendTvBottom = view.findViewById(R.id.send_tv_bottom)
            photoIvBottom = view.findViewById(R.id.photo_iv_bottom)
        }
        initSendPanel()
        initIMRecording()
        initPagGuide()
        initAudioBoard()
    }

    /**
     * The defaults here match the property initializers (1000 max, 990 counter threshold); the
     * TypedArray is recycled after the last read.
     */
    fun initAttr(context: Context, attrs: AttributeSet?) {
        val typeArray =
            context.obtainStyledAttributes(attrs, UiR.styleable.MessageEditText, 0, 0)
        hint = typeArray.getString(UiR.styleable.MessageEditText_hint)
        showSendImage =
            typeArray.getBoolean(UiR.styleable.MessageEditText_show_send_image, true)
        maxInputCount = typeArray.getInt(UiR.styleable.MessageEditText_max_input_count, 1000)
        showInputCount = typeArray.getInt(UiR.styleable.MessageEditText_show_input_count, 990)
        haveRecentBoard = typeArray.getBoolean(UiR.styleable.MessageEditText_have_recent_board,false)
        previewWebp = typeArray.getBoolean(UiR.styleable.MessageEditText_preview_webp,false)
        val style = typeArray.getInt(UiR.styleable.MessageEditText_message_style, 0)
        // Lookup by ordinal: 0 gives IM, 1 gives POST, and any other value throws
        // ArrayIndexOutOfBoundsException during construction.
        currentStyle = Style.values()[style]
        typeArray.recycle()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSendPanel() {
        // keyboardHelper is always null at this point during construction, so the helper exists
        // exactly when the context is an Activity, with this view as its listener.
        if (keyboardHelper == null && context is Activity) {
            val newHelper =
                SoftKeyBoardHelper(context as Activity)
            keyboardHelper = newHelper
            newHelper.setListener(this)
        }
        // An empty listener makes the panel clickable, so taps on its gaps are consumed there
        // instead of reaching views behind it.
        sendPanel.setOnClickListener { }
        // Pasted or typed text beyond maxInputCount characters is cut off by the filter, so the
        // counter shown by showTextSend never exceeds the maximum.
        messageInputEd.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(maxInputCount))
        // An empty or missing hint attribute keeps whatever hint the inflated layout defines.
        if (!hint.isNullOrEmpty()) {
            messageInputEd.setHint(hint)
        }

        messageInputEd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs for programmatic changes too, such as setText(null) after sending, so the
            // button state always follows the current text.
            override fun afterTextChanged(s: Editable?) {
                onContentChanged(s.toString())
            }
        })

        // 引导页可见时的事件穿透处理
        messageInputEd.setOnTouchListener { v, event ->
            // 检查引导页是否可见且触摸事件在其区域内
            val guide = pagAudioGuide
            // The guide only overlaps the EditText on first use in POST style; when it is hidden,
            // every touch falls through to normal editing.
            if (guide?.visibility == View.VISIBLE) {
                when (event.action) {
                    // Only the release is forwarded, because the guide's own listener acts only on
                    // ACTION_UP.
                    MotionEvent.ACTION_UP -> {
                        // 获取PAGView在屏幕中的位置
                        val location = IntArray(2)
                        guide.getLocationOnScreen(location)
                        // Converts raw screen coordinates to the guide's local space: with the
                        // guide at screen (40, 1800), a release at raw (60, 1810) becomes (20, 10)
                        // for the guide's corner test.
                        val x = event.rawX - location[0]
                        val y = event.rawY - location[1]
                        
                        // 检查触摸点是否在PAGView的边界内
                        if (x >= 0 && x <= guide.width && y >= 0 && y <= guide.height) {
                            // 创建新的事件，保持相同的动作和坐标，但范围转换为PAGView范围
                            val newEvent = MotionEvent.obtain(event)
                            // The copy keeps the action and timing, and only its location is
                            // moved, so the original event stays untouched for the EditText.
                            newEvent.setLocation(x, y)

                            // 直接分发事件给PAGView处理
                            guide.dispatchTouchEvent(newEvent)

                            // The copy came from MotionEvent.obtain, so it is recycled once
                            // dispatch returns.
                            newEvent.recycle()
                            // Consuming the release stops the EditText from taking focus or
                            // opening the keyboard when the guide was tapped.
                            return@setOnTouchListener true // 消费事件，阻止EditText处理
                        }
                    }
                    else -> {}
                }
            }
            // Down and move events, and releases outside the guide, go to the EditText as usual.
            return@setOnTouchListener false // 让EditText正常处理其他事件
        }

        // 设置监听
        sendBtn.setOnClickListener(this)
        // The bottom-toolbar copies exist only in IM style and share onClick with the top buttons,
        // so both copies behave the same.
        sendTvBottom?.setOnClickListener(this)

        photoSelectIv?.setOnClickListener(this)
        photoIvBottom?.setOnClickListener(this)

        ivSwitch.setOnClickListener(this)
        ivSwitchBottom?.setOnClickListener(this)

        // 默认显示文字输入模式
        switchToTextMode()

        // Checked once at construction: without expression support the emoji buttons never get a
        // click listener and the top one is hidden.
        if (ExpressionManager.canUse) {
            ivEmoji.visible()
            ivEmoji.setOnClickListener(this)
            ivEmojiBottom?.setOnClickListener(this)
        } else {
            ivEmoji.gone()
        }

        // The photo button shows only in IM style with show_send_image on; afterwards showTextSend
        // and onTextEmpty keep toggling it.
        if (showSendImage && currentStyle == Style.IM) {
            photoSelectIv?.visible()
        } else {
            photoSelectIv?.gone()
        }

        // 绑定editext 到表情板块
        expressionBoard.haveRecentBoard = haveRecentBoard
        expressionBoard.previewWebp = previewWebp
        // Binding lets the board insert emoji into this EditText, and those insertions pass
        // through the same TextWatcher.
        expressionBoard.bindEditText(messageInputEd)
    }

    /**
     * Content means non-blank text or an attached clip: with blank text and voiceFile set, the
     * else branch runs and enables sending with the blank text.
     */
    fun onContentChanged(text: String?) {
        // 检查是否有内容（包括文字和语音文件）
        if (text.isNullOrBlank() && voiceFile.isNullOrBlank()) {
            // 没有任何内容，隐藏发送按钮
            onTextEmpty()
        } else {
            // 有内容，显示相应的发送按钮
            text?.let { showTextSend(it) }
        }
    }

    /**
     * The threshold uses the raw length, but the shown count is trimmed. With 990 and 1000, typing
     * 995 characters that end in three spaces shows "992/1000".
     */
    fun showTextSend(text: String) {
        if (messageInputEd.length() >= showInputCount) {
            inputCountTv.text =
                text.trim().length.toString() + "/" + maxInputCount
            inputCountTv.visible()
            inputCountTvBottom?.text =
                text.trim().length.toString() + "/" + maxInputCount
            inputCountTvBottom?.visible()
        } else {
            inputCountTv.gone()
            inputCountTvBottom?.gone()
        }
        // Photo buttons are hidden whenever there is content, so onTextEmpty is the only place
        // that shows them again.
        sendBtn.isEnabled = true
        sendTvBottom?.isEnabled = true

        // 隐藏图片按钮
        photoSelectIv?.gone()
        photoIvBottom?.gone()
    }

    /**
     * Disables sending and restores the photo buttons under the same rule as initSendPanel; IM
     * audio mode also calls it to hide sending until a clip exists.
     */
    fun onTextEmpty() {
        inputCountTv.gone()
        inputCountTvBottom?.gone()

        sendBtn.isEnabled = false
        sendTvBottom?.isEnabled = false

        if (showSendImage && currentStyle == Style.IM) {
            photoSelectIv?.visible()
            photoIvBottom?.visible()
        } else {
            photoSelectIv?.gone()
            photoIvBottom?.gone()
        }
    }

    /**
     * The when matches by equality against the views, so a null bottom copy in POST style can
     * never match a real click.
     */
    override fun onClick(view: View?) {
        when (view) {
            sendBtn, sendTvBottom -> {
                val text = messageInputEd.text.toString()
                onSendClick?.invoke(text)
                // Clearing the text triggers the watcher, which disables sending unless voiceFile
                // still holds a clip; sending does not clear voiceFile.
                messageInputEd.setText(null)
            }
            photoSelectIv, photoIvBottom -> {
                onImageClick?.invoke()
            }

            ivEmoji, ivEmojiBottom -> {
                switchExpressionBoard()
            }

            ivSwitch, ivSwitchBottom -> {
                // 回帖样式下已有语音时不可再次录音
                if (currentStyle == Style.POST && ivSwitch.isSelected) {
                    ToastUtils.showToast(Resource.getString(R.string.only_one_voice_record))
                    return
                }

                switchInputMode()
            }
        }
    }

    /**
     * 切换输入模式（供外部调用）
     */
    fun switchInputMode() {
        // 切换输入模式
        val newMode = when (currentMode) {
            InputMode.TEXT -> InputMode.AUDIO
            InputMode.AUDIO -> InputMode.TEXT
        }

        // setInputMode compares against currentMode again, and each switch method checks as well,
        // so the toggle always lands in the other mode.
        setInputMode(newMode)
    }


    /**
     * 切换到文字输入模式
     */
    fun switchToTextMode(showKeyboard: Boolean = true) {
        // Returning early also skips the keyboard request, so calling this while already in text
        // mode never pops the keyboard.
        if (currentMode == InputMode.TEXT) return

        currentMode = InputMode.TEXT

        // 切换到文字模式
        if (currentStyle == Style.POST) {
            ivSwitch.setImageResource(UiR.drawable.selector_audio)
        } else {
            ivSwitch.setImageResource(UiR.drawable.ic_audio)
        }

        // In IM style audioBoard is null, so this does nothing.
        hideAudioBoard()

        // 显示文字输入框，隐藏语音输入区域
        messageInputEd.visible()
        tvPressSay?.gone()

        // 更新发送按钮显示
        onContentChanged(messageInputEd.text?.toString())

        // Callers that only need the mode change, such as a finished POST recording or opening the
        // emoji board, pass false so the keyboard stays closed.
        if (showKeyboard) {
            showKeyBoard()
        }
    }

    /**
     * 切换到语音输入模式
     */
    fun switchToAudioMode() {
        // The early return keeps repeated taps from re-running clearFocus and re-opening the audio
        // board.
        if (currentMode == InputMode.AUDIO) return

        currentMode = InputMode.AUDIO

        // Uses the overridden clearFocus, which also closes the emoji board with animation and
        // hides the keyboard before the audio UI appears.
        clearFocus()

        // 切换到语音模式
        if (currentStyle == Style.POST) {
            ivSwitch.setImageResource(UiR.drawable.ic_keyboard) // 语音评论状态下，按钮为键盘
            // In POST style the EditText stays visible and the audio board opens below it; the
            // keyboard icon lets the same button return to text.
            hideExpressionBoard()
            showAudioBoard()
        } else {
            // In IM style the press-to-talk label takes the EditText's place, and sending is
            // disabled because an IM voice clip is sent on release, not with the send button.
            ivSwitch.setImageResource(UiR.drawable.ic_keyboard_dark) // 聊天
            // 隐藏文字输入框，显示语音输入区域
            messageInputEd.gone()
            tvPressSay?.visible()

            // 语音模式下隐藏发送按钮，直到有语音内容
            onTextEmpty()
        }
    }

    // ==================== 音频板块相关 ====================

    private fun initAudioBoard() {
        // Only POST style has an audio board and an attached-clip view, so IM skips this wiring.
        if (currentStyle != Style.POST) return

        // 设置录音监听器
        audioBoard?.setRecordListener(object : PostAudioBoard.RecordListener {
            // The order matters: showAudioFile sets voiceFile first, so the onContentChanged call
            // inside switchToTextMode enables sending even when no text was typed.
            override fun onRecordSuccess(file: String) {
                // 录音成功：显示音频消息气泡，并切换回文字输入模式
                showAudioFile(file)
                switchToTextMode(false)
            }

            // A failed recording attaches nothing and leaves the mode unchanged.
            override fun onRecordFailed() {

            }
        })

        // 设置删除按钮点击监听器
        commentAudioView?.setOnDeleteClickListener {
            deleteAudioFile()
        }
    }

    /**
     * 显示音频板块
     */
    private fun showAudioBoard() {
        // The keyboard and emoji board are closed first, so only one panel occupies the space
        // below the input.
        hideKeyBoard()
        hideExpressionBoard()
        audioBoard?.show()
    }

    /**
     * 隐藏音频板块
     */
    private fun hideAudioBoard() {
        audioBoard?.hide()
    }

    /**
     * 显示音频文件信息（使用CommentAudioView展示）
     */
    @SuppressLint("SetTextI18n")
    private fun showAudioFile(filePath: String) {
        // Setting the path here does not refresh the send button; the paths through initAudioBoard
        // follow it with switchToTextMode, which does.
        voiceFile = filePath

        // 获取音频时长
        val duration = MediaPlayer.getAudioDuration(filePath)

        // 设置Model并显示CommentAudioView
        commentAudioView?.audioMediaInfo =
            PostInfo.AudioMediaInfo(
                audioKey = null,
                audioUrl = filePath, // 使用本地文件路径
                type = null,
                audioInfo = null
            )
        commentAudioView?.visible()

        commentAudioView?.setDuration(duration)
        // Marks the switch as holding a clip, which onClick uses to refuse a second recording in
        // POST style.
        ivSwitch.isSelected = true
    }

    /**
     * 移除当前音频（供外部调用）
     */
    fun deleteAudioFile() {
        // 停止播放
        commentAudioView?.stopPlayback()
        // Playback is stopped before the view is hidden, so no audio keeps playing from an
        // invisible bubble.
        commentAudioView?.gone()

        // 清空文件路径
        voiceFile = null

        // 更新发送按钮显示
        onContentChanged(messageInputEd.text?.toString())
        // Clearing the mark allows a new recording in POST style.
        ivSwitch.isSelected = false
    }

    /**
     * 获取当前音频文件路径
     */
    fun getVoiceFile(): String? = voiceFile

    /**
     * 设置音频文件路径
     */
    fun setVoiceFile(filePath: String?) {
        // Null or blank removes any attached clip, and a path to a missing file is ignored,
        // leaving the current clip as it was.
        if (filePath.isNullOrBlank()) {
            deleteAudioFile()
            return
        }

        val file = File(filePath)
        if (!file.exists()) {
            return
        }

        showAudioFile(filePath)
    }

    /**
     * 切换输入模式
     * @param mode 输入模式
     */
    fun setInputMode(mode: InputMode) {
        // Calling it with the current mode does nothing, not even a keyboard request.
        if (currentMode != mode) {
            when (mode) {
                InputMode.TEXT -> switchToTextMode()
                InputMode.AUDIO -> switchToAudioMode()
            }
        }
    }

    /**
     * The emoji icon turns into a keyboard icon, so the same button later reverses the action
     * through switchExpressionBoard.
     */
    fun showExpressionBoard(anim: Boolean = false) {
        hideKeyBoard()
        if (currentStyle == Style.POST) {
            ivEmoji.setImageResource(UiR.drawable.ic_keyboard)
        } else {
            ivEmoji.setImageResource(UiR.drawable.ic_keyboard_dark)
        }
        onShowExpressionBoard?.invoke()
        context
            .launch(Dispatchers.Main) {
                // The board appears 100 ms after the keyboard hide request, so the two panels are
                // not shown at the same moment.
                delay(100)
                if (anim) {
                    expressionBoard.animateShow()
                } else {
                    expressionBoard.show()
                }
            }
        // The click is logged only when the top activity is a BaseActivity, with a fixed page name
        // when it has none.
        val baseAct = ActivityStack.getTop() as? BaseActivity ?: return
        Logger.viewClick(baseAct.trackPageName ?: "Page_zdz_homepage", BlockEnum.SEND_EMOJI_BUTTON.block)
    }

    /**
     * The board is closed and the emoji icon restored even if the board was not showing, so
     * callers need not check first.
     */
    fun hideExpressionBoard(anim: Boolean = false) {
        if (currentStyle == Style.POST) {
            ivEmoji.setImageResource(UiR.drawable.ic_emoji)
        } else {
            ivEmoji.setImageResource(UiR.drawable.ic_emoji_dark)
        }
        if (anim) {
            expressionBoard.animateHide()
        } else {
            expressionBoard.hide()
        }
        onHideExpressionBoard?.invoke()
    }

    /**
     * Forcing text mode with no keyboard first means the emoji board never appears together with
     * the press-to-talk label or the POST audio board.
     */
    fun switchExpressionBoard() {
        // 切换为文字模式
        switchToTextMode(false)
        // Board to keyboard: outContentView is pinned at its current height during the swap, so
        // the content above does not jump while the keyboard rises.
        if (expressionBoard.isShowingBoard()) {
            lockView()
            hideExpressionBoard()
            showKeyBoard()
            showRecentBoard()
            unlockView()
        } else {
            // Keyboard to board is pinned the same way; when neither is open, the board slides in
            // with animation instead.
            if (keyboardHelper?.isKeyBoardShow == true) {
                lockView()
                showExpressionBoard()
                unlockView()
            } else {
                showExpressionBoard(true)
            }
        }
    }

    private fun unlockView() {
        context
            .launch(Dispatchers.Main) {
                // The weight is restored 100 ms later, after the panel swap has started, so the
                // content can again fill the space left by the keyboard or board.
                val layoutParams = outContentView?.layoutParams as? LinearLayout.LayoutParams ?: return@launch
                delay(100)
                layoutParams.weight = 1.0f
                outContentView?.layoutParams = layoutParams
            }

    }

    private fun lockView() {
        val layoutParams = outContentView?.layoutParams as? LinearLayout.LayoutParams ?: return
        outContentView?.apply {
            // Inside apply, height is outContentView's current height, and the locals shadow the
            // view's members, so the fixed height and zero weight freeze its size.
            layoutParams.height = height
            layoutParams.weight = 0f
            outContentView?.layoutParams = layoutParams
        }
    }

    /**
     * show RecentBoard
     */
    fun showRecentBoard() {
        expressionBoard.showRecentBoard()
    }

    /**
     * hide RecentBoard
     */
    fun hideRecentBoard() {
        expressionBoard.hideRecentBoard()
    }

    /**
     * 是否显示表情面板
     */
    fun isShowingBoard(): Boolean {
        return expressionBoard.isShowingBoard()
    }

    /**
     * Closing the emoji board and keyboard along with focus is what switchToAudioMode relies on to
     * clear the area below the input.
     */
    override fun clearFocus() {
        super.clearFocus()
        hideExpressionBoard(true)
        hideKeyBoard()
        messageInputEd.clearFocus()
    }

    /**
     * Pairs focus with the recent-emoji row, the same row keyBoardShow brings up.
     */
    fun getFocus() {
        messageInputEd.requestFocus()
        showRecentBoard()
    }


    fun getText(): Editable? = messageInputEd.text

    /**
     * Goes through the TextWatcher, so the send button and counter update just as they do for
     * typed text.
     */
    fun setText(text: CharSequence?) {
        messageInputEd.setText(text)
    }

    fun setSelection(selection: Int) {
        messageInputEd.setSelection(selection)
    }

    fun setHint(hint: CharSequence) {
        messageInputEd.hint = hint
    }

    /**
     * The editText property already produces a JVM getter named getEditText, so this function is
     * renamed editTextOf on the JVM to avoid a signature clash.
     */
    @JvmName("editTextOf") fun getEditText(): EditText {
        return messageInputEd
    }

    /**
     * Focus is requested first so the keyboard opens for this EditText.
     */
    fun showKeyBoard() {
        messageInputEd.requestFocus()
        keyboardHelper?.showKeyboard(messageInputEd)
    }

    fun hideKeyBoard() {
        keyboardHelper?.hideKeyboard(messageInputEd.windowToken)
    }

    /**
     * Called by the helper when the keyboard opens: the emoji board is closed because the keyboard
     * takes its place, and IM style grows the input area.
     */
    override fun keyBoardShow(height: Int) {
        // show key board
        hideExpressionBoard()
        // 键盘弹出时显示最近使用表情
        showRecentBoard()

        // IM样式下，键盘打开时展示扩展区域
        if (currentStyle == Style.IM) {
            showIMExpandedLayout()
        }
    }

    /**
     * Reverses keyBoardShow; the IM layout returns to its compact height.
     */
    override fun keyBoardHide(height: Int) {
        hideRecentBoard()
        
        // 键盘收起时恢复原来的布局
        if (currentStyle == Style.IM) {
            hideIMExpandedLayout()
        }
    }

    /**
     * Runs only in POST style: on first use the voice button is made invisible rather than gone,
     * keeping its space, and the guide plays once in its place until a corner is tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initPagGuide() {
        if (currentStyle != Style.POST) return

        // The flag is written only by hideAudioGuide, so the guide keeps appearing on each new
        // view until one of its corners is tapped.
        val isAudioGuideShown = KVPreferences.get(KEY_AUDIO_GUIDE_SHOWN, false)
        if (isAudioGuideShown) {
            // 如果不是第一次进入，隐藏引导页并显示语音按钮
            ivSwitch.visible()
            pagAudioGuide?.gone()
        } else {
            // 隐藏语音按钮并显示引导页
            pagAudioGuide?.run {
                ivSwitch.invisible()
                visible()
                setPath(AUDIO_GUIDE_PAG_PATH)
                // One play; the guide then stays on screen, and still blocks touches, until a
                // corner is tapped.
                setRepeatCount(1) // 播放一次
                safePlay()

                setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        val x = event.x
                        val y = event.y
                        val width = view.width
                        val height = view.height
                        // Corners are square cornerSize regions. On a 300×120 px guide with
                        // cornerSize 72, a release at (250, 40) hits the top-right corner, and one
                        // at (30, 100) hits the bottom-left corner.
                        val cornerSize = resources.getDimension(UiR.dimen.dp_24)

                        // 检测右上角
                        if (x >= width - cornerSize && y <= cornerSize) {
                            hideAudioGuide()
                            return@setOnTouchListener true
                        }
                        
                        // 检测左下角
                        if (x <= cornerSize && y >= height - cornerSize) {
                            hideAudioGuide()
                            // The bottom-left corner also enters audio mode, which in POST style
                            // opens the audio board.
                            switchToAudioMode()
                            return@setOnTouchListener true
                        }
                    }
                    
                    // 不在区域内，消耗所有事件，阻止穿透
                    true
                }
            }
        }
    }

    /**
     * Persists the flag, so later instances of this view skip the guide.
     */
    fun hideAudioGuide() {
        ivSwitch.visible()
        pagAudioGuide?.gone()
        KVPreferences.put(KEY_AUDIO_GUIDE_SHOWN, true)
    }

    // ==================== IM录音相关功能 ====================
    
    /**
     * 初始化IM录音功能
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initIMRecording() {
        // Only IM style records by press-and-hold; POST records through its audio board.
        if (currentStyle != Style.IM) return
        
        // 初始化PAG动画
        pagAudioWave?.setPath("assets://pag/post_audio_wave.pag")
        // A repeat count of -1 loops the wave for as long as the recording UI is shown.
        pagAudioWave?.setRepeatCount(-1) // 无限循环
        
        // 设置tv_press_say的触摸监听，支持按住录音和滑动取消
        tvPressSay?.setOnTouchListener { v, event ->
            if (currentMode != InputMode.AUDIO) return@setOnTouchListener false
            
            // In text mode the label is gone, but the check still makes sure touches start nothing
            // unless audio mode is active.
            when (event.action) {
                // If permission is missing, startIMRecording does not set isRecording, so the
                // following move and release events do nothing.
                MotionEvent.ACTION_DOWN -> {
                    // 按下开始录音
                    startIMRecording()
                    return@setOnTouchListener true
                }
                
                MotionEvent.ACTION_MOVE -> {
                    // 滑动过程中检查手指位置
                    if (isRecording) {
                        // Returning true even without a panel keeps the gesture owned by this
                        // label until release.
                        val recordingPanelView = recordingPanel ?: return@setOnTouchListener true
                        val touchInside = isTouchInsideView(recordingPanelView, event)
                        
                        // The state flips only when the finger crosses the panel edge, so the
                        // vibration in the cancel state fires once per exit, not on every move.
                        if (!touchInside && !isInCancelState) {
                            // 手指移出录音面板，显示取消状态
                            isInCancelState = true
                            showIMCancelRecordingState()
                        } else if (touchInside && isInCancelState) {
                            // 手指回到录音面板，恢复正常状态
                            isInCancelState = false
                            showIMRecordingState()
                        }
                    }
                    return@setOnTouchListener true
                }
                
                // A system cancel is treated like a release, so the clip is still sent unless the
                // finger was in the cancel area.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // 松手停止录音
                    stopIMRecording()
                    return@setOnTouchListener true
                }
                else -> return@setOnTouchListener false
            }
        }
    }

    /**
     * 开始IM录音
     */
    fun startIMRecording() {
        // Permission checks need a FragmentActivity for the dialog, so the top activity is used
        // when the view's context is not one.
        val fragmentActivity = (context as? FragmentActivity) ?: (ActivityStack.getTop() as? FragmentActivity)

        fragmentActivity?.run {
            // Only ALLOWED starts recording; after a request or the dialog the user has to press
            // again, because the request callbacks are empty.
            when (RTPermissions.getPermissionState(fragmentActivity, PermissionManager.recordAudioPermissions)) {
                PermissionState.ALLOWED -> {
                    startIMRecordingInternal()
                }

                // A first-time request shows the system prompt; recording does not start on this
                // press.
                PermissionState.UNKNOWN -> {
                    RTPermissions.requestRecordAudio {
                    }
                }

                // After a denial the dialog offers the app settings, and only a confirmed
                // dismissal opens them.
                PermissionState.DENY -> {
                    NormalConfirmDialog.newInstance(
                        title = Resource.getString(PermissionR.string.audio_guide_title),
                        content = Resource.getString(PermissionR.string.permission_record_audio_content)
                    ).apply {
                        setOnDismissListener { isConfirm ->
                            if (isConfirm) {
                                JumpPathUtils.openSettings(this@run)
                            }
                        }
                    }.show(supportFragmentManager, null)
                }
            }
        } ?: kotlin.run {
            // Without any FragmentActivity the recorder checks the microphone permission itself
            // and requests it when missing.
            if (!voiceRecorder.checkMicrophonePermission()) {
                RTPermissions.requestRecordAudio {
                }
            } else {
                startIMRecordingInternal()
            }
        }
    }

    fun startIMRecordingInternal() {

        // A second down event during a recording is ignored, so the running session and its
        // listener stay intact.
        if (isRecording) return
        
        // The flags are set before the recorder starts, so an error callback arriving during
        // startRecording still finds a recording to reset.
        isRecording = true
        isInCancelState = false
        
        // 震动反馈
        VibratorUtil.performVibration()
        
        // 设置录音监听器
        voiceRecorder.setRecordingListener(object : VoiceRecorder.RecordingListener {
            override fun onRecordingStart(audioPath: String) {
                // 录音开始
            }
            
            override fun onRecordingStop(audioPath: String?, success: Boolean, isMax60s: Boolean) {
                // Only a successful stop caused by the duration limit is handled here; a stop
                // caused by releasing the finger is handled in stopIMRecording.
                if (isMax60s && success) {
                    // 录音结束达到60秒时自动发送
                    stopIMRecordingAt60s(audioPath)
                }
            }
            
            // Any recorder error cancels the recording and returns the UI to the send panel
            // without sending.
            override fun onRecordingError(error: String) {
                voiceRecorder.cancelRecording()
                resetIMRecordingState()
            }
            
            override fun onPermissionDenied() {
            }
        })
        
        // 开始录音
        voiceRecorder.startRecording(maxDuration = 60_000L)
        
        // 显示录音UI
        showIMRecordingState()
        
        // Fires only after the recorder and the recording UI have started.
        onIMRecordingStart?.invoke()
    }

    /**
     * 停止IM录音
     */
    fun stopIMRecording() {
        // Releases after the limit stop, or after an error, find isRecording false and do nothing.
        if (!isRecording) return
        
        // Releasing in the cancel state discards the recording, so nothing is sent.
        if (isInCancelState) {
            // 取消录音
            voiceRecorder.cancelRecording()
            voiceFile = null
        } else {
            // 停止录音并保存路径
            voiceFile = voiceRecorder.stopRecording()
            
            // 处理录音结果
            voiceFile?.let { audioPath ->
                // 获取录音时长并发送
                val duration = MediaPlayer.getAudioDuration(audioPath)
                // Clips with a reported duration of 2 or less get a toast and have their file
                // deleted instead of being sent.
                if (duration <= 2) {
                    ToastUtils.showToast(Resource.getString(R.string.recording_too_short))
                    FileUtils.deleteFile(audioPath)
                    voiceFile = null
                } else {
                    // 在这里调用发送回调
                    onAudioSend?.invoke(audioPath, duration.toLong())
                    // voiceFile is cleared after handing off the clip, so it never carries an IM
                    // clip into onContentChanged.
                    voiceFile = null
                }
            }
        }
        
        // Runs on every path, so the send panel returns and onIMRecordingStop fires even for a
        // discarded clip.
        resetIMRecordingState()
    }

    /**
     * 60秒自动停止IM录音
     */
    fun stopIMRecordingAt60s(audioPath: String?) {
        // A limit callback that arrives after the press was already reset returns here without
        // sending.
        if (!isRecording) return
        
        // 处于取消状态时丢弃录音，不发送
        if (isInCancelState) {
            // The recorder has already stopped here, so discarding means deleting the file, not
            // calling cancelRecording.
            audioPath?.let { FileUtils.deleteFile(it) }
            voiceFile = null
            resetIMRecordingState()
            return
        }
        
        // 保存录音路径，但不调用停止方法（录音已经由VoiceRecorder停止）
        voiceFile = audioPath
        
        // 处理录音结果
        audioPath?.let { path ->
            // 获取录音时长并发送
            val duration = MediaPlayer.getAudioDuration(path)
            if (duration <= 2) {
                ToastUtils.showToast(Resource.getString(R.string.recording_too_short))
                FileUtils.deleteFile(path)
                voiceFile = null
            } else {
                // 在这里调用发送回调
                onAudioSend?.invoke(path, duration.toLong())
                voiceFile = null
            }
        } 
        
        // Ends the session while the finger may still be down; the later release then hits the
        // isRecording guard in stopIMRecording.
        resetIMRecordingState()
    }

    /**
     * 重置录音状态
     */
    fun resetIMRecordingState() {
        // Both flags are cleared first, so a move or release that comes next is ignored by the
        // touch handler.
        isRecording = false
        isInCancelState = false
        
        hideIMRecordingPanel()
        
        // Always fires after the panel swap, whichever path ended the recording.
        onIMRecordingStop?.invoke()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A recording still running when the view leaves the window is cancelled, so the
        // microphone is not kept.
        if (isRecording) {
            voiceRecorder.cancelRecording()
            resetIMRecordingState()
        }
    }

    /**
     * 显示IM录音状态
     */
    fun showIMRecordingState() {
        // 隐藏整个发送面板，而不是单个控件
        sendPanel.gone()
        
        // 显示录音面板
        recordingPanel?.visible()
        
        // 更新录音UI状态
        pagAudioWave?.visible()
        // Also runs when the finger returns inside the panel, which restarts the wave stopped by
        // the cancel state.
        pagAudioWave?.safePlay()
        ivStopWave?.gone()
        // Grey tip text is the normal recording state; the cancel state turns it red.
        tvGestureTip?.setTextColor(Resource.getColor(UiR.color.color_999999))
        tvGestureTip?.text = Resource.getString(R.string.im_audio_send_tip)
    }

    /**
     * 显示IM取消录音状态
     */
    fun showIMCancelRecordingState() {
        // 震动反馈
        VibratorUtil.performVibration()
        
        // 更新录音UI状态
        pagAudioWave?.stop()
        // The wave is stopped before it is hidden, so it does not keep animating behind the stop
        // icon.
        pagAudioWave?.gone()
        ivStopWave?.visible()
        tvGestureTip?.setTextColor(Resource.getColor(UiR.color.color_FF485E))
        tvGestureTip?.text = Resource.getString(UiR.string.release_to_cancel)
    }

    /**
     * 隐藏IM录音面板
     */
    fun hideIMRecordingPanel() {
        // 隐藏录音面板
        recordingPanel?.gone()
        
        // 显示整个发送面板
        sendPanel.visible()
    }

    /**
     * 判断触摸点是否在指定View内
     */
    fun isTouchInsideView(view: View, event: MotionEvent): Boolean {
        // Compares raw screen coordinates with the view's screen position, so the result holds
        // even though the event comes from a different view.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        
        val viewX = location[0]
        val viewY = location[1]
        val touchX = event.rawX
        val touchY = event.rawY
        
        // Edges count as inside. With the panel at (0, 1500) and 1080×300 in size, raw (500, 1400)
        // is above it and starts the cancel state.
        return touchX >= viewX && touchX <= viewX + view.width &&
               touchY >= viewY && touchY <= viewY + view.height
    }

    /**
     * 显示IM扩展布局
     */
    fun showIMExpandedLayout() {
        // 隐藏发送按钮
        sendBtnContainer?.gone()

        // 隐藏切换按钮
        ivSwitch.gone()

        // 显示底部工具栏
        bottomBar?.visible()
        
        // 调整输入框布局参数
        clInput?.layoutParams?.height = context.resources.getDimensionPixelSize(UiR.dimen.dp_80) // 增加高度
        // Expanded IM layout: the input area grows to dp_80 with a new background, and the bottom
        // toolbar copies of the emoji, switch, photo, send and counter views take over from the
        // hidden top ones.
        clInput?.setBackgroundResource(UiR.drawable.bg_f8f8f8_8) // 改变背景
        clInput?.requestLayout()
    }

    /**
     * 隐藏IM扩展布局
     */
    fun hideIMExpandedLayout() {
        // 隐藏底部工具栏
        bottomBar?.gone()
        
        // 显示切换按钮
        ivSwitch.visible()
        
        // 显示发送按钮
        sendBtnContainer?.visible()
        
        // 恢复输入框布局参数
        clInput?.layoutParams?.height = context.resources.getDimensionPixelSize(UiR.dimen.dp_40) // 恢复原高度
        // Compact IM layout: the input area returns to dp_40 and its chat background, and the top
        // switch and send container come back.
        clInput?.setBackgroundResource(UiR.drawable.bg_chat_edit_input) // 恢复原背景
        clInput?.requestLayout()
    }
}
