/*
 * A press-and-hold voice input panel: startRecord shows it and, once record-audio permission is
 * allowed, starts CampusASR recognition and a VoiceRecorder side by side. While isRecording is
 * true, dispatchTouchEvent sends every event to handleTouchEvent, which tracks vertical drag to
 * switch cancel mode on or off. Release either cancels both engines or stops the recorder and asks
 * ASR for a result, which reaches onRecordSendListener on the UI thread after the panel hides.
 * Volume callbacks from the recorder drive the wave animation, and an automatic stop from the
 * recorder sends its file for recognition instead. Detaching cancels any recording and releases
 * ASR.
 */
package com.tmall.campus.assistant.base.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tmall.campus.assistant.R
import com.tmall.campus.asr.CampusASR
import com.tmall.campus.asr.nui.ASRResultCallback
import com.tmall.campus.asr.nui.CampusASRResult
import com.tmall.campus.asr.record.VoiceRecorder
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.FixedPAGView
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.permission.R as PermissionR
import com.tmall.campus.ui.R as UiR

/**
 * 语音录制视图
 */
class VoiceRecordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in initView during construction, so it can be read as soon as the view exists.
     */
    lateinit var contentView: View
    private lateinit var tvRecordHint: TextView
    private lateinit var pagWave: FixedPAGView

    /**
     * True while the finger is more than cancelThreshold above where the gesture started; read on
     * release to choose cancel or send.
     */
    private var isCancelMode = false
    var onRecordSendListener: ((CampusASRResult) -> Unit)? = null
    var onRecordCancelListener: (() -> Unit)? = null

    /**
     * Compared with raw MotionEvent y differences, so the unit is pixels.
     */
    private val cancelThreshold = 100f // 上滑取消的阈值

    /**
     * Zero doubles as "not set": a MOVE that arrives while startY is still 0 takes its own y as
     * the origin.
     */
    private var startY = 0f
    private var currentY = 0f

    // 录音相关变量
    var isRecording = false
        private set
    /**
     * These two debounce the wave animation: hasAudioInput turns on at the first loud sample and
     * turns off only after silenceTimeout ms with no loud sample since lastVolumeCheckTime.
     */
    private var hasAudioInput = false
    private var lastVolumeCheckTime = 0L

    // 音量阈值定义
    private val volumeThreshold = 500.0 // 只判断明显的音量输入
    /**
     * Milliseconds, compared with differences of System.currentTimeMillis.
     */
    private val silenceTimeout = 500 // 音量静默超时时间

    private var campusASR: CampusASR
    private var voiceRecorder: VoiceRecorder

    /**
     * initView runs first because setupWaveAnimation inside it needs pagWave; the recorder
     * listener is attached only after voiceRecorder is assigned.
     */
    init {
        initView()
        setupTouchListener()
        // 初始化 ASR
        campusASR = CampusASR()
        voiceRecorder = VoiceRecorder()
        // 设置录音监听器
        setupVolumeListener()
    }

    private fun initView() {
        // Attaching to this FrameLayout lets the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_chat_send_panel_voice, this, true)

        contentView = findViewById(R.id.ll_content)
        tvRecordHint = findViewById(R.id.tv_record_hint)
        pagWave = findViewById(R.id.pag_wave)

        // 默认隐藏
        visibility = View.GONE

        setupWaveAnimation()
    }

    private fun setupWaveAnimation() {
        pagWave.setPath("assets://pag/voice_record.pag")
        pagWave.setRepeatCount(-1)
    }

    private fun setupVolumeListener() {
        voiceRecorder.setRecordingListener(object : VoiceRecorder.RecordingListener {
            // Each new recording resets the volume state, so the wave stays still until fresh loud
            // input arrives.
            override fun onRecordingStart(filePath: String) {
                hasAudioInput = false
                lastVolumeCheckTime = System.currentTimeMillis()
                showSilentState()
            }

            override fun onRecordingError(error: String) {
            }

            override fun onPermissionDenied() {
            }

            override fun onVolumeChanged(volume: Double) {
                checkAudioInputByVolume(volume)
            }

            // Only automatic stops are handled here; a manual stop goes through onVoiceRecordStop,
            // which already requests the ASR result.
            override fun onRecordingStop(filePath: String?, success: Boolean, isAutoStop: Boolean) {
                if (isAutoStop && filePath != null) {
                    onVoiceRecordAutoStop(filePath)
                }
            }
        })
    }

    private fun setupTouchListener() {
        setOnTouchListener { _, event ->
            handleTouchEvent(event)
        }
    }

    /**
     * DOWN, MOVE, UP and CANCEL are consumed; any other action returns false.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
                currentY = event.y
                isCancelMode = false
                updateHintText()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (startY == 0f) {
                    startY = event.y
                }
                currentY = event.y

                // Example: start at y=600, finger at 450 gives 150 > 100, so cancel mode; back at
                // 520 gives 80, so send mode. The hint is redrawn only when the mode changes.
                val deltaY = startY - currentY // 向上滑动时 deltaY 为正
                if (deltaY > cancelThreshold) {
                    if (!isCancelMode) {
                        isCancelMode = true
                        updateHintText()
                    }
                } else {
                    if (isCancelMode) {
                        isCancelMode = false
                        updateHintText()
                    }
                }
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                handleTouchUp()
                return true
            }
        }
        return false
    }

    /**
     * While recording, children never see touch events; otherwise normal dispatch applies and the
     * touch listener set in setupTouchListener handles them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && isRecording) {
            return handleTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun handleTouchUp() {
        if (isCancelMode) {
            onVoiceRecordCancel()
        } else {
            onVoiceRecordStop()
        }
        isCancelMode = false
    }

    private fun updateHintText() {
        if (isCancelMode) {
            tvRecordHint.text = "松开取消"
            tvRecordHint.setTextColor(Color.parseColor("#ffFF2842"))
        } else {
            tvRecordHint.text = "松开发送，上滑取消"
            tvRecordHint.setTextColor(Color.parseColor("#ff999999"))
        }
    }

    /**
     * Returns true if already recording or permission is allowed, false if the context is not an
     * Activity or permission must still be asked or granted in settings. State is set and the
     * panel shown before the permission check, so a false return still leaves isRecording true
     * until hideRecordView runs.
     */
    fun startRecord(): Boolean {
        if (isRecording) return true

        isRecording = true
        visibility = View.VISIBLE
        hasAudioInput = false
        updateHintText()
        // 初始显示静默状态
        showSilentState()

        // 获取 Activity 实例
        val activity = context as? Activity ?: return false
        
        // 检查权限状态
        val permState = RTPermissions.getPermissionState(activity, PermissionManager.recordAudioPermissions)
        
        when (permState) {
            PermissionState.ALLOWED -> {
                // 已授权，直接开始录音
                startRecording()
                return true
            }
            PermissionState.DENY -> {
                // 已拒绝过权限，显示引导对话框
                showPermissionGuideDialog()
            }
            PermissionState.UNKNOWN -> {
                // 未授权，请求权限
                requestRecordAudioPermission()
            }
        }
        return false
    }

    private fun requestRecordAudioPermission() {
        // On a grant recording starts; on refusal nothing happens here.
        RTPermissions.requestRecordAudio { granted ->
            if (granted) {
                startRecording()
            }
        }
    }

    private fun showPermissionGuideDialog() {
        // supportFragmentManager needs an AppCompatActivity; with any other context no dialog is
        // shown.
        val activity = context as? AppCompatActivity ?: return
        
        val confirmDialog = NormalConfirmDialog.newInstance(
            Resource.getString(PermissionR.string.permission_record_audio_title),
            Resource.getString(PermissionR.string.permission_record_audio_content),
            Resource.getString(UiR.string.dialog_confirm),
            Resource.getString(UiR.string.dialog_cancel)
        )
        confirmDialog.setOnDismissListener { confirm ->
            if (confirm) {
                // 打开应用设置页面
                JumpPathUtils.openSettings(activity)
            }
        }

        // 使用 activity.supportFragmentManager
        confirmDialog.show(activity.supportFragmentManager, null)
    }

    /**
     * A no-op when not recording, so the send, cancel and detach paths may all call it.
     */
    fun hideRecordView() {
        if (!isRecording) return

        isRecording = false
        visibility = View.GONE
        pagWave.stop()
    }

    /**
     * Both capture paths run at once: the ASR session supplies the result on a manual stop, and
     * the recorder's file is used on an automatic stop.
     */
    private fun startRecording() {
        // 开始语音识别
        campusASR.startRecord()

        // 开始录音
        voiceRecorder.startRecording()
    }

    /**
     * Resetting progress before stopping leaves the wave on its first frame; any exception is
     * printed and swallowed.
     */
    private fun showSilentState() {
        try {
            pagWave.progress = 0.0
            pagWave.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example with threshold 500 and timeout 500: volume 800 at t=1000 starts the wave; volume 100
     * at t=1300 is only 300 ms later, so it keeps playing; at t=1600 the gap is 600 ms, so it
     * stops.
     */
    fun checkAudioInputByVolume(volume: Double) {
        val currentTime = System.currentTimeMillis()

        if (volume > volumeThreshold) {
            lastVolumeCheckTime = currentTime
            if (!hasAudioInput) {
                hasAudioInput = true
                // 检测到明显音量输入，开始播放动画
                if (!pagWave.isPlaying) {
                    pagWave.play()
                }
            }
        } else {
            if (hasAudioInput && currentTime - lastVolumeCheckTime > silenceTimeout) {
                hasAudioInput = false
                // 长时间静默才停止动画
                showSilentState()
            }
        }
    }

    private fun onVoiceRecordStop() {
        // The recorder is stopped first, then ASR is stopped and asked for its result.
        if (!isRecording) return

        // 显示"正在发送中"提示
        showSendingState()

        // 先停止录音
        voiceRecorder.stopRecording()

        // 停止语音识别并获取结果
        campusASR.stopRecordNTransfer(object : ASRResultCallback {
            override fun onResult(result: CampusASRResult) {
                // post runs the hide and the listener call on the UI thread, whatever thread ASR
                // calls back on.
                post {
                    hideRecordView()
                    onRecordSendListener?.invoke(result)
                }
            }
        })
    }

    // 状态显示方法
    private fun showSendingState() = post {
        tvRecordHint.text = "正在发送中，请稍候..."
        tvRecordHint.setTextColor(Color.parseColor("#ff999999"))
        // 停止波形动画
        showSilentState()
    }

    // 处理自动结束录音
    fun onVoiceRecordAutoStop(filePath: String) {
        // 显示发送中状态
        showSendingState()

        // 发送文件进行识别
        campusASR.startFileTransfer(filePath, object : ASRResultCallback {
            override fun onResult(result: CampusASRResult) {
                post {
                    hideRecordView()
                    onRecordSendListener?.invoke(result)
                }
            }
        })
    }

    /**
     * The panel is hidden and the listener told before the ASR session and the recorder are
     * cancelled.
     */
    private fun onVoiceRecordCancel() {
        hideRecordView()
        onRecordCancelListener?.invoke()

        // 取消语音识别
        campusASR.cancelRecord()
        // 取消录音
        voiceRecorder.cancelRecording()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // ASR resources are released when the view leaves the window; an ongoing recording is
        // cancelled here.
        if (isRecording) {
            hideRecordView()
            campusASR.cancelRecord()
            voiceRecorder.cancelRecording()
        }
        // Runs on every detach, whether or not a recording was in progress.
        campusASR.release()
    }
}
