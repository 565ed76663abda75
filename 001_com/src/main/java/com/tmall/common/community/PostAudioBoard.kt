/*
 * A press-and-hold voice recording panel for composing a post. Pressing the record button checks
 * the microphone permission and starts VoiceRecorder. Dragging the finger outside the button
 * switches to a release-to-cancel state, and lifting it either discards the take or stops it and
 * hands the file to RecordListener. The touch handler, the recorder callbacks and show, hide and
 * detach all share the flags isRecording and isInCancelState, the countdown and the tip timer, and
 * resetState is the common exit that clears them and redraws the idle layout. A recording reaches
 * onRecordSuccess only after checkFileDuration accepts its length.
 */
package com.tmall.common.community

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ToastUtils
import org.libpag.PAGView

/**
 * 发贴次的录音板面
 */
class PostAudioBoard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    companion object {
        const val TAG = "PostAudioBoard"
        const val CONFIG_AUDIO_GUIDE = "config_audio_guide_text"
        /**
         * Passed to voiceRecorder.startRecording as the recording limit. When the recorder stops
         * on its own, onRecordingStop arrives with isAutoStop set and the board finishes through
         * stopRecordingAt60s.
         */
        const val MAX_DURATION = 60000L
    }

    /**
     * Callbacks to the owner: onRecordSuccess gets a path only after checkFileDuration accepts it,
     * and onRecordFailed fires when stopping yields no file or the recorder reports an error. A
     * cancelled or too-short take calls neither.
     */
    interface RecordListener {
        fun onRecordSuccess(file: String)
        fun onRecordFailed()
    }

    private var recordListener: RecordListener? = null

    // 是否第一次点开
    private var initial = true

    /**
     * Guide lines read from config in initData. One is picked at random on the first
     * showInitialState, and an empty list keeps the layout's own text.
     */
    private var audioGuideText = mutableListOf<String>()

    /**
     * Both the tip timer and the countdown post here, so their view updates run on the main
     * thread, and onDetachedFromWindow clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Created on first use. The same recorder is reused for every take and gets a new listener
     * each time recording starts.
     */
    private val voiceRecorder by lazy { VoiceRecorder() }

    private lateinit var llDynamicText: LinearLayout
    private lateinit var tvDynamicText: TextView
    private lateinit var tvRecordTime: TextView
    private lateinit var tvGestureTip: TextView
    private lateinit var pagAudioWave: PAGView
    private lateinit var pagRecordTip: PAGView
    private lateinit var recordButton: CardView
    private lateinit var stopView: View
    private lateinit var ivMicrophone: ImageView
    private lateinit var ivStopWave: ImageView

    /**
     * Kept so the pending tip can be removed; it is null when no tip is scheduled.
     */
    private var recordTipRunnable: Runnable? = null
    private var countdownRunnable: Runnable? = null

    private var isRecording = false
    private var isInCancelState = false
    private var recordFile: String? = null
    /**
     * Seconds shown in tvRecordTime. startCountdown sets it back to 60 and each tick subtracts
     * one.
     */
    private var remainingSeconds = 60

    init {
        inflate(context, R.layout.view_post_audio_board, this).let {
            llDynamicText = it.findViewById(R.id.ll_dynamic_text)
            tvDynamicText = it.findViewById(R.id.tv_dynamic_text)
            tvRecordTime = it.findViewById(R.id.tv_record_time)
            tvGestureTip = it.findViewById(R.id.tv_gesture_tip)
            pagAudioWave = it.findViewById(R.id.pag_audio_wave)
            pagRecordTip = it.findViewById(R.id.pag_record_tip)
            recordButton = it.findViewById(R.id.cv_record)
            stopView = it.findViewById(R.id.view_stop)
            ivMicrophone = it.findViewById(R.id.iv_microphone)
            ivStopWave = it.findViewById(R.id.iv_stop_wave)
        }

        // The views are bound above first because initView and registerListener use them.
        initData()
        initView()
        registerListener()
    }

    fun setRecordListener(listener: RecordListener) {
        this.recordListener = listener
    }

    fun show() {
        this.visible()
        showInitialState()
    }

    fun hide() {
        this.gone()
        // Only an active take is cancelled, and its file is dropped. resetState then clears the
        // flags and timers, and showInitialState redraws the idle layout.
        if (isRecording) {
            voiceRecorder.cancelRecording()
            recordFile = null
        }
        resetState()
        showInitialState()
    }

    private fun initData() {
        // 获取文本列表
        try {
            val configText = ConfigUtils.readStringConfig(CONFIG_AUDIO_GUIDE, "")
            audioGuideText.clear()
            // Any failure, such as malformed JSON, is swallowed here, leaving the list empty so
            // the layout's default text stays.
            audioGuideText.addAll(JSON.parseArray(configText, String::class.java))
        } catch (ignore: Exception) {
        }
    }

    private fun initView() {
        // 默认显示的第一个动画
        pagRecordTip.setPath("assets://pag/post_press_to_record.pag")
        // The tip animation loaded above is not played here. showRecordTipAnimation starts it when
        // the 3 s timer fires, and showInitialState and showRecordingState stop it.
        pagRecordTip.setRepeatCount(-1)
        // 波浪动画
        pagAudioWave.setPath("assets://pag/post_audio_wave.pag")
        pagAudioWave.setRepeatCount(-1)
        // 录音按钮的阴影颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Spot and ambient shadow colours can only be set from API 28, so older versions keep
            // the default card shadow.
            val color = Resource.getColor(com.tmall.campus.ui.R.color.translate_black_70)
            recordButton.outlineSpotShadowColor = color
            recordButton.outlineAmbientShadowColor = color
        }
    }

    /// 初始状态
    fun showInitialState() {
        llDynamicText.visible()
        ivMicrophone.visible()

        tvRecordTime.gone()
        tvGestureTip.gone()
        stopView.gone()
        pagAudioWave.gone()
        ivStopWave.gone()

        pagRecordTip.visible()
        pagRecordTip.stop()

        // Only the first call picks guide text and arms the tip timer. initial is cleared right
        // after, so later resets through resetState keep the same text and never re-arm the timer.
        if (initial) {
            // 配置为空时保留布局中的默认文案
            audioGuideText.randomOrNull()?.let { tvDynamicText.text = it }
            startRecordTipTimer()
        }
        initial = false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun registerListener() {
        // DOWN starts the take, and UP or CANCEL ends it, saving or discarding according to
        // isInCancelState. MOVE only flips between the recording and cancel layouts when the
        // finger crosses the button edge. Other actions return false and are left unhandled.
        recordButton.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startRecording()
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    stopRecordingWithin60s()
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    if (isRecording) {
                        val isInside = isTouchInsideView(view, event)
                        // The flag is checked together with isInside so that each layout switch,
                        // and the vibration on entering cancel, happens once per crossing and not
                        // on every move event.
                        if (!isInside && !isInCancelState) {
                            isInCancelState = true
                            showCancelRecordingState()
                        } else if (isInside && isInCancelState) {
                            isInCancelState = false
                            showRecordingState()
                        }
                    }
                    true
                }

                else -> {
                    false
                }
            }
        }
    }

    fun startRecording() {
        // 优先从context中识别
        val activity = (context as? FragmentActivity) ?: (ActivityStack.getTop() as? FragmentActivity)
        if (activity == null) {
            // 无法获取 Activity 时直接检查麦克风权限
            if (!voiceRecorder.checkMicrophonePermission()) {
                // The request callback is empty, so a grant does not start recording here; the
                // user has to press again.
                RTPermissions.requestRecordAudio { }
            } else {
                startRecordingInternal()
            }
            return
        }
        // UNKNOWN asks for the permission, ALLOWED records at once, and DENY shows a dialog that
        // opens the settings page on confirm. Any other state does nothing.
        val permissionState = RTPermissions.getPermissionState(activity, PermissionManager.recordAudioPermissions)
        when (permissionState) {
            PermissionState.UNKNOWN -> {
                RTPermissions.requestRecordAudio { }
            }

            PermissionState.ALLOWED -> {
                startRecordingInternal()
            }

            PermissionState.DENY -> {
                // 权限被拒绝，引导去设置页开启
                val dialog = NormalConfirmDialog.newInstance(
                    Resource.getString(com.tmall.campus.permission.R.string.audio_guide_title),
                    Resource.getString(com.tmall.campus.permission.R.string.permission_record_audio_content)
                )
                dialog.setOnDismissListener { confirm ->
                    if (confirm) {
                        JumpPathUtils.openSettings(activity)
                    }
                }
                dialog.show(activity.supportFragmentManager, null)
            }

            else -> {}
        }
    }

    fun startRecordingInternal() {
        // Ignores a second DOWN while a take is running. Otherwise the countdown would reset and
        // startRecording would be called again on the busy recorder.
        if (isRecording) {
            return
        }

        isRecording = true
        isInCancelState = false

        // Drops the pending tip. Its runnable also checks isRecording, so the tip animation never
        // starts over the recording layout.
        cancelRecordTipTimer()

        VibratorUtil.performVibration()
        voiceRecorder.setRecordingListener(object : VoiceRecorder.RecordingListener {
            override fun onRecordingStart(filePath: String) {
            }

            override fun onRecordingStop(filePath: String?, success: Boolean, isAutoStop: Boolean) {
                // Only an automatic, successful stop is handled here. A stop caused by lifting the
                // finger is finished by stopRecordingWithin60s, and the guard in
                // stopRecordingAt60s ignores this call if the board has already reset.
                if (isAutoStop && success) {
                    stopRecordingAt60s(filePath)
                }
            }

            // The failure is reported before the recorder is cancelled. The board's own state is
            // then reset, so the later lift does nothing.
            override fun onRecordingError(error: String) {
                recordListener?.onRecordFailed()
                voiceRecorder.cancelRecording()
                resetState()
            }

            override fun onPermissionDenied() {
            }
        })
        // The countdown starts first, so the label already reads 60s when showRecordingState makes
        // it visible.
        startCountdown()
        voiceRecorder.startRecording(MAX_DURATION)
        // A start that fails at once has already reset the board through onRecordingError.
        if (isRecording) showRecordingState()
    }

    /**
     * Finishes a take that the recorder ended itself. A path goes through the duration check, a
     * null path is reported as failure, and resetState always follows.
     */
    fun stopRecordingAt60s(filePath: String?) {
        if (!isRecording) {
            return
        }
        recordFile = filePath
        if (recordFile != null) {
            checkFileDuration(recordFile!!)
        } else {
            recordListener?.onRecordFailed()
        }
        resetState()
    }

    fun stopRecordingWithin60s() {
        if (!isRecording) {
            return
        }

        // Whether the finger was outside the button when lifted decides between discarding and
        // saving. stopRecording returns a path or null, and null is reported as failure.
        if (isInCancelState) {
            // 取消录制
            voiceRecorder.cancelRecording()
            recordFile = null
        } else {
            // 停止录制
            recordFile = voiceRecorder.stopRecording()
            if (recordFile != null) {
                checkFileDuration(recordFile!!)
            } else {
                recordListener?.onRecordFailed()
            }
        }

        resetState()
    }

    /**
     * Shared exit for every finished, failed or hidden take. It does not touch the recorder, so
     * callers stop or cancel it first where needed.
     */
    fun resetState() {
        isRecording = false
        isInCancelState = false

        stopCountdown()
        cancelRecordTipTimer()
        showInitialState()
    }

    /**
     * A duration of 2 or less counts as too short: the file is deleted, a toast is shown and no
     * callback fires. For example, 2 is rejected and 3 is passed to onRecordSuccess.
     */
    fun checkFileDuration(filePath: String) {
        val duration: Int = MediaPlayer.getAudioDuration(filePath)
        Log.d(TAG, "checkFileDuration: duration: $duration")
        if (duration <= 2) {
            ToastUtils.showToast(Resource.getString(R.string.recording_too_short))
            FileUtils.deleteFile(filePath)
            recordFile = null
        } else {
            recordListener?.onRecordSuccess(filePath)
        }
    }

    /// 显示滑动取消状态
    fun showCancelRecordingState() {
        // Vibrates on entering the cancel state. The moving wave is stopped and hidden in favour
        // of the static ivStopWave, and the hint switches to the release-to-cancel colour and
        // text.
        VibratorUtil.performVibration()

        llDynamicText.gone()
        ivMicrophone.gone()
        tvRecordTime.gone()

        pagAudioWave.stop()
        pagAudioWave.gone()

        tvGestureTip.visible()
        stopView.visible()
        tvRecordTime.visible()
        ivStopWave.visible()

        tvGestureTip.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
        tvGestureTip.text = Resource.getString(com.tmall.campus.ui.R.string.release_to_cancel)
    }

    /// 显示不滑动取消的按住状态
    fun showRecordingState() {
        // The reverse of showCancelRecordingState, and also the first frame of every take. The tip
        // animation is stopped and hidden so that only the wave plays.
        llDynamicText.gone()
        ivMicrophone.gone()
        ivStopWave.gone()
        pagRecordTip.stop()
        pagRecordTip.gone()

        tvRecordTime.visible()
        tvGestureTip.visible()
        stopView.visible()

        pagAudioWave.visible()
        pagAudioWave.safePlay()

        tvGestureTip.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_999999))
        tvGestureTip.text = Resource.getString(com.tmall.campus.ui.R.string.release_to_save)
    }

    /**
     * Compares the pointer's raw screen position with the view's on-screen bounds, with the edges
     * counted as inside. For a button at (100, 200) sized 300 by 150, the point (400, 350) is
     * inside and (401, 350) is outside.
     */
    private fun isTouchInsideView(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        val w = view.width
        val h = view.height

        val rawX = event.rawX
        val rawY = event.rawY

        return rawX >= x && rawX <= x + w && rawY >= y && rawY <= y + h
    }

    // 启动录音提示倒计时
    fun startRecordTipTimer() {
        cancelRecordTipTimer()

        recordTipRunnable = Runnable {
            if (!isRecording) {
                showRecordTipAnimation()
            }
        }

        handler.postDelayed(recordTipRunnable!!, 3000)
    }

    // 取消录音提示倒计时
    fun cancelRecordTipTimer() {
        recordTipRunnable?.let {
            handler.removeCallbacks(it)
            recordTipRunnable = null
        }
    }

    // 显示录音提示动画
    fun showRecordTipAnimation() {
        pagRecordTip.safePlay()
    }

    fun startCountdown() {
        remainingSeconds = 60
        updateCountdownDisplay()

        // Each tick schedules itself one second later. After 60 ticks the label reads 0s, the idle
        // layout is drawn and the runnable is dropped. isRecording is not changed here.
        countdownRunnable = object : Runnable {
            override fun run() {
                remainingSeconds--
                updateCountdownDisplay()
                if (remainingSeconds <= 0) {
                    // 倒计时结束，复位状态
                    showInitialState()
                    stopCountdown()
                } else {
                    handler.postDelayed(this, 1000)
                }
            }
        }

        handler.postDelayed(countdownRunnable!!, 1000)
    }

    /**
     * Removes only the pending tick; remainingSeconds keeps its value until the next
     * startCountdown.
     */
    private fun stopCountdown() {
        countdownRunnable?.let {
            handler.removeCallbacks(it)
            countdownRunnable = null
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateCountdownDisplay() {
        tvRecordTime.text = "${remainingSeconds}s"
    }

    /**
     * Cancels an active take without notifying RecordListener, then removes every pending callback
     * on the handler, including the tip timer and the countdown.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isRecording) {
            voiceRecorder.cancelRecording()
            isRecording = false
            isInCancelState = false
        }
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE count as not showing.
     */
    fun isShowing(): Boolean {
        return this.visibility == View.VISIBLE
    }
}
