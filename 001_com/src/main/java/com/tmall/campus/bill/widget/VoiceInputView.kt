/*
 * Runs a press-and-hold voice input overlay: show() animates in a dimmed backdrop and a card, and
 * touches forwarded to handleTouchEvent start recording on press. Sliding up past a threshold arms
 * cancellation, and release either cancels or asks CampusASR for a recognition result. A separate
 * VoiceRecorder runs alongside and its volume callbacks only switch the wave animation between
 * playing and reset. isRecording makes stop and cancel act once per press. hide() stops the
 * recorder and wave at once, then animates out before going GONE and calling onDismiss.
 */
package com.tmall.campus.bill.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.animation.doOnEnd

import com.bumptech.glide.Glide
import com.tmall.campus.asr.CampusASR
import com.tmall.campus.asr.nui.ASRResultCallback
import com.tmall.campus.asr.nui.CampusASRResult
import com.tmall.campus.asr.record.VoiceRecorder
import com.tmall.campus.R
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.widget.FixedPAGView

/**
 * 语音输入视图
 */
class VoiceInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * onDismiss fires after the hide animation ends; onRecordResult receives the recognition
     * result on the UI thread, right after hide has started.
     */
    var onDismiss: (() -> Unit)? = null
    var onRecordResult: ((CampusASRResult) -> Unit)? = null

    private val tvTitle: TextView
    private val tvStatus: TextView
    private val viewDim: View
    private val layoutCard: View
    private val pagWave: FixedPAGView

    /**
     * isRecording guards stopRecording and cancelRecording; isCancelled follows the finger
     * position during a press; touchStartY is the raw Y of the press.
     */
    private var isRecording = false
    private var isCancelled = false
    private var touchStartY = 0f

    private val campusASR = CampusASR()
    private val voiceRecorder = VoiceRecorder()

    /**
     * hasAudioInput tracks whether the wave is playing; lastVolumeCheckTime is the last time
     * volume exceeded volumeThreshold, and silenceTimeout is the quiet period in milliseconds
     * before the wave is reset.
     */
    private var hasAudioInput = false
    private val volumeThreshold = 500.0
    private val silenceTimeout = 500L
    private var lastVolumeCheckTime = 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_input, this, true)

        tvTitle = findViewById(R.id.tv_voice_title)
        tvStatus = findViewById(R.id.tv_voice_status)
        viewDim = findViewById(R.id.view_dim)
        layoutCard = findViewById(R.id.layout_voice_card)
        // Clips the card's children to its outline, so content follows the background shape.
        layoutCard.clipToOutline = true
        findViewById<ImageView>(R.id.iv_voice_mic).apply {
            Glide.with(this).load(com.tmall.campus.ui.R.drawable.ic_ai_capsule_logo).into(this)
        }

        pagWave = findViewById<FixedPAGView>(R.id.pag_wave).apply {
            setPath("assets://pag/bill_voice_wave.pag")
            setRepeatCount(-1)
        }

        // Tapping the backdrop hides the overlay, which stops the volume recorder and wave through
        // releaseASR.
        viewDim.setOnClickListener { hide() }

        voiceRecorder.setRecordingListener(object : VoiceRecorder.RecordingListener {
            override fun onRecordingStart(filePath: String) {
                // Each new recording resets the speech flag and timestamp, so the silence check
                // starts fresh.
                hasAudioInput = false
                lastVolumeCheckTime = System.currentTimeMillis()
                showSilentWave()
            }

            override fun onRecordingStop(filePath: String?, success: Boolean, isAutoStop: Boolean) {
            }

            override fun onRecordingError(error: String) {
            }

            override fun onVolumeChanged(volume: Double) {
                // View changes made from this callback go through post, so they run on the UI
                // thread.
                checkAudioInputByVolume(volume)
            }

            override fun onPermissionDenied() {
            }
        })
    }

    /**
     * Showing does not start recording; that happens on ACTION_DOWN in handleTouchEvent.
     */
    fun show() {
        visibility = View.VISIBLE
        showSilentWave()
        playShowAnimation()
    }

    fun hide() {
        // Releasing first stops recording and the wave immediately instead of after the 150 ms
        // hide animation.
        releaseASR()
        playHideAnimation {
            visibility = View.GONE
            onDismiss?.invoke()
        }
    }

    fun startRecording() {
        isRecording = true
        isCancelled = false
        tvTitle.text = context.getString(R.string.bill_voice_listening)
        tvStatus.text = context.getString(R.string.bill_voice_release_hint)
        tvStatus.setTextColor(0xFF3D70FF.toInt())

        // Both recorders start together: CampusASR produces the text and VoiceRecorder supplies
        // the volume levels.
        campusASR.startRecord()
        voiceRecorder.startRecording()
    }

    fun stopRecording() {
        // Returns early if recording has already ended, so a second release event does nothing.
        if (!isRecording) return
        isRecording = false

        if (isCancelled) {
            campusASR.cancelRecord()
            hide()
        } else {
            tvTitle.text = context.getString(R.string.bill_voice_recognizing)
            tvStatus.text = ""

            // post runs hide and then the result delivery on the view's UI thread, in that order.
            campusASR.stopRecordNTransfer(object : ASRResultCallback {
                override fun onResult(result: CampusASRResult) {

                    post {
                        hide()
                        onRecordResult?.invoke(result)
                    }
                }
            })
        }
    }

    /**
     * The early return stops a repeat cancel; the recognizer is cancelled, so no result is
     * delivered.
     */
    fun cancelRecording() {
        if (!isRecording) return
        isRecording = false
        isCancelled = true
        campusASR.cancelRecord()
        hide()
    }

    /**
     * Returns true for down, move, up and cancel so the caller keeps receiving the gesture; any
     * other action returns false.
     */
    fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.rawY
                startRecording()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // rawY shrinks as the finger moves up, so a press at 1200 moved to 1000 gives 200,
                // which is over 150 and arms cancellation. Moving back under the threshold disarms
                // it. Texts change only when the state flips.
                val deltaY = touchStartY - event.rawY
                if (deltaY > 150f) {
                    if (!isCancelled) {
                        isCancelled = true
                        tvTitle.text = context.getString(R.string.bill_voice_cancel_hint)
                        tvStatus.text = context.getString(R.string.bill_voice_cancel_hint)
                        tvStatus.setTextColor(0xFFFF2842.toInt())
                    }
                } else {
                    if (isCancelled) {
                        isCancelled = false
                        tvTitle.text = context.getString(R.string.bill_voice_listening)
                        tvStatus.text = context.getString(R.string.bill_voice_release_hint)
                        tvStatus.setTextColor(0xFF3D70FF.toInt())
                    }
                }
                return true
            }
            // The cancel state at release decides between discarding and recognizing.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isCancelled) {
                    cancelRecording()
                } else {
                    stopRecording()
                }
                return true
            }
        }
        return false
    }

    /**
     * Only the volume recorder and the wave are stopped here; clearing isRecording makes later
     * stop and cancel calls no-ops.
     */
    private fun releaseASR() {
        isRecording = false
        pagWave.stopAndReset()
        voiceRecorder.stopRecording()
    }

    /**
     * 显示默认静音波浪
     */
    private fun showSilentWave() {
        // Posting lets recorder callbacks reset the wave safely on the UI thread.
        post {
            pagWave.stopAndReset()
        }
    }

    /**
     * 根据音量检测是否有语音输入，切换波浪动画
     */
    private fun checkAudioInputByVolume(volume: Double) {
        // A loud sample refreshes the timestamp. A quiet sample resets the wave only when more
        // than 500 ms have passed since the last loud one: loud at 1000 and quiet at 1300 keeps
        // playing, while quiet at 1600 resets. The check runs only when a volume update arrives.
        val currentTime = System.currentTimeMillis()
        if (volume > volumeThreshold) {
            lastVolumeCheckTime = currentTime
            if (!hasAudioInput) {
                hasAudioInput = true
                post {
                    // The isPlaying check avoids restarting an animation that is already running.
                    if (!pagWave.isPlaying()) {
                        pagWave.play()
                    }
                }
            }
        } else {
            if (hasAudioInput && (currentTime - lastVolumeCheckTime > silenceTimeout)) {
                hasAudioInput = false
                showSilentWave()
            }
        }
    }

    /**
     * 控件显示动画
     */
    private fun playShowAnimation() {
        // Start values are applied before the animators run, so the card does not flash at full
        // size on the first frame.
        layoutCard.scaleX = 0.8f
        layoutCard.scaleY = 0.8f
        layoutCard.alpha = 0f
        viewDim.alpha = 0f

        val cardScaleX = ObjectAnimator.ofFloat(layoutCard, "scaleX", 0.8f, 1f)
        val cardScaleY = ObjectAnimator.ofFloat(layoutCard, "scaleY", 0.8f, 1f)
        val cardAlpha = ObjectAnimator.ofFloat(layoutCard, "alpha", 0f, 1f)
        val cardSet = AnimatorSet().apply {
            playTogether(cardScaleX, cardScaleY, cardAlpha)
            duration = 200
        }

        val dimAlpha = ObjectAnimator.ofFloat(viewDim, "alpha", 0f, 1f).apply {
            duration = 200
        }

        // Card and backdrop animate together over 200 ms.
        AnimatorSet().apply {
            playTogether(cardSet, dimAlpha)
            start()
        }
    }

    /**
     * 控件隐藏动画
     */
    private fun playHideAnimation(onEnd: () -> Unit) {
        val cardScaleX = ObjectAnimator.ofFloat(layoutCard, "scaleX", 1f, 0.8f)
        val cardScaleY = ObjectAnimator.ofFloat(layoutCard, "scaleY", 1f, 0.8f)
        val cardAlpha = ObjectAnimator.ofFloat(layoutCard, "alpha", 1f, 0f)
        val cardSet = AnimatorSet().apply {
            playTogether(cardScaleX, cardScaleY, cardAlpha)
            duration = 150
        }

        val dimAlpha = ObjectAnimator.ofFloat(viewDim, "alpha", 1f, 0f).apply {
            duration = 150
        }

        AnimatorSet().apply {
            playTogether(cardSet, dimAlpha)
            // onEnd runs once both the card and backdrop animations have finished.
            doOnEnd {
                onEnd()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching stops the recorder, and this is the only place CampusASR is released.
        releaseASR()
        campusASR.release()
    }
}
