/*
 * Provides the bottom chat input panel, where the user types or holds to speak, attaches one photo
 * from the camera or gallery, and sends the result as a ChatMessage through onSendListener. In
 * text mode, typing happens in etExpandedInput, shown only in expanded mode, while the compact
 * tvMessageInput mirrors it. isTextMode and isKeyboardExpanded decide which containers show, and
 * updateModeUI, switchToExpandedMode and switchToCompactMode keep both fields in sync. A chosen
 * image is previewed and uploaded at once on the host activity's lifecycleScope. imageUploadStatus
 * gates sending, and uploadGeneration drops stale upload results. Voice gestures are forwarded to
 * VoiceRecordView, whose recognised text is sent as a plain text message.
 */
package com.tmall.campus.assistant.base.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.chat.bean.ChatMessage
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.fileuploader.OssResult
import com.tmall.campus.imageloader.load
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.launch

/**
 * 聊天发送面板组件
 * 支持文本输入和语音输入模式切换，包含底部发送面板功能，键盘展开模式
 */
class ChatSendPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The ll_container row, hidden when a recording starts successfully and shown again by
     * hideVoiceRecord.
     */
    private lateinit var contentView: View
    private lateinit var ivModeSwitch: ImageView
    private lateinit var flTextInputContainer: FrameLayout
    private lateinit var flVoiceInputContainer: FrameLayout
    /**
     * Compact field shown in text mode; tapping it opens expanded mode, and while expanded it
     * receives a copy of every edit in etExpandedInput.
     */
    private lateinit var tvMessageInput: TextView
    private lateinit var tvVoiceInput: TextView
    private lateinit var ivAttachment: ImageView
    private lateinit var ivSend: ImageView

    // 二次展开相关组件
    private lateinit var flAttachmentContainer: FrameLayout
    private lateinit var flExpandedInputContainer: FrameLayout
    /**
     * The field the user types into; getInputText reads it only while isKeyboardExpanded is true.
     */
    private lateinit var etExpandedInput: EditText
    private lateinit var llMainPanel: LinearLayout
    /**
     * Set true as soon as the fade-in starts but reset only when the fade-out ends, so during the
     * 300 ms fade-out the panel still counts as visible.
     */
    private var isAttachmentSelectorVisible = false
    /**
     * True while flExpandedInputContainer is shown; decides which field getInputText reads and
     * whether edits are copied back to tvMessageInput.
     */
    private var isKeyboardExpanded = false

    // 附加面板视图
    private lateinit var attachmentSelectorView: View

    // 图片预览相关组件
    private lateinit var flImagePreviewContainer: FrameLayout
    private lateinit var ivSelectedImage: ImageView
    private lateinit var ivDeleteImage: ImageView

    // 图片上传状态相关组件
    private lateinit var flUploadStatusOverlay: FrameLayout
    private lateinit var pbUploadProgress: ProgressBar
    private lateinit var ivUploadFailed: ImageView

    private lateinit var flStop: FrameLayout
    private lateinit var ivStroke: ImageView
    /**
     * Built lazily by showStopLoading and reused; onDetachedFromWindow cancels it and sets it to
     * null, so the next showStopLoading builds a fresh one.
     */
    private var strokeRotateAnimator: ObjectAnimator? = null

    /**
     * Flipped only by switchInputMode; ensureInitialState forces it back to true.
     */
    private var isTextMode = true // true: 文本模式, false: 语音模式
    /**
     * Receives both messages built by handleSendAction and recognised voice text; if it is null,
     * handleSendAction still clears the input afterwards.
     */
    var onSendListener: ((ChatMessage) -> Unit)? = null
    var onStopClickListener: (() -> Unit)? = null

    // 图片相关状态
    var selectedImagePath: String? = null
        /**
         * Only this class writes it; non-null means an image is attached, whatever its upload
         * status.
         */
        private set
    private var selectedImageWidth: Int = 0
    private var selectedImageHeight: Int = 0
    /**
     * Set only when an upload reports a non-blank objectKey, and cleared by removeSelectedImage.
     */
    private var uploadedImageOssKey: String? = null // 上传后的OSS key
    /**
     * startImageUpload takes ++uploadGeneration as its ticket and removeSelectedImage bumps it; a
     * result is applied only while its ticket still equals this field. Example: pick image A
     * (ticket 1), then image B (ticket 2); A's late result sees 1 != 2 and is dropped.
     */
    private var uploadGeneration = 0 // 当前图片上传的序号，用于忽略过期的上传结果

    // 图片上传状态枚举
    enum class ImageUploadStatus {
        NONE,       // 无图片
        UPLOADING,  // 上传中
        SUCCESS,    // 上传成功
        FAILED      // 上传失败
    }

    /**
     * Drives both the overlay in updateUploadStatusUI and sending: UPLOADING and FAILED hide the
     * send button and make handleSendAction refuse with a toast.
     */
    private var imageUploadStatus = ImageUploadStatus.NONE

    // 语音录音View引用
    private lateinit var voiceRecordView: VoiceRecordView

    /**
     * Order matters: the lateinit views must be bound by initView before setupListeners and
     * ensureInitialState touch them.
     */
    init {
        initView()
        setupListeners()
        setupTouchInterception()
        ensureInitialState()
    }

    /**
     * 初始化视图
     */
    fun initView() {
        // With attachToRoot true, the inflated layout is added to this panel, so the findViewById
        // calls below search it directly.
        LayoutInflater.from(context).inflate(R.layout.view_chat_send_panel, this, true)

        // 获取主容器
        contentView = findViewById(R.id.ll_container)

        // 获取子View
        ivModeSwitch = findViewById(R.id.iv_mode_switch)
        flTextInputContainer = findViewById(R.id.fl_text_input_container)
        flVoiceInputContainer = findViewById(R.id.fl_voice_input_container)
        tvMessageInput = findViewById(R.id.tv_message_input)
        tvVoiceInput = findViewById(R.id.tv_voice_input)
        ivAttachment = findViewById(R.id.iv_attachment)
        ivSend = findViewById(R.id.iv_send)

        // 初始化二次展开相关视图
        flAttachmentContainer = findViewById(R.id.fl_attachment_container)
        flExpandedInputContainer = findViewById(R.id.fl_expanded_input_container)
        etExpandedInput = findViewById(R.id.et_expanded_input)
        llMainPanel = findViewById(R.id.ll_main_panel)

        // 初始化图片预览相关组件
        flImagePreviewContainer = findViewById(R.id.fl_image_preview_container)
        ivSelectedImage = findViewById(R.id.iv_selected_image)
        ivDeleteImage = findViewById(R.id.iv_delete_image)

        // 初始化图片上传状态组件
        flUploadStatusOverlay = findViewById(R.id.fl_upload_status_overlay)
        pbUploadProgress = findViewById(R.id.pb_upload_progress)
        ivUploadFailed = findViewById(R.id.iv_upload_failed)

        // 初始化停止按钮
        flStop = findViewById(R.id.fl_stop)
        ivStroke = findViewById(R.id.iv_stroke)

        // 获取语音录音View
        voiceRecordView = findViewById(R.id.voice_record_view)
        // Registered right after voiceRecordView is bound, so recognition results and cancels
        // always restore the panel through hideVoiceRecord.
        setupVoiceRecordListeners()

        // 初始化附加面板
        initAttachmentSelector()

        // 初始化状态
        updateModeUI()
        // Needs both input fields already bound, because it calls getInputText.
        updateSendButtonVisibility()
        setupImagePreviewListeners()
    }

    /**
     * 初始化二次展开附件面板
     */
    fun initAttachmentSelector() {
        // 通过 LayoutInflater inflate 附加面板布局
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false so layout params come from flAttachmentContainer, while
        // the view is added by hand below.
        attachmentSelectorView = inflater.inflate(
            R.layout.view_chat_send_panel_attachment,
            flAttachmentContainer,
            false
        )

        // 获取布局中的子视图
        val llCameraOption = attachmentSelectorView.findViewById<LinearLayout>(R.id.ll_camera_option)
        val llPhotoOption = attachmentSelectorView.findViewById<LinearLayout>(R.id.ll_photo_option)

        // 设置拍照功能的点击事件
        llCameraOption.setOnClickListener {
            // Starts the fade-out, then opens the picker; a picked photo comes back through
            // handleImageSelection.
            hideAttachmentSelector()
            openCamera()
        }

        // 设置相册选择功能的点击事件
        llPhotoOption.setOnClickListener {
            hideAttachmentSelector()
            openGallery()
        }

        // 将附加面板添加到容器中
        flAttachmentContainer.addView(attachmentSelectorView)
        // Starts hidden, matching isAttachmentSelectorVisible = false.
        flAttachmentContainer.gone()
    }

    /**
     * Wires every user-input handler once from init; the voice button's touch listener consumes
     * its own events, which is why the accessibility lint is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupListeners() {
        // 切换语音/键盘模式
        ivModeSwitch.setOnClickListener {
            switchInputMode()
        }

        // 附件按钮
        ivAttachment.setOnClickListener {
            toggleAttachmentSelector()
        }

        // 发送按钮
        ivSend.setOnClickListener {
            handleSendAction()
        }

        // 点击消息输入框，切换到二次展开模式
        tvMessageInput.setOnClickListener {
            // The compact field expands only in text mode; in voice mode it is hidden anyway.
            if (isTextMode) {
                switchToExpandedMode()
            }
        }

        flStop.setOnClickListener {
            // Only forwards the tap; showStopLoading and hideStopLoading control whether the stop
            // button is shown.
            onStopClickListener?.invoke()
        }

        // 监听文本输入，控制发送按钮显示/隐藏
        etExpandedInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 同步输入框的内容到原始输入框
                if (isKeyboardExpanded) {
                    // Mirrored only while expanded; setText in switchToExpandedMode runs after the
                    // flag is set, so it simply copies the same text back.
                    val text = s?.toString() ?: ""
                    tvMessageInput.text = text
                }
                // Runs on every edit. Whitespace-only input trims to empty, so typing "   " keeps
                // the send button hidden.
                updateSendButtonVisibility()
            }
        })

        // 失去焦点时关闭展开模式
        etExpandedInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && isKeyboardExpanded) {
                // Losing focus, for example through hideKeyboard's clearFocus, collapses the panel
                // and copies the text back; switchToCompactMode clears the flag first, so its own
                // clearFocus does not re-enter here.
                switchToCompactMode()
            }
        }

        // 语音输入触摸监听
        tvVoiceInput.setOnTouchListener { view, event ->
            when (event.action) {
                // Pressing starts recording at once through showVoiceRecordView, which also forces
                // voice mode.
                MotionEvent.ACTION_DOWN -> {
                    tvVoiceInput.isPressed = true
                    // 每次按下时确保处于语音模式
                    showVoiceRecordView()
                    true
                }

                // Moves are forwarded only while VoiceRecordView reports recording; otherwise they
                // are consumed and dropped.
                MotionEvent.ACTION_MOVE -> {
                    // 将触摸事件分发给录音View
                    if (voiceRecordView.isRecording) {
                        voiceRecordView.dispatchTouchEvent(event)
                    }
                    true
                }

                // If recording began, the release goes to VoiceRecordView, which finishes through
                // its send or cancel listener; if startRecord failed, the panel is restored
                // directly.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    view.isPressed = false
                    if (voiceRecordView.isRecording) {
                        voiceRecordView.dispatchTouchEvent(event)
                    } else {
                        hideVoiceRecord()
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * 显示录音View并开始录音（集中管理显示逻辑）
     */
    fun showVoiceRecordView() {
        // Forcing voice mode also collapses expanded mode and hides the keyboard via updateModeUI.
        switchToVoiceMode()
        tvVoiceInput.isPressed = true
        // startRecord's result decides the outcome: true vibrates and hides contentView; false
        // only hides the record view and leaves contentView shown.
        if (voiceRecordView.startRecord()) {
            // 录音开始震动反馈
            VibratorUtil.performVibration()
            // 隐藏输入框内容
            contentView.gone()
        } else {
            voiceRecordView.hideRecordView()
        }
    }

    /**
     * 隐藏录音View（集中管理隐藏逻辑）
     */
    fun hideVoiceRecord() {
        // Also forces voice mode, so after a recording is sent or cancelled the panel stays in
        // voice mode.
        switchToVoiceMode()
        tvVoiceInput.isPressed = false
        voiceRecordView.hideRecordView()
        contentView.visible()
    }

    /**
     * 切换输入模式
     */
    fun switchInputMode() {
        // switchToTextMode and switchToVoiceMode call this only when the mode differs, so they are
        // idempotent.
        isTextMode = !isTextMode
        updateModeUI()
    }

    /**
     * 更新模式切换UI
     */
    fun updateModeUI() {
        // Both branches collapse expanded mode before hiding containers, so typed text is copied
        // into tvMessageInput first.
        if (isTextMode) {
            // 文本模式 - 显示麦克风图标和语音切换按钮
            ivModeSwitch.setImageResource(R.drawable.ic_voice)
            flTextInputContainer.visible()
            flVoiceInputContainer.gone()
            if (isKeyboardExpanded) {
                switchToCompactMode()
            }
            flExpandedInputContainer.gone()
            // 确保文本模式有默认提示文字
            if (tvMessageInput.hint.isNullOrEmpty()) {
                // Set only when no hint exists, so a hint from the layout is kept.
                tvMessageInput.hint = "请输入消息"
                etExpandedInput.hint = "请输入消息"
            }
        } else {
            // 语音模式 - 显示键盘图标和按住说话按钮
            ivModeSwitch.setImageResource(R.drawable.ic_assist_keyboard)
            if (isKeyboardExpanded) {
                switchToCompactMode()
            }
            // hideKeyboard also clears focus from etExpandedInput.
            hideKeyboard()
            flTextInputContainer.gone()
            flVoiceInputContainer.visible()
            flExpandedInputContainer.gone()
            // 确保语音模式有默认提示文字
            if (tvVoiceInput.text.isNullOrEmpty()) {
                // tvVoiceInput's text serves as the button label and is filled only when empty.
                tvVoiceInput.text = "按住说话"
            }
        }
    }

    /**
     * 切换附加面板的显示状态
     */
    fun toggleAttachmentSelector() {
        if (isAttachmentSelectorVisible) {
            hideAttachmentSelector()
        } else {
            showAttachmentSelector()
        }
    }

    /**
     * 显示附加面板
     */
    fun showAttachmentSelector() {
        // The guard stops fade-ins from stacking; opening the panel from voice mode switches to
        // text mode first.
        if (isAttachmentSelectorVisible) return

        if (!isTextMode()) {
            switchToTextMode()
        }

        isAttachmentSelectorVisible = true

        flAttachmentContainer.visible()

        // 添加淡入动画
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // Over 300 ms the value v gives alpha v and translationY (1 - v) * 100 px; at v = 0.25 the
        // panel is a quarter opaque and 75 px below rest, reaching 0 px at the end.
        animator.duration = 300

        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            attachmentSelectorView.alpha = alpha
            attachmentSelectorView.translationY = (1 - alpha) * 100
        }

        animator.start()
    }

    /**
     * 隐藏附加面板
     */
    fun hideAttachmentSelector() {
        // The container is hidden and the flag cleared only in onAnimationEnd, so the options stay
        // on screen while they fade.
        if (!isAttachmentSelectorVisible) return

        // 添加淡出动画
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 300

        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            attachmentSelectorView.alpha = alpha
            attachmentSelectorView.translationY = (1 - alpha) * 100
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                flAttachmentContainer.gone()
                isAttachmentSelectorVisible = false
            }
        })

        animator.start()
    }

    /**
     * 切换到二次展开模式
     */
    fun switchToExpandedMode() {
        // The flag is set before setText so the TextWatcher treats the copy as an expanded edit.
        if (isKeyboardExpanded) return

        isKeyboardExpanded = true

        // 同步当前输入框的内容
        etExpandedInput.setText(tvMessageInput.text)

        // 显示二次展开的输入框
        flExpandedInputContainer.visible()
        flTextInputContainer.gone()

        etExpandedInput.requestFocus()
        // Places the cursor after the copied text.
        etExpandedInput.setSelection(etExpandedInput.text.length) // 将光标移到文本末尾

        // 显示键盘
        post {
            // Runs from a post callback so the request happens after the current visibility and
            // focus changes are processed.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etExpandedInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 切换到紧凑模式
     */
    fun switchToCompactMode() {
        // The flag is cleared before clearFocus, so the focus listener sees false and does not
        // call back in.
        if (!isKeyboardExpanded) return

        isKeyboardExpanded = false

        // 同步二次展开输入框的内容
        tvMessageInput.text = etExpandedInput.text.toString()

        // 显示原始输入框
        flExpandedInputContainer.gone()
        flTextInputContainer.visible()

        // 清除translation效果
        translationY = 0f

        etExpandedInput.clearFocus()
    }

    /**
     * 获取输入的文本内容
     */
    fun getInputText(): String {
        // Reads whichever field is active and trims it, so "  hi " gives "hi", and whitespace-only
        // input counts as empty for sending and for the send button.
        return if (isKeyboardExpanded) {
            etExpandedInput.text.toString().trim()
        } else {
            tvMessageInput.text.toString().trim()
        }
    }

    /**
     * 清空输入内容
     */
    fun clearInput() {
        // Clearing etExpandedInput also fires the TextWatcher; the explicit refresh covers the
        // compact case as well.
        tvMessageInput.text = ""
        etExpandedInput.setText("")
        updateSendButtonVisibility()
    }

    fun clearAllContent() {
        // Also drops the image and makes any in-flight upload's result be ignored, through
        // removeSelectedImage.
        clearInput()
        removeSelectedImage()
    }

    /**
     * 切换到文本模式
     */
    fun switchToTextMode() {
        if (!isTextMode()) {
            switchInputMode()
        }
    }

    /**
     * 切换到语音模式
     */
    fun switchToVoiceMode() {
        if (isTextMode()) {
            switchInputMode()
        }
    }

    /**
     * 是否处于文本模式
     */
    fun isTextMode(): Boolean {
        return isTextMode
    }

    /**
     * 如果附加面板可见则隐藏
     */
    fun hideAttachmentSelectorIfVisible() {
        if (isAttachmentSelectorVisible) {
            hideAttachmentSelector()
        }
    }

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        etExpandedInput.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etExpandedInput, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        etExpandedInput.clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etExpandedInput.windowToken, 0)
    }

    /**
     * 清除输入框焦点
     */
    fun clearInputFocus() {
        etExpandedInput.clearFocus()
    }

    /**
     * 处理发送消息的通用逻辑
     */
    fun handleSendAction() {
        // While an upload is pending or has failed, nothing is sent and the typed text and image
        // are kept.
        val text = getInputText()
        val hasImage = hasSelectedImage()

        // 检查图片上传状态
        if (imageUploadStatus == ImageUploadStatus.UPLOADING) {
            ToastUtils.showToast("图片上传中，请稍候...")
            return
        }

        if (imageUploadStatus == ImageUploadStatus.FAILED) {
            ToastUtils.showToast("图片上传失败，请重新选择图片")
            return
        }

        // Text and image send both; an image alone gets a default prompt; text alone sends plain
        // text; nothing returns early without clearing. Example: uploaded image and "hi" gives
        // createTextWithImageMessage("hi", path, key, w, h).
        val message = when {
            // 同时有文字和图片的情况 - 都发送
            hasImage && text.isNotEmpty() -> {
                ChatMessage.createTextWithImageMessage(
                    text,
                    selectedImagePath,
                    uploadedImageOssKey,
                    selectedImageWidth,
                    selectedImageHeight
                )
            }

            // 只有图片的情况 - 自动添加默认文字
            hasImage -> {
                val defaultText = "帮我分析一下这张图片"
                ChatMessage.createTextWithImageMessage(
                    defaultText,
                    selectedImagePath,
                    uploadedImageOssKey,
                    selectedImageWidth,
                    selectedImageHeight
                )
            }

            // 只有文字的情况 - 发送纯文本
            text.isNotEmpty() -> {
                ChatMessage.createTextMessage(text)
            }

            // 都没有内容，不发送
            else -> return
        }

        // The message already holds its values, so the cleanup below does not change what the
        // listener received.
        onSendListener?.invoke(message)

        // 发送完成后执行清理
        clearAllContent()
        // hideKeyboard's clearFocus usually collapses expanded mode through the focus listener;
        // the check below covers the case where the EditText had no focus.
        hideKeyboard()
        if (isKeyboardExpanded) {
            switchToCompactMode()
        }
    }

    /**
     * 更新发送按钮的显示状态
     */
    fun updateSendButtonVisibility() {
        // Send shows only with content and an upload that is neither UPLOADING nor FAILED.
        // Example: text "hi" during an upload keeps it hidden. The attachment button stays visible
        // in both branches.
        val hasText = getInputText().isNotEmpty()
        val hasImage = hasSelectedImage()

        // 如果有文本或图片内容，显示发送按钮，否则隐藏发送按钮
        // 但上传中或失败状态时不显示发送按钮
        if ((hasText || hasImage) &&
            imageUploadStatus != ImageUploadStatus.UPLOADING &&
            imageUploadStatus != ImageUploadStatus.FAILED
        ) {
            ivSend.visible()
            ivAttachment.visible()
        } else {
            ivSend.gone()
            ivAttachment.visible()
        }
    }

    // ====================== 图片选择相关方法 ======================

    /**
     * 打开相机拍照
     */
    fun openCamera() {
        // Allows one photo and no video; only the first result is used, and a cancel leaves all
        // state unchanged.
        PhotoSelector.openCamera(
            context = context,
            maxCount = 1,
            isSupportVideo = false,
            listener = object : PhotoSelector.OnSelectResultListener {
                override fun onResult(result: List<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        val localMedia = result.first()
                        handleImageSelection(localMedia)
                    }
                }

                override fun onCancel() {
                    // 用户取消，不需要处理
                }
            }
        )
    }

    /**
     * 打开相册选择
     */
    fun openGallery() {
        PhotoSelector.openGallery(
            context = context,
            maxCount = 1,
            isSupportVideo = false,
            listener = object : PhotoSelector.OnSelectResultListener {
                override fun onResult(result: List<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        val localMedia = result.first()
                        handleImageSelection(localMedia)
                    }
                }

                override fun onCancel() {
                    // 用户取消，不需要处理
                }
            }
        )
    }

    /**
     * 处理图片选择结果
     */
    fun handleImageSelection(localMedia: LocalMedia) {
        // 获取真实路径
        val realPaths = PhotoSelector.getRealAbsolutePath(context, listOf(localMedia))
        // If no real path resolves, the selection is ignored without feedback.
        val realPath = realPaths.firstOrNull()

        if (realPath != null) {
            // 保存图片信息
            selectedImagePath = realPath
            // Dimensions from LocalMedia are kept for the outgoing message.
            selectedImageWidth = localMedia.width
            selectedImageHeight = localMedia.height

            // 显示图片预览
            showSelectedImage(realPath)

            // 开始上传
            startImageUpload(realPath, localMedia.width, localMedia.height)

            // 切换到文字输入模式
            tvMessageInput.post {
                // performClick runs tvMessageInput's click listener, which expands the input only
                // in text mode; a new image bumps uploadGeneration, so any earlier image's upload
                // is ignored.
                tvMessageInput.performClick()
            }
        }
    }

    /**
     * 设置图片预览相关监听器
     */
    fun setupImagePreviewListeners() {
        // 删除图片按钮
        ivDeleteImage.setOnClickListener {
            // Deleting also invalidates an in-flight upload.
            removeSelectedImage()
        }
        // 图片预览按钮
        ivSelectedImage.setOnClickListener {
            // Opens the preview at index 0 of a one-item list, and only if a path is set.
            selectedImagePath?.let { path ->
                PhotoPreviewUtil.previewPicture(
                    context,
                    0,
                    listOf(path)
                )
            }
        }
    }

    /**
     * 显示选择的图片
     */
    fun showSelectedImage(imagePath: String): Boolean {
        // Returns post's result, whether the runnable was queued, not whether the image loaded;
        // the UI work runs later on the UI thread.
        return post {
            // 显示图片预览容器
            flImagePreviewContainer.visible()

            // 加载图片到预览ImageView
            ivSelectedImage.load(imagePath)

            // 更新发送按钮可见性
            updateSendButtonVisibility()
        }
    }

    /**
     * 移除选择的图片
     */
    fun removeSelectedImage() {
        // Clearing the path and key here does not cancel an upload already in flight. Bumping the
        // generation makes any late result of that upload be ignored.
        uploadGeneration++
        selectedImagePath = null
        uploadedImageOssKey = null
        // Resetting to NONE lets text be sent on its own again, even after a failed upload.
        imageUploadStatus = ImageUploadStatus.NONE
        flImagePreviewContainer.gone()
        updateSendButtonVisibility()
    }

    /**
     * 是否有选中的图片
     */
    fun hasSelectedImage(): Boolean {
        // Attachment means a non-null path; upload status is tracked separately.
        return selectedImagePath != null
    }

    // ====================== 语音录音相关方法 ======================

    /**
     * 设置录音监听器
     */
    fun setupVoiceRecordListeners() {
        // Always restores the panel first. Successful non-null text goes straight to
        // onSendListener, bypassing handleSendAction, so upload state does not block it and typed
        // text and images stay.
        voiceRecordView.onRecordSendListener = { asrResult ->
            // 语音识别结果
            hideVoiceRecord()
            if (asrResult.isSuccess) {
                asrResult.text?.let { text ->
                    onSendListener?.invoke(ChatMessage.createTextMessage(text))
                }
            } else {
                ToastUtils.showToast("暂时没能听清您说的内容，请再讲一次或打字输入")
            }
        }
        // Cancelling only restores the panel; nothing is sent.
        voiceRecordView.onRecordCancelListener = {
            hideVoiceRecord()
        }
    }

    // ====================== 图片上传相关方法 ======================

    /**
     * 开始上传图片
     */
    fun startImageUpload(imagePath: String, width: Int, height: Int) {
        // The ticket is taken before launching, so a later selection or removal outdates it.
        val generation = ++uploadGeneration
        imageUploadStatus = ImageUploadStatus.UPLOADING
        updateUploadStatusUI()
        updateSendButtonVisibility()

        // 使用FileUploader进行图片上传
        getOwnerLifecycleScope()?.launch {
            try {
                // A null result is turned into an exception so the catch block below treats it as
                // a failure.
                val result = FileUploader.upload(imagePath)

                if (result == null) {
                    throw Exception("图片上传失败")
                }

                // Results from a replaced or removed image are dropped.
                if (generation != uploadGeneration) return@launch
                // 处理上传结果
                handleUploadResult(result)
            } catch (e: Exception) {
                // The same ticket check guards failures; FAILED hides the send button and shows
                // the failed icon.
                if (generation != uploadGeneration) return@launch
                // 上传失败
                imageUploadStatus = ImageUploadStatus.FAILED
                updateUploadStatusUI()
                updateSendButtonVisibility()
                ToastUtils.showToast("图片上传失败")
            }
        }
    }

    /**
     * 处理上传结果
     */
    fun handleUploadResult(result: OssResult): Boolean {
        // Reads the current ticket and rechecks it inside post, so an image removed or replaced
        // before the runnable runs discards this result.
        val generation = uploadGeneration
        return (post {
            if (generation != uploadGeneration) return@post
            // Success requires a non-blank objectKey; otherwise the status becomes FAILED and the
            // toast shows result.message or a fallback.
            if (!result.objectKey.isNullOrBlank()) {
                uploadedImageOssKey = result.objectKey
                imageUploadStatus = ImageUploadStatus.SUCCESS
                ToastUtils.showToast("图片上传成功")
            } else {
                imageUploadStatus = ImageUploadStatus.FAILED
                ToastUtils.showToast("图片上传失败：${result.message ?: "未知错误"}")
            }

            updateUploadStatusUI()
            updateSendButtonVisibility()
        })

    }

    /**
     * 更新上传状态UI
     */
    fun updateUploadStatusUI() {
        // UPLOADING shows the spinner, FAILED shows the failed icon, and SUCCESS or NONE hides the
        // whole overlay.
        when (imageUploadStatus) {
            ImageUploadStatus.UPLOADING -> {
                flUploadStatusOverlay.visible()
                pbUploadProgress.visible()
                ivUploadFailed.gone()
            }

            ImageUploadStatus.FAILED -> {
                flUploadStatusOverlay.visible()
                pbUploadProgress.gone()
                ivUploadFailed.visible()
            }

            ImageUploadStatus.SUCCESS, ImageUploadStatus.NONE -> {
                flUploadStatusOverlay.gone()
                pbUploadProgress.gone()
                ivUploadFailed.gone()
            }
        }
    }

    /**
     * 获取所有者的生命周期作用域
     */
    private fun getOwnerLifecycleScope(): LifecycleCoroutineScope? {
        // Only a context that is itself a ComponentActivity gives a scope; a wrapper around one
        // yields null.
        return (context as? ComponentActivity)?.lifecycleScope

    }

    // ====================== 外部控制语音录音的方法 ======================

    /**
     * 开始语音录音（外部控制）
     */
    fun startVoiceRecord() {
        // Behaves like pressing the voice button: forces voice mode and tries to start recording.
        showVoiceRecordView()
    }

    /**
     * 停止当前正在进行的录音（外部控制）
     * 发送ACTION_UP事件给录音View来停止录音
     */
    fun stopExternalVoiceRecording() {
        // Does nothing unless recording; otherwise a synthetic ACTION_UP at (0,0) ends the
        // recording as a finger release would.
        if (voiceRecordView.isRecording) {
            // 构建一个ACTION_UP事件
            val upEvent = MotionEvent.obtain(
                System.currentTimeMillis(), System.currentTimeMillis(),
                MotionEvent.ACTION_UP, 0f, 0f, 0
            )

            // 将事件发送给录音View进行处理
            voiceRecordView.dispatchTouchEvent(upEvent)

            // The event came from MotionEvent.obtain's pool and is returned after dispatch.
            upEvent.recycle()

            // 重置语音按钮状态
            tvVoiceInput.isPressed = false
        }
    }

    /**
     * 检查是否正在录音
     */
    fun isVoiceRecording(): Boolean {
        return voiceRecordView.isRecording
    }

    /**
     * 将外部TouchEvent分发给录音View处理
     * 用于处理从其他按钮传递过来的手势事件
     */
    fun dispatchTouchEventToRecordView(moveEvent: MotionEvent): Boolean {
        // Returns true whether or not the event was forwarded, so callers always see it as
        // consumed.
        if (voiceRecordView.isRecording) {
            // 将事件传递给录音View进行处理
            voiceRecordView.dispatchTouchEvent(moveEvent)
        }
        return true
    }

    /**
     * 设置为快速入口模式
     */
    fun setQuickMode() {
        // Swaps three backgrounds: the record view's content, this panel's first child and the
        // input row.
        voiceRecordView.contentView
            .setBackgroundResource(R.drawable.bg_voice_record_main)
        getChildAt(0).setBackgroundResource(R.drawable.bg_chat_send_panel_quick)
        contentView.setBackgroundResource(R.drawable.bg_chat_edit_quick)
    }

    /**
     * 让面板消费触摸事件，避免点击穿透到下层视图
     */
    fun setupTouchInterception() {
        // 为主面板设置一个空的 onClick 监听器来消费事件
        setOnClickListener {}

        // 设置背景透明，但可点击
        if (background == null) {
            // A transparent colour is set only if no background exists; with isClickable and the
            // empty onClick, taps stop at the panel instead of reaching views behind it.
            setBackgroundColor(0x00000000)
        }

        // 确保面板可以接收触摸事件但不会穿透
        isClickable = true
        isFocusable = true
    }

    /**
     * 确保初始状态正确
     * 这个方法确保用户第一次使用时看到的是正确的默认状态
     */
    fun ensureInitialState() {
        // 确保初始状态是文本模式（这是默认的正确状态）
        if (!isTextMode) {
            // Forces text mode whatever state came before.
            isTextMode = true
        }
        // 确保提示文字正确设置
        setDefaultHints()
        // 确保 UI 状态正确
        updateModeUI()
    }

    /**
     * 设置默认的提示文字
     */
    fun setDefaultHints() {
        // Fills hints only for the current mode and only where empty.
        if (isTextMode) {
            // 文本模式提示
            if (tvMessageInput.hint.isNullOrEmpty()) {
                tvMessageInput.hint = "请输入消息"
            }
            if (etExpandedInput.hint.isNullOrEmpty()) {
                etExpandedInput.hint = "请输入消息"
            }
        } else {
            // 语音模式提示
            if (tvVoiceInput.text.isNullOrEmpty()) {
                tvVoiceInput.text = "按住说话"
            }
        }
    }


    fun showStopLoading() {
        flStop.visible()
        if (strokeRotateAnimator == null) {
            // One full turn per 800 ms, repeated forever, with a linear interpolator so the spin
            // speed is constant.
            strokeRotateAnimator = ObjectAnimator.ofFloat(ivStroke, "rotation", 0f, 360f).apply {
                duration = 800
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
        }
        // Started only when not already running, so repeated calls do not restart the spin.
        if (strokeRotateAnimator?.isRunning == false) {
            strokeRotateAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator when the view leaves the window; showStopLoading builds a
        // new one later.
        strokeRotateAnimator?.cancel()
        strokeRotateAnimator = null
    }

    fun hideStopLoading() {
        strokeRotateAnimator?.cancel()
        // Cancel leaves ivStroke at its current angle, so the rotation is reset to 0 for the next
        // show.
        ivStroke.rotation = 0f
        flStop.gone()
    }

}
