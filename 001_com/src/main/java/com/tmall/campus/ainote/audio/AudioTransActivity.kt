/*
 * Drives the live recording screen, which shows the transcript and status of a session held in
 * AudioTransRepository while recording runs either on the phone through AudioTransService or on a
 * clip device through ClipAudioTransManager. initData takes the group, template and source from
 * the repository when a session is already active, and from intent extras otherwise. initView
 * binds views, wires listeners, checks courses, starts observing and then starts recording. The
 * collectors only read the repository's segments and state flows, and write back only to consume
 * one-shot flags and to record the chosen group. Every control routes to the phone or device
 * backend based on source.
 */
package com.tmall.campus.ainote.audio

import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import com.didi.drouter.annotation.Router
import com.tmall.campus.ainote.AINoteViewModel
import com.tmall.campus.ainote.GroupFilterDialog
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.detail.NoteDetailActivity
import com.tmall.campus.ainote.device.BgAudioGuide
import com.tmall.campus.ainote.device.BluetoothStateMonitor
import com.tmall.campus.ainote.device.BoundDeviceStore
import com.tmall.campus.ainote.device.ClipDeviceUtils
import com.tmall.campus.ainote.device.LowBatteryAlerter
import com.tmall.campus.ainote.device.observeBluetoothEnabled
import com.tmall.campus.ainote.device.observeClipBattery
import com.tmall.campus.ainote.device.observeClipConnectState
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.libpag.PAGView
import tmall.campus.and.cliprecorder.UteClipManager

/**
 * Screen reached through the "/ainote/recording" route; layout and tracking page name come from
 * the overrides below.
 */
@Router(path = "/ainote/recording", interceptor = [AudioRecordPermissionInterceptor::class])
class AudioTransActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_audio_trans

    override fun getTrackPageName(): String = "page_note_recording"

    /**
     * Bound in initView; touching any of these before initView runs throws an
     * uninitialized-property error.
     */
    lateinit var ivBack: ImageView
    lateinit var llCourseSelect: LinearLayoutCompat
    lateinit var tvGroupName: TextView
    lateinit var ivCourseArrow: ImageView
    lateinit var tvStatus: TextView
    lateinit var rvAudioTrans: RecyclerView
    lateinit var tvRecordDuration: TextView
    lateinit var flPlay: FrameLayout
    lateinit var ivPlay: ImageView
    lateinit var flStop: FrameLayout
    lateinit var vStop: View
    lateinit var ivLoading: ImageView
    lateinit var pagWave: PAGView
    lateinit var llBackBottom: LinearLayout

    var groupName: String? = null
    var templateName: String? = null
    var deviceName: String? = null
    var deviceAddress: String? = null
    /**
     * Picks the backend for every control action; fixed in initData.
     */
    var source: RecordSource = RecordSource.PHONE
    val audioTransAdapter by lazy { AudioTransAdapter() }
    /**
     * Cleared while the user is reading older lines, so new segments do not yank the list to the
     * end.
     */
    var autoScrollEnabled = true
    /**
     * Pixels the user has scrolled up from the bottom of the transcript; never negative.
     */
    var totalScrolledDistance = 0
    private val viewModel: AINoteViewModel by lazy {
        ViewModelProvider(this)[AINoteViewModel::class.java]
    }

    /**
     * An active session takes priority over extras, so reopening this page shows the running
     * session rather than the launching intent's values.
     */
    override fun initData() {
        groupName = if (AudioTransRepository.isSessionActive()) {
            AudioTransRepository.state.value.groupName
        } else intent.getStringExtra("group_name")
        templateName = if (AudioTransRepository.isSessionActive()) {
            AudioTransRepository.state.value.templateName
        } else intent.getStringExtra("template_name")
        // Only used when no session is active; otherwise the repository's source wins.
        val fromExtra = intent.getStringExtra("source") == "device"
        source = if (AudioTransRepository.isSessionActive()) {
            AudioTransRepository.state.value.source
        } else if (fromExtra) RecordSource.DEVICE else RecordSource.PHONE
        // Always read from the intent, even for an active session; only the device start path uses
        // it.
        deviceAddress = intent.getStringExtra("device_address")
        // Only device recordings get a name, which renderRecordingState puts in front of the
        // status text.
        deviceName = if (source == RecordSource.DEVICE) BoundDeviceStore.get()?.deviceName else null
        Logger.d(TAG, "initData: groupName: $groupName, source: $source")
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        ivBack = findViewById(R.id.iv_back)
        llCourseSelect = findViewById(R.id.ll_group_select)
        tvGroupName = findViewById(R.id.tv_course_name)
        ivCourseArrow = findViewById(R.id.iv_course_arrow)
        tvStatus = findViewById(R.id.tv_status)
        rvAudioTrans = findViewById(R.id.rv_audio_trans)
        tvRecordDuration = findViewById(R.id.tv_record_duration)
        flPlay = findViewById(R.id.fl_play)
        ivPlay = findViewById(R.id.iv_play)
        flStop = findViewById(R.id.fl_stop)
        vStop = findViewById(R.id.v_stop)
        ivLoading = findViewById(R.id.iv_loading)
        pagWave = findViewById(R.id.pag_wave)
        llBackBottom = findViewById(R.id.ll_back_bottom)

        // A null group shows the "others" course label; checkCourseBound may later overwrite this.
        tvGroupName.text = groupName ?: Resource.getString(R.string.course_others)
        // Stays hidden unless checkCourseBound finds a selectable course.
        ivCourseArrow.gone()

        rvAudioTrans.layoutManager = LinearLayoutManager(this)
        rvAudioTrans.adapter = audioTransAdapter
        // Upward scrolls (dy < 0) add to the distance and downward ones subtract. For example,
        // scrolling up 300 then 250 gives 550, which shows the back-to-bottom bar and pauses
        // auto-scroll. Scrolling down 100 leaves 450, which hides the bar and resumes auto-scroll.
        rvAudioTrans.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0) {
                    totalScrolledDistance += -dy
                } else if (dy > 0) {
                    totalScrolledDistance -= dy
                    if (totalScrolledDistance < 0) totalScrolledDistance = 0
                }

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                val lastVisibleItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition() ?: -1
                val totalItemCount = audioTransAdapter.itemCount
                // Reaching the last fully visible item resets the distance. With an empty list, -1
                // >= -1 also resets it.
                if (lastVisibleItemPosition >= totalItemCount - 1) {
                    totalScrolledDistance = 0
                }

                val shouldShowBackButton = totalItemCount > 0
                if (totalScrolledDistance >= 500 && shouldShowBackButton) {
                    autoScrollEnabled = false
                    llBackBottom.visible()
                } else {
                    autoScrollEnabled = true
                    llBackBottom.gone()
                }
            }
        })
        pagWave.path = "assets://pag/ai_audio_trans_wave.pag"
        pagWave.repeatCount = -1
        // Listeners and observers are set up before startAudioTrans, so the first state changes
        // are rendered.
        registerListeners()
        checkCourseBound()
        observeAudioTransSession()
        startAudioTrans()
    }

    private fun registerListeners() {
        ivBack.setOnThrottleClickListener { finish() }
        // Ignored unless recording; toggles pause or resume on whichever backend matches source.
        flPlay.setOnThrottleClickListener {
            val device = source == RecordSource.DEVICE
            with(AudioTransRepository.state.value) {
                if (!isRecording) return@setOnThrottleClickListener
                if (isPaused) {
                    if (device) ClipAudioTransManager.resume()
                    else AudioTransService.resume(this@AudioTransActivity)
                } else {
                    if (device) ClipAudioTransManager.pause()
                    else AudioTransService.pause(this@AudioTransActivity)
                }
            }
        }
        flStop.setOnThrottleClickListener {
            Logger.viewClick(
                "page_note_recording",
                BlockEnum.NOTE_FINISH_RECORD_BUTTON.block
            )
            // Stopping is handed to the backend; navigation happens later, when the state reports
            // completedNoteId.
            if (source == RecordSource.DEVICE) ClipAudioTransManager.stop()
            else AudioTransService.stop(this, groupName)
        }
        // Jumps to the newest segment and restores auto-scroll, matching the state the scroll
        // listener would reach at the bottom.
        llBackBottom.setOnThrottleClickListener {
            rvAudioTrans.stopScroll()
            val lastPos = audioTransAdapter.itemCount - 1
            if (lastPos >= 0) {
                rvAudioTrans.scrollToPosition(lastPos)
            }
            totalScrolledDistance = 0
            autoScrollEnabled = true
            llBackBottom.gone()
        }
    }

    /**
     * Does nothing when a session already runs, so rotation or reopening never starts a second
     * recording. It also needs a non-empty meeting_url and a positive note_id; otherwise no
     * recording starts.
     */
    fun startAudioTrans() {
        if (AudioTransRepository.isSessionActive()) {
            Logger.d(TAG, "session already active, skip start")
            return
        }
        val meetingUrl = intent.getStringExtra("meeting_url") ?: return
        val noteId = intent.getLongExtra("note_id", -1L)
        if (meetingUrl.isEmpty() || noteId <= 0) return
        // Flags the note list for refresh because a recording is about to be created for noteId.
        NoteDetailActivity.needRefreshList = true
        if (source == RecordSource.DEVICE) {
            val deviceInitiated = intent.getBooleanExtra("device_initiated", false)
            // A session started from the clip itself is joined with its session_id; otherwise the
            // app starts one on deviceAddress.
            if (deviceInitiated) {
                ClipAudioTransManager.startFromDevice(
                    intent.getStringExtra("session_id"),
                    meetingUrl,
                    noteId,
                    groupName,
                    templateName
                )
            } else {
                ClipAudioTransManager.start(deviceAddress, meetingUrl, noteId, groupName, templateName)
            }
            BgAudioGuide.showIfNeeded(this)
        } else {
            // Phone recording runs in the service; the group and template are passed along with
            // the meeting URL and note id.
            AudioTransService.start(this, groupName, meetingUrl, noteId, templateName)
        }
    }

    fun observeAudioTransSession() {
        lifecycleScope.launch {
            // Child coroutines are cancelled when the screen drops below STARTED and relaunched on
            // return; the immediate renderRecordDuration updates the timer without waiting for the
            // first tick.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                renderRecordDuration()
                launch {
                    AudioTransRepository.segments.collect { segments ->
                        audioTransAdapter.submitList(segments)
                        // Only follows the newest line while the user has not scrolled away.
                        if (segments.isNotEmpty() && autoScrollEnabled) {
                            rvAudioTrans.scrollToPosition(segments.size - 1)
                        }
                    }
                }
                launch {
                    // Local to each relaunch, so it restarts as false. If recording ended while
                    // the screen was in the background, the first emission then cannot trigger the
                    // toast.
                    var prevRecording = false
                    AudioTransRepository.state.collect { state ->
                        Logger.d(TAG, "observeAudioTransSession: $state")
                        // 录音结束且没有任何转写时提示
                        if (prevRecording && !state.isRecording &&
                            !state.sessionAborted && AudioTransRepository.segments.value.isEmpty()
                        ) {
                            ToastUtils.showToast(Resource.getString(R.string.audio_trans_no_text_recognized))
                        }
                        prevRecording = state.isRecording

                        // 会话被中止：重置标记并关闭本页
                        if (state.sessionAborted) {
                            // The flag lives in the shared repository, so it is cleared before
                            // finishing; otherwise the next screen collecting state would close at
                            // once.
                            AudioTransRepository.updateState { it.copy(sessionAborted = false) }
                            finish()
                            return@collect
                        }

                        renderRecordingState(state)
                        // Any id of 0 or more is a finished note. Resetting it to -1 first
                        // consumes it, so a later emission or recollection does not navigate
                        // twice.
                        if (state.completedNoteId >= 0L) {
                            val noteId = state.completedNoteId
                            AudioTransRepository.updateState { it.copy(completedNoteId = -1L) }
                            NoteDetailActivity.needRefreshList = true
                            com.tmall.campus.route.Router.navigation(
                                this@AudioTransActivity,
                                "/ainote/detail",
                                bundleOf(
                                    "noteId" to noteId.toString(),
                                    "title" to groupName
                                )
                            )
                            finish()
                        }
                    }
                }
                launch {
                    // Refreshes the live timer once a second; repeatOnLifecycle cancels this loop
                    // when the screen is not STARTED.
                    while (true) {
                        renderRecordDuration()
                        delay(1000)
                    }
                }
            }
        }

        // These observers sit outside repeatOnLifecycle, so they check isFinishing and isDestroyed
        // before re-rendering from the current repository state.
        observeBluetoothEnabled {
            if (!isFinishing && !isDestroyed) {
                renderRecordingState(AudioTransRepository.state.value)
            }
        }
        observeClipConnectState {
            if (!isFinishing && !isDestroyed) {
                renderRecordingState(AudioTransRepository.state.value)
            }
        }
        // Battery reports only matter for device recordings while the clip's connect state flow
        // reads 2. A dialog appears only when LowBatteryAlerter returns a battery value.
        observeClipBattery { info ->
            if (source == RecordSource.DEVICE &&
                UteClipManager.connectStateFlow.value == 2
            ) {
                LowBatteryAlerter.onBattery(info)?.let { battery ->
                    ClipDeviceUtils.showLowBatteryDialog(this, battery)
                }
            }
        }
    }

    /**
     * Status priority is bluetooth off, then reconnecting, paused, recording and stopped. For
     * example, device "Clip" recording with template "Math" renders as "Clip" followed by the
     * recording string and " - Math". When bluetooth is off, nothing is added, and while
     * reconnecting only the device name is added.
     */
    fun renderRecordingState(state: AudioTransState) {
        val btOff = source == RecordSource.DEVICE && state.isRecording &&
            !BluetoothStateMonitor.isEnabled()
        var statusText = when {
            btOff -> Resource.getString(R.string.note_device_status_bluetooth_off)
            state.suspendedByDisconnect -> Resource.getString(R.string.audio_trans_status_reconnecting)
            state.isPaused -> Resource.getString(R.string.audio_trans_status_paused)
            state.isRecording -> Resource.getString(
                if (source == RecordSource.DEVICE) R.string.audio_trans_notification_recording
                else R.string.audio_trans_status_recognizing
            )

            else -> Resource.getString(R.string.audio_trans_status_stopped)
        }
        if (!btOff) {
            deviceName?.takeIf { it.isNotBlank() }?.let { statusText = "$it$statusText" }
            if (!state.suspendedByDisconnect) {
                templateName?.takeIf { it.isNotBlank() }?.let { statusText += " - $it" }
            }
        }
        tvStatus.text = statusText
        // True only for active, unpaused recording; it drives both the pause icon and the waveform
        // animation.
        val isResumed = state.isRecording && !state.isPaused
        ivPlay.setImageResource(
            if (isResumed) R.drawable.ic_audio_trans_pause
            else R.drawable.ic_audio_trans_play
        )
        if (isResumed) pagWave.safePlay() else pagWave.stopAndReset()
        // 断连挂起时降低播放按钮透明度
        ivPlay.alpha = if (state.suspendedByDisconnect) 0.5f else 1.0f
        // Stop stays enabled after recording ends while an end task is still pending.
        flStop.isEnabled = state.isRecording || state.pendingEndTask != null
        if (state.isStopping) {
            vStop.gone()
            ivLoading.visible()
            // Starts the spinner only if none is attached, so repeated renders during stopping do
            // not restart the rotation.
            if (ivLoading.animation == null) {
                val rotateAnim = RotateAnimation(
                    0f,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    duration = 1000
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                }
                ivLoading.startAnimation(rotateAnim)
            }
        } else {
            ivLoading.clearAnimation()
            ivLoading.gone()
            vStop.visible()
        }
        // Paused shows the frozen elapsed time, and a never-started session shows zero. A stopped
        // session with a start time keeps the last shown value, and live recording is left to
        // renderRecordDuration.
        if (state.isPaused) {
            tvRecordDuration.text = formatDuration(state.pausedElapsedMs)
        } else if (!state.isRecording && state.startTimeMs == 0L) {
            tvRecordDuration.text = formatDuration(0L)
        }
    }

    /**
     * Elapsed time is elapsedRealtime minus startTimeMs. For example, start 10_000 and now 75_000
     * gives 65_000 ms to format.
     */
    fun renderRecordDuration() {
        val state = AudioTransRepository.state.value
        if (state.isRecording && !state.isPaused) {
            tvRecordDuration.text = formatDuration(SystemClock.elapsedRealtime() - state.startTimeMs)
        }
    }

    private fun formatDuration(durationMs: Long): String = formatTranscriptDuration(durationMs)

    /**
     * Runs after loadCourseData completes. A course list that is empty or holds only the "others"
     * entry counts as none, which keeps the selector disabled and forces the label to "others".
     */
    fun checkCourseBound() {
        lifecycleScope.launch {
            viewModel.loadCourseData("create")
            val others = Resource.getString(R.string.course_others)
            val hasRealCourse = !viewModel.courseData.isEmpty() &&
                !(viewModel.courseData.size == 1 && viewModel.courseData[0] == others)

            if (hasRealCourse) {
                ivCourseArrow.visible()
                llCourseSelect.setOnThrottleClickListener { showGroupFilterDialog() }
            } else {
                tvGroupName.text = others
            }
        }
    }

    /**
     * Preselects the current label. Confirming updates the label and the field, and also writes
     * the group into the repository state, so a later reopened screen shows the same group.
     */
    fun showGroupFilterDialog() {
        GroupFilterDialog.newInstance("create")
            .setCourses(viewModel.courseData)
            .setInitialSelected(tvGroupName.text?.toString())
            .setOnConfirmListener { course ->
                tvGroupName.text = course
                groupName = course
                AudioTransRepository.updateState { it.copy(groupName = course) }
            }
            .show(supportFragmentManager, null)
    }

    companion object {
        private const val TAG = "AudioTransActivity"
    }
}
