/*
 * Shows one AI note in detail: it reads the note id and status from the intent, loads the note
 * through NoteDetailViewModel, and renders the title, course, template tag, audio panel and the
 * three-tab pager, or a single smart-note fragment for official notes. Responses arrive through
 * LiveData observers into renderNoteDetail, which also binds a NotePlaybackSession to the shared
 * NotePlaybackController and keeps polling while the note is not DONE or FAILED. The player UI is
 * driven only by the controller's state flow, mapped to this note, and the panel's expanded and
 * collapsed forms switch through prebuilt ConstraintSets under a 500 ms lock with one pending
 * request. The more-menu, permission, delete, favorite, rename, background and share flows each
 * run as lifecycleScope coroutines and report back through toasts, dialogs and LiveEventBus
 * events.
 */
package com.tmall.campus.ainote.detail

import android.content.res.Resources
import android.graphics.Color
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.audio.formatTranscriptDuration
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.Author
import com.tmall.campus.ainote.bean.NoteDeleteEvent
import com.tmall.campus.ainote.bean.NotePermissionChangeEvent
import com.tmall.campus.ainote.bean.NoteStatusChangeEvent
import com.tmall.campus.and.share.ShareBasePanelView
import com.tmall.campus.and.share.ShareTextPanelCallback
import com.tmall.campus.and.share.ShareUtils
import com.tmall.campus.and.share.cipher.ShareCipherInfo
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.logger.Logger
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.route.share.ShareType
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.common.community.CommunityFeedRefreshEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map

import tmall.campus.and.cliprecorder.ClipLogger

/**
 * 笔记详情页
 */
@Router(path = "/ainote/detail")
class NoteDetailActivity : BaseActivity() {
    /**
     * View references, all bound in initView; touching any of them before initView runs throws for
     * an uninitialized lateinit property.
     */
    private lateinit var ivBack: ImageView
    lateinit var tvTitle: TextView
    private lateinit var ivEdit: ImageView
    private lateinit var ivMore: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var clNavBar: ConstraintLayout
    private lateinit var llCourseInfo: LinearLayout
    lateinit var tvCourseName: TextView
    private lateinit var ivTimeLabel: ImageView
    private lateinit var clAudioPlayer: ConstraintLayout
    private lateinit var tvCreateTime: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var tvCurrentTime: TextView
    private lateinit var tvTotalTime: TextView
    private lateinit var tvSpeed: TextView
    private lateinit var ivRewind: ImageView
    private lateinit var flPlay: FrameLayout
    private lateinit var ivPlay: ImageView
    private lateinit var ivForward: ImageView
    private lateinit var ivPlayLoading: ImageView
    private lateinit var tabLayout: TabLayout
    private lateinit var llTabRow: LinearLayout
    private lateinit var llNoteTemplate: LinearLayout
    private lateinit var tvNoteTemplate: TextView
    lateinit var viewPager: ViewPager2
    private lateinit var flSingleFragment: FrameLayout
    /**
     * Obtained through ViewModelProvider with this activity as owner, so the same instance
     * outlives configuration changes; lazy means it is created on first use in initView.
     */
    val viewModel: NoteDetailViewModel by lazy {
        ViewModelProvider(this).get(NoteDetailViewModel::class.java)
    }
    /**
     * A non-null mediator marks the tabs as already built, which makes setupTabs a no-op on later
     * renders; it is detached and cleared in onDestroy.
     */
    private var mediator: TabLayoutMediator? = null

    /**
     * Stays -1 when the intent extra is absent or not a number; fetchNoteDetail does nothing for a
     * negative id.
     */
    internal var noteId: Long = -1L
        private set

    /**
     * Set only by renderDuration and used for seek-bar maths, the delete event and the share
     * pass-through payload; while it is 0 no progress is mapped onto the seek bar.
     */
    private var audioDurationMs = 0L               // 音频总时长（毫秒）
    /**
     * Duration from the note response, used when the controller is not playing this note or
     * reports no duration of its own.
     */
    private var serverAudioDurationMs = 0L          // 服务器返回时长（用于全局播放状态）
    /**
     * Kept so onResume can bind the same session again after another page took the controller.
     */
    private var boundSession: NotePlaybackSession? = null
    /**
     * True while the finger is on the seek bar, so incoming playback progress does not move the
     * thumb under the user.
     */
    private var isUserSeeking = false
    /**
     * Once a transcript line has been tapped, the playback position is published even while paused
     * at 0, so the transcript keeps its highlight.
     */
    var hasUserAnchoredTranscript = false
    /**
     * At most one polling loop runs; it is cancelled on DONE, FAILED, a failed response and in
     * onDestroy.
     */
    private var pollingJob: Job? = null
    /**
     * Starts from the status passed by the caller, so a status that differs on the first response
     * already counts as a change and is broadcast to the list.
     */
    private var lastNoteStatus: String? = null

    /**
     * Hidden together with the other content views when the error page is shown.
     */
    private lateinit var groupEditTitle: Group
    private lateinit var llTopContainer: LinearLayout

    /**
     * The form last applied to the panel, which may be ahead of what is on screen while a
     * transition runs; every collapse request is compared against it.
     */
    private var isPlayerCollapsed = false
    /**
     * Cleared on the first successful render so tabs, official mode and the initial-status flag
     * are set up only once per activity.
     */
    private var isFirstRender = true

    // ConstraintSet 预构建
    private val expandedPlayerConstraints = ConstraintSet()
    /**
     * Filled in initView: the expanded set is cloned from the inflated panel and the collapsed set
     * from a separate layout; applyPlayerCollapsed swaps between them.
     */
    private val collapsedPlayerConstraints = ConstraintSet()

    // Tab 数据（固定 3 个 Tab）
    private val tabTitles by lazy {
        // The order must match the pager's positions: index 1 is the transcript tab that setupTabs
        // opens by default.
        listOf(
            Resource.getString(R.string.tab_smart_note),
            Resource.getString(R.string.tab_transcript),
            Resource.getString(R.string.tab_chapter)
        )
    }

    // 播放加载动画的延迟显示任务
    private var playLoadingJob: Job? = null

    // 播放图标的左偏移
    private val playIconOffset by lazy { (2 * Resources.getSystem().displayMetrics.density).toInt() }

    // 播放按钮尺寸（展开 / 收起）
    private val playIconWidthExpanded by lazy { Resources.getSystem().displayMetrics.density.times(46f).toInt() }
    private val playIconHeightExpanded by lazy { Resources.getSystem().displayMetrics.density.times(46f).toInt() }
    /**
     * Collapsed size is 42dp against 46dp expanded; at density 3.0 that gives 126 px versus 138
     * px, using the system density rather than the activity's.
     */
    private val playIconWidthCollapsed by lazy { Resources.getSystem().displayMetrics.density.times(42f).toInt() }
    private val playIconHeightCollapsed by lazy { Resources.getSystem().displayMetrics.density.times(42f).toInt() }

    // 分享相关
    private var shareCipherInfo: ShareCipherInfo? = null
    /**
     * Only one loading dialog is kept; showShareLoading dismisses the previous one before showing
     * a new one.
     */
    private var shareLoadingDialog: BaseLoadingDialogFragment? = null

    // 收藏状态
    var collected: Boolean? = null
    /**
     * Id from the loaded note, used as the target when the favorite is removed.
     */
    var collectedNoteId: Long? = null

    /**
     * Fields cached from the last render and read later by favorite, share, permission and poster
     * flows; all are null until the first successful response.
     */
    private var color: String? = null
    private var createType: Int? = null
    private var isAuthor: Boolean? = null
    private var noteSummary: String? = null
    private var sourceNickname: String? = null
    private var sourceAvatar: String? = null
    private var sourceHavanaId: String? = null
    private var visibility: Int? = null
    private var author: Author? = null
    /**
     * True when the note's noteAttr is "OFFICIAL"; it decides between single-fragment mode and
     * tabs, and which background the single fragment gets.
     */
    private var isOfficial = false


    /**
     * Built lazily on the first collapse change so the target views are already bound; bounds and
     * fades run together over 280 ms.
     */
    private val playerCollapseTransition by lazy {
        TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            duration = 280
            interpolator = FastOutSlowInInterpolator()

            // Views whose size or position differ between the two ConstraintSets are animated as
            // bound changes.
            addTransition(ChangeBounds().apply {
                addTarget(llTopContainer)
                addTarget(clAudioPlayer)
                addTarget(tvCurrentTime)
                addTarget(tvTotalTime)
                addTarget(seekBar)
                addTarget(flPlay)
                addTarget(ivPlay)
                addTarget(ivPlayLoading)
                addTarget(llTabRow)
                addTarget(viewPager)
            })

            // Speed, rewind and forward are faded, as their visibility differs between the two
            // forms.
            addTransition(Fade().apply {
                addTarget(tvSpeed)
                addTarget(ivRewind)
                addTarget(ivForward)
            })

            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {}

                // A cancelled transition releases the lock at once and replays any waiting
                // request; applyPlayerCollapsed ignores it when it matches the current form.
                override fun onTransitionCancel(transition: Transition) {
                    lastPlayerFormChangeUptime = 0L
                    pendingPlayerCollapsed?.let { desiredCollapsed ->
                        pendingPlayerCollapsed = null
                        applyPlayerCollapsed(desiredCollapsed)
                    }
                }

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}

                // Releases the lock and applies the request that arrived during the animation,
                // only if it differs from the form now applied; for example expand requested
                // mid-collapse is applied here.
                override fun onTransitionEnd(transition: Transition) {
                    lastPlayerFormChangeUptime = 0L
                    val desired = pendingPlayerCollapsed
                    pendingPlayerCollapsed = null
                    if (desired != null && desired != isPlayerCollapsed) {
                        applyPlayerCollapsed(desired)
                    }
                }
            })
        }
    }

    // ==================== 生命周期 ====================

    override fun initData() {
        // The note id arrives as a string extra; a missing or non-numeric value becomes -1.
        noteId = intent.getStringExtra("noteId")?.toLongOrNull() ?: -1L
        lastNoteStatus = intent.getStringExtra("status")
    }

    override fun initView() {
        // Status bar is made translucent with dark icons before views are bound, as the page draws
        // behind it.
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        clNavBar = findViewById(R.id.cl_nav_bar)
        llCourseInfo = findViewById(R.id.ll_course_info)
        clAudioPlayer = findViewById(R.id.cl_audio_player)
        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        ivEdit = findViewById(R.id.iv_edit)
        ivMore = findViewById(R.id.iv_more)
        ivShare = findViewById(R.id.iv_share)
        tvCourseName = findViewById(R.id.tv_course_name)
        ivTimeLabel = findViewById(R.id.iv_time_label)
        tvCreateTime = findViewById(R.id.tv_create_time)
        seekBar = findViewById(R.id.seek_bar)
        tvCurrentTime = findViewById(R.id.tv_current_time)
        tvTotalTime = findViewById(R.id.tv_total_time)
        tvSpeed = findViewById(R.id.tv_speed)
        ivRewind = findViewById(R.id.iv_rewind)
        flPlay = findViewById(R.id.fl_play)
        ivPlay = findViewById(R.id.iv_play)
        ivForward = findViewById(R.id.iv_forward)
        ivPlayLoading = findViewById(R.id.iv_play_loading)
        tabLayout = findViewById(R.id.tab_layout)
        llTabRow = findViewById(R.id.ll_tab_row)
        llNoteTemplate = findViewById(R.id.ll_note_template)
        tvNoteTemplate = findViewById(R.id.tv_note_template)
        viewPager = findViewById(R.id.viewPager)
        flSingleFragment = findViewById(R.id.fl_single_fragment)
        groupEditTitle = findViewById(R.id.group_edit_name)
        llTopContainer = findViewById(R.id.ll_top_container)

        // Cloning must happen before any applyTo call, because the expanded set is captured from
        // the panel as inflated and would otherwise record a collapsed state.
        expandedPlayerConstraints.clone(clAudioPlayer)
        collapsedPlayerConstraints.clone(this, R.layout.layout_note_audio_player_collapsed)

        // The order matters: listeners and playback observers are registered, the saved theme is
        // applied and pushed to the ViewModel, then note observers are attached before the first
        // fetch so its response is received.
        setupTitle()
        // 默认播放按钮的默认样式
        setPlayIcon(false)
        // 音频面板默认隐藏，拿到 outputMp3Path 后再显示
        clAudioPlayer.gone()
        registerListeners()
        observePlayback()
        applyNoteTheme(NoteBackgroundManager.getNoteTheme())
        viewModel.noteBgTheme.value = NoteBackgroundManager.getNoteTheme()

        observeNoteDetail()
        observeAudioPanelCollapsed()
        fetchNoteDetail()
    }

    private var lastPlayerFormChangeUptime: Long = 0L

    /**
     * Returns true for 500 ms after the last animated form change; with the change at uptime
     * 10000, a request at 10300 is locked and one at 10600 is not.
     */
    private fun isPlayerFormLocked(): Boolean {
        return SystemClock.uptimeMillis() - lastPlayerFormChangeUptime < 500L
    }

    /**
     * Holds the latest form requested while locked; null means nothing is waiting.
     */
    var pendingPlayerCollapsed: Boolean? = null

    /**
     * Applies the expanded or collapsed form to the panel. While locked the request is stored as
     * pending, or a stale pending entry is cleared when the request matches the current form.
     * Otherwise it animates only if the panel is visible, swaps the ConstraintSet and resizes the
     * play icon.
     */
    fun applyPlayerCollapsed(forceCollapsed: Boolean) {
        if (isPlayerFormLocked()) {
            pendingPlayerCollapsed = if (forceCollapsed != isPlayerCollapsed) {
                forceCollapsed
            } else {
                null
            }
            return
        }

        val shouldCollapse = forceCollapsed
        // Nothing changes when the panel is already in the requested form, which also stops
        // repeated LiveData values from restarting the lock.
        if (isPlayerCollapsed == shouldCollapse) return
        isPlayerCollapsed = shouldCollapse

        // Only a visible panel starts the lock and the transition; a hidden panel is switched
        // instantly and later requests are not delayed.
        if (clAudioPlayer.visibility == View.VISIBLE) {
            lastPlayerFormChangeUptime = SystemClock.uptimeMillis()
            // The whole content view is the scene root so tab row and pager bounds animate along
            // with the panel.
            val sceneRoot = findViewById<ViewGroup>(android.R.id.content)
            TransitionManager.beginDelayedTransition(sceneRoot, playerCollapseTransition)
        }

        if (shouldCollapse) {
            collapsedPlayerConstraints.applyTo(clAudioPlayer)
        } else {
            expandedPlayerConstraints.applyTo(clAudioPlayer)
        }

        // ConstraintSet does not cover the icon inside the play frame, so its size is set by hand
        // for each form.
        val params = ivPlay.layoutParams
        params.width = if (shouldCollapse) playIconWidthCollapsed else playIconWidthExpanded
        params.height = if (shouldCollapse) playIconHeightCollapsed else playIconHeightExpanded
        ivPlay.layoutParams = params
    }

    private fun setupTitle() {
        // The intent title is shown at once so the bar is not empty while the detail request runs.
        tvTitle.text = intent.getStringExtra("title") ?: ""
    }

    private fun setupTabs() {
        // Guard against being called again; a second mediator attached to the same pager and tabs
        // is never created.
        if (mediator != null) return
        val adapter = NoteDetailPagerAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = adapter
        // Tab captions come from tabTitles by position; an out-of-range position gets a null
        // caption.
        mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles.getOrNull(position)
        }
        mediator?.attach()
        // 默认展示逐字稿
        viewPager.setCurrentItem(1, false)
        // Styles the tabs just created with the saved theme, since modifyTabStyle before this
        // point acted on an empty tab strip.
        modifyTabStyle(NoteBackgroundManager.getNoteTheme())
    }

    /** 官方笔记：隐藏音频面板和 Tab，单独展示智能笔记 */
    private fun setupOfficialMode() {
        // Official notes show no audio, top container, tabs or pager; only the single fragment
        // host is visible.
        clAudioPlayer.gone()
        llTopContainer.gone()
        tabLayout.gone()
        viewPager.gone()
        flSingleFragment.visible()
        // commitAllowingStateLoss lets this run from a LiveData callback even if state was already
        // saved, accepting that the fragment may be dropped on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_single_fragment, SmartNoteFragment())
            .commitAllowingStateLoss()
    }

    private fun registerListeners() {
        // Each click handler is throttled so repeated taps within the throttle window fire once.
        ivBack.setOnThrottleClickListener {
            finish()
        }

        ivEdit.setOnThrottleClickListener {
            Logger.viewClick(PAGE_NAME, BlockEnum.NOTE_DETAIL_EDIT_TITLE.block)
            showEditNameDialog()
        }

        ivMore.setOnThrottleClickListener {
            Logger.viewClick(PAGE_NAME, BlockEnum.NOTE_DETAIL_MORE_MENU.block)
            showMoreDialog()
        }

        ivShare.setOnThrottleClickListener {
            Logger.viewClick(PAGE_NAME, BlockEnum.NOTE_DETAIL_SHARE.block)
            // Visibility 1 is treated as private (showPermissionDialog maps it to "PRIVATE");
            // sharing then first asks to make the note public.
            if (visibility == 1) showOpenPublicConfirmDialog() else shareNote()
        }

        flPlay.setOnThrottleClickListener {
            // The play event is logged only when this note is not set to play, so pausing is not
            // counted as a play click.
            val current = currentPlaybackState()
            if (!current.playWhenReady) {
                Logger.viewClick(PAGE_NAME, BlockEnum.NOTE_DETAIL_AUDIO_PLAY.block)
            }
            // The controller decides whether to start this note, pause it or resume it.
            NotePlaybackController.togglePlayFor(noteId)
        }

        ivRewind.setOnThrottleClickListener {
            // Seeking and speed only act when the controller's current note is this one, so they
            // never move another note's playback.
            if (!isActiveNote()) return@setOnThrottleClickListener
            NotePlaybackController.seekBy(-15_000)
        }
        ivForward.setOnThrottleClickListener {
            if (!isActiveNote()) return@setOnThrottleClickListener
            NotePlaybackController.seekBy(15_000)
        }
        tvSpeed.setOnThrottleClickListener {
            if (!isActiveNote()) return@setOnThrottleClickListener
            NotePlaybackController.switchSpeed()
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags update the time label; programmatic progress changes come through
            // updateSeekBarPosition.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Converts progress to milliseconds; with a max of 1000, progress 250 on a
                    // 120000 ms track gives 30000 ms.
                    val targetMs = progress.toLong() * audioDurationMs / this@NoteDetailActivity.seekBar.max
                    tvCurrentTime.text = formatTranscriptDuration(targetMs)
                }
            }

            // Swaps to pressed thumb and track drawables and stops progress updates until the
            // finger lifts.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isUserSeeking = true
                switchSeekBarStyle(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isUserSeeking = false
                switchSeekBarStyle(false)
                // The style is restored even when no seek follows, as for another note's audio.
                if (!isActiveNote()) return
                // Same progress to time mapping as during the drag, then a single seek on release.
                val targetMs = (seekBar?.progress ?: 0).toLong() * audioDurationMs / this@NoteDetailActivity.seekBar.max
                NotePlaybackController.seekTo(targetMs)
            }
        })
    }

    private fun fetchNoteDetail() {
        // Without a valid id no request is made, and the page stays on its initial views.
        if (noteId < 0) return
        lifecycleScope.launch {
            // The transparent loading overlay covers only the first request; later polls do not
            // show it.
            showLoading(bgColor = android.R.color.transparent)
            try {
                viewModel.getAINoteDetail(noteId)
            } finally {
                // When the note was DONE on first render the content observers hide the loader
                // once data arrives; otherwise it is hidden here as soon as the request returns or
                // fails.
                if (!viewModel.isInitialStatusDone) {
                    hideLoading()
                }
            }
        }
    }

    // ==================== 数据渲染 ====================

    private fun observeNoteDetail() {
        // A successful response with data is rendered; a null response or any failure ends polling
        // and switches to the error page with a toast.
        viewModel.noteDetailInfo.observe(this) { response ->
            if (response != null && response.isSuccessful()) {
                response.data?.let { renderNoteDetail(it) }
                return@observe
            }
            pollingJob?.cancel()
            pollingJob = null
            // Share and more-menu actions are hidden as they need loaded note data.
            ivShare.gone()
            ivMore.gone()
            // The server message is preferred; the generic server-error string is used only when
            // the response or its message is null.
            val errorMsg = response?.message
                ?: Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast)
            ToastUtils.showToast(errorMsg)
            // The icon comes from the local getErrorIcon, which maps note-specific error codes to
            // their own drawables.
            showEmptyPage(
                getErrorIcon(response?.code),
                response?.message
                    ?: getString(com.tmall.campus.apicenter.R.string.common_error_tip)
            )
        }

        // Each content stream releases the loader only when the initial status was DONE, matching
        // the branch in fetchNoteDetail.
        viewModel.smartNoteContent.observe(this) {
            if (viewModel.isInitialStatusDone) {
                hideLoading()
            }
        }

        viewModel.transcriptItems.observe(this) {
            if (viewModel.isInitialStatusDone) {
                hideLoading()
            }
        }

        viewModel.chapterItems.observe(this) {
            if (viewModel.isInitialStatusDone) {
                hideLoading()
            }
        }


        // 外部请求跳转播放位置，保持当前播放/暂停状态
        lifecycleScope.launch {
            // Seek requests from other views of this page move playback without changing play or
            // pause.
            viewModel.seekRequestMs.collect { targetMs ->
                seekKeepingPlayState(targetMs)
            }
        }

        // 逐字稿点击：跳到目标时间并保持原播放/暂停状态
        lifecycleScope.launch {
            // A transcript tap marks the transcript as anchored before seeking, so
            // renderPlaybackProgress publishes the position even at 0 while paused.
            viewModel.transcriptJumpMs.collect { targetMs ->
                hasUserAnchoredTranscript = true
                seekKeepingPlayState(targetMs)
            }
        }
    }

    /**
     * Seeks this note while keeping a paused state when the controller holds this note and is not
     * set to play; in every other case, including another note in the controller, it seeks and
     * starts this note.
     */
    fun seekKeepingPlayState(targetMs: Long) {
        val s = NotePlaybackController.state.value
        if (s.noteId == noteId && !s.playWhenReady) {
            // 当前未播放: seek 到目标时间, 保持暂停状态
            NotePlaybackController.seekTo(targetMs)
        } else {
            // 非当前笔记或正在播放: 跳到位置并播放
            NotePlaybackController.seekToPositionAndPlayFor(noteId, targetMs)
        }
    }

    /**
     * Note-missing and no-access codes get their own drawables; any other code defers to the
     * code's own icon, and a null code gets the common error drawable.
     */
    private fun getErrorIcon(code: ErrorCode?): Int {
        return when (code?.value) {
            "FAIL_SERV_BIZ_NOTE_NOT_EXIST" -> R.drawable.note_not_exist
            "FAIL_SERV_BIZ_NO_PERMISSION", "FAIL_SERV_NOTE_NOT_ACCESSIBLE" -> R.drawable.note_no_permission
            else -> code?.getErrorIcon() ?: com.tmall.campus.apicenter.R.drawable.ic_common_error
        }
    }

    /**
     * Hides every content area and turns the bar and its parent white so the error view sits on a
     * plain background.
     */
    private fun showEmptyPage(icon: Int, message: String) {
        llCourseInfo.gone()
        clAudioPlayer.gone()
        tabLayout.gone()
        viewPager.gone()
        flSingleFragment.gone()
        groupEditTitle.gone()
        llTopContainer.gone()
        clNavBar.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.white))
        (clNavBar.parent as? View)?.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.white))
        showErrorView(icon, subtitle = message)
    }

    /**
     * Applies one response to the page; it runs for the first load and every poll, so the one-time
     * setup is guarded by isFirstRender and status changes by lastNoteStatus.
     */
    private fun renderNoteDetail(data: AINoteItem) {
        tvTitle.text = data.title ?: ""
        tvCourseName.text = data.groupName ?: ""
        tvCreateTime.text = data.gmtCreate ?: ""

        // 笔记模板标签
        val templateName = data.templateName
        // The template tag appears only for a non-blank template name.
        if (!templateName.isNullOrBlank()) {
            tvNoteTemplate.text = templateName
            llNoteTemplate.visible()
        } else {
            llNoteTemplate.gone()
        }

        // The time icon follows the create time: a null or empty time hides it.
        if (!data.gmtCreate.isNullOrEmpty()) {
            ivTimeLabel.visible()
        } else {
            ivTimeLabel.gone()
        }

        // 缓存收藏所需字段
        noteSummary = data.summary
        // Values kept for the favorite, share and poster flows, refreshed on every render.
        sourceNickname = data.sourceNickname
        sourceAvatar = data.sourceAvatar
        sourceHavanaId = data.sourceHavanaIdEncrypted
        collected = data.collected
        collectedNoteId = data.id
        color = data.color
        createType = data.createType

        // 作者操作权限
        isAuthor = data.isAuthor
        author = data.author
        visibility = data.visibility
        // Exact string match; any other noteAttr, including null, counts as not official.
        isOfficial = data.noteAttr == "OFFICIAL"
        // Title editing is offered only to the author; for others the title click listener is
        // removed so a poll after a change leaves no stale handler.
        if (isAuthor == true) {
            ivEdit.visible()
            tvTitle.setOnClickListener {
                Logger.viewClick(PAGE_NAME, BlockEnum.NOTE_DETAIL_EDIT_TITLE.block)
                showEditNameDialog()
            }
        } else {
            ivEdit.gone()
            tvTitle.setOnClickListener(null)
        }

        // 音频播放面板
        val outputMp3Path = data.outputMp3Path
        // A non-empty MP3 path shows the panel and binds a new session each render; with no path
        // the panel is hidden and the tab row loses its top margin.
        if (!outputMp3Path.isNullOrEmpty()) {
            showAudioPlayer()
            serverAudioDurationMs = data.audioDurationMs ?: 0L
            // The session carries id, title, course, audio path and server duration, with empty
            // strings and 0 for null fields.
            val session = NotePlaybackSession(
                noteId,
                data.title ?: "",
                data.groupName ?: "",
                outputMp3Path,
                data.audioDurationMs ?: 0L
            )
            boundSession = session
            // Binding goes through the controller on every render; the session is also kept in
            // boundSession for onResume.
            NotePlaybackController.bindSession(this, session)
        } else {
            hideAudioPlayer()
        }

        // Tab 子组件（首次）
        if (isFirstRender) {
            isFirstRender = false
            // Set once: a note already DONE on first load lets the content observers decide when
            // the loader closes.
            viewModel.isInitialStatusDone = data.status == "DONE"
            tvCurrentTime.text = formatTranscriptDuration(0L)
            reportAudioPanelState(data, trigger = "firstRender")
            // 兜底: 服务端仍为 STREAMING 但本地无未完成会话，说明录音异常退出，在详情页结束转写任务
            if (data.status == "STREAMING" && !AudioTransRepository.hasUnfinishedSession()) {
                ToastUtils.showToast(getString(R.string.audio_trans_abnormal_exit))
                // The end-task call runs in its own coroutine and its result is not checked; the
                // page carries on rendering.
                lifecycleScope.launch { AINoteRepository.endAudioTransTask(noteId, 0L, data.groupName) }
            }
            // Chooses single-fragment mode or the three tabs, once per activity.
            if (isOfficial) {
                setupOfficialMode()
            } else {
                setupTabs()
            }
            // Theme is applied again now that isOfficial is known, since the single fragment's
            // background depends on it.
            applyNoteTheme(NoteBackgroundManager.getNoteTheme())
        }

        // 状态变化时通知列表页更新
        if (lastNoteStatus != null && lastNoteStatus != data.status) {
            // Only a DONE status carries title, summary, course and duration in the event; other
            // statuses send id and status only.
            val event = if (data.status == "DONE") {
                NoteStatusChangeEvent(
                    noteId,
                    data.status,
                    data.title,
                    data.summary,
                    data.groupName,
                    data.audioDurationMs
                )
            } else {
                NoteStatusChangeEvent(noteId, data.status)
            }
            Logger.d("NoteDetailActivity", "send NoteStatusChangeEvent: $event")
            // Broadcast through LiveEventBus to whatever list observes note status, then the audio
            // panel state is reported again.
            LiveEventBus.send(event)
            reportAudioPanelState(data, trigger = "statusChange")
        }
        // Updated after the comparison so the next poll compares against this status.
        lastNoteStatus = data.status

        // 轮询逻辑
        startPollingIfNeeded(data)
    }

    /**
     * Reports status, whether an MP3 path exists, duration and the trigger to ClipLogger; null
     * status becomes an empty string and null duration 0.
     */
    private fun reportAudioPanelState(data: AINoteItem, trigger: String) {
        ClipLogger.report(
            "record",
            "详情页-音频面板判定",
            "noteId=$noteId",
            "status=${data.status ?: ""}",
            "hasMp3=${!data.outputMp3Path.isNullOrEmpty()}",
            "durationMs=${data.audioDurationMs ?: 0L}",
            "trigger=$trigger"
        )
    }

    private fun startPollingIfNeeded(data: AINoteItem) {
        // DONE and FAILED are final: polling stops and no new loop starts.
        if (data.status == "DONE" || data.status == "FAILED") {
            pollingJob?.cancel()
            pollingJob = null
            return
        }

        // A running loop is reused, so renders caused by polling do not start new loops.
        if (pollingJob?.isActive == true) return
        // Polls every 5000 ms up to 120 times, so at most 10 minutes; each response re-enters
        // renderNoteDetail through the LiveData observer.
        pollingJob = lifecycleScope.launch {
            repeat(120) {
                delay(5000)
                viewModel.getAINoteDetail(noteId)
            }
        }
    }

    // ==================== 底部弹窗 ====================

    private fun showEditNameDialog() {
        // The shown title and course are captured as the baseline for detecting which field
        // changed.
        val name = tvTitle.text.toString()
        val courseName = tvCourseName.text.toString()
        val dialog = EditNoteNameDialog()
            .setNoteName(name)
            .setCourseName(courseName)
            .setOnConfirmListener { newName, newCourse ->
                if (newName == name && newCourse == courseName) return@setOnConfirmListener
                // Each changed field is saved with its own request; a blank new title is sent as
                // an empty string. A field counts as saved only when the ViewModel returns exactly
                // true.
                lifecycleScope.launch {
                    var titleSuccess = false
                    var courseSuccess = false
                    if (newName != name) {
                        titleSuccess = viewModel.editNoteTitleInfo(noteId, if (newName.isBlank()) "" else newName, null) == true
                    }
                    if (newCourse != courseName) {
                        courseSuccess = viewModel.editNoteTitleInfo(noteId, null, newCourse) == true
                    }
                    // If either save works the screen and companion fields are updated and the
                    // list is flagged for refresh; only when both fail, or nothing was saved, is
                    // the failure toast shown.
                    if (titleSuccess || courseSuccess) {
                        if (titleSuccess) tvTitle.text = newName
                        if (courseSuccess) tvCourseName.text = newCourse
                        editedNoteId = noteId
                        editedNoteTitle = tvTitle.text.toString()
                        editedNoteCourseName = tvCourseName.text.toString()
                        needRefreshList = true
                        ToastUtils.showToast(getString(R.string.note_detail_edit_name_success))
                    } else {
                        ToastUtils.showToast(getString(R.string.note_detail_edit_name_failed))
                    }
                }
            }
        dialog.show(supportFragmentManager, null)
    }

    private fun showMoreDialog() {
        // The menu gets the author flag and favorite state, both null before the first render, and
        // routes each entry to its own flow.
        NoteDetailMoreDialog()
            .setIsAuthor(isAuthor)
            .setCollected(collected)
            .setOnDeleteClickListener {
                deleteNote()
            }
            .setOnFavoriteClickListener {
                toggleFavorite()
            }
            .setOnBackgroundClickListener {
                showBackgroundDialog()
            }
            .setOnPermissionClickListener {
                showPermissionDialog()
            }
            .show(supportFragmentManager, null)
    }

    private fun showPermissionDialog() {
        // Any visibility other than 1, including null, is shown as public.
        val currentType = if (visibility == 1) "PRIVATE" else "PUBLIC"

        NotePermissionDialog()
            .setSelectedType(currentType)
            .setOnSelectListener { permissionType ->
                val newVisibility = if (permissionType == "PUBLIC") 0 else 1
                // The picked type maps back: "PUBLIC" to 0 and anything else to 1.
                savePermission(newVisibility)
            }
            .show(supportFragmentManager, null)
    }

    private fun savePermission(newVisibility: Int) {
        lifecycleScope.launch {
            // Local visibility changes only after the server accepts; the toast reports either
            // result.
            val success = viewModel.editNotePermission(noteId, newVisibility)
            if (success) {
                applyVisibility(newVisibility)
            }
            ToastUtils.showToast(
                if (success) getString(R.string.note_permission_save_success)
                else getString(R.string.note_permission_save_failed)
            )
        }
    }

    private fun applyVisibility(newVisibility: Int) {
        visibility = newVisibility

        // The new visibility is broadcast so other pages can update their copy of this note.
        LiveEventBus.send(NotePermissionChangeEvent(noteId, newVisibility))
    }

    private fun deleteNote() {
        // Confirm dialog with left-aligned content; delete runs only when the dialog is dismissed
        // by confirming.
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.note_detail_delete_confirm_title),
            Resource.getString(R.string.note_detail_delete_confirm_content),
            Resource.getString(com.tmall.campus.ui.R.string.btn_positive_text),
            Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text)
        )
        dialog.setContentGravity(Gravity.START)
        dialog.setOnDismissListener { isConfirm ->
            if (isConfirm) {
                performDeleteNote()
            }
        }

        dialog.show(supportFragmentManager, null)
    }

    private fun performDeleteNote() {
        // Loading is shown for the request and always hidden in finally, even when the request
        // throws.
        lifecycleScope.launch {
            showLoading(bgColor = android.R.color.transparent)
            try {
                val success = viewModel.deleteNote(noteId)
                if (success) {
                    // The delete event carries the played duration known to the page; on success
                    // the page finishes.
                    LiveEventBus.send(NoteDeleteEvent(noteId, audioDurationMs))
                    ToastUtils.showToast(getString(com.tmall.campus.ui.R.string.delete_success))
                    finish()
                } else {
                    ToastUtils.showToast(getString(com.tmall.campus.ui.R.string.delete_failed))
                }
            } finally {
                hideLoading()
            }
        }
    }


    private fun showBackgroundDialog() {
        NoteBackgroundDialog()
            .setSelectedType(NoteBackgroundManager.getNoteTheme())
            .setOnConfirmListener { type ->
                NoteBackgroundManager.saveNoteTheme(type)
                // The chosen theme is saved, applied to this page and pushed to the ViewModel so
                // fragments can follow it.
                applyNoteTheme(type)
                viewModel.noteBgTheme.value = type
            }
            .show(supportFragmentManager, null)
    }

    /**
     * Background, padding and tab style are updated together; unknown theme names leave all three
     * unchanged.
     */
    private fun applyNoteTheme(type: String) {
        modifyBackground(type)
        modifyPadding(type)
        modifyTabStyle(type)
    }

    private fun modifyBackground(type: String) {
        // Styles the first child of the content view, the inflated layout root; if it is missing
        // the whole background update is skipped.
        val rootView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) ?: return
        when (type) {
            "PLAIN" -> {
                // 白色背景
                rootView.setBackgroundResource(R.drawable.bg_note_detail_page_plain)
                clAudioPlayer.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_f8f8f8_corner_8)
                llTopContainer.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_white_top_16)
                // Only official notes give the single fragment a rounded background; in tab mode
                // it is cleared.
                flSingleFragment.background = if (isOfficial) {
                    Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_white_top_16)
                } else {
                    null
                }
                viewPager.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.white))
            }
            "LINED" -> {
                // 横格纸背景
                rootView.setBackgroundResource(R.drawable.bg_note_detail_page)
                clAudioPlayer.background = Resource.getDrawable(R.drawable.bg_note_detail_player)
                llTopContainer.background = Resource.getDrawable(R.drawable.bg_f9f8ff_top_16)
                flSingleFragment.background = if (isOfficial) {
                    Resource.getDrawable(R.drawable.bg_f9f8ff_top_16)
                } else {
                    null
                }
                viewPager.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.color_F9F8FF))
            }
        }
    }

    private fun modifyPadding(type: String) {
        val llTopParams = llTopContainer.layoutParams as ConstraintLayout.LayoutParams
        when (type) {
            "PLAIN" -> {
                // Both themes use 12dp padding and differ only in the top margin: 8dp for plain,
                // 12dp for lined.
                llTopContainer.setPadding(dp12, dp12, dp12, dp12)
                llTopParams.topMargin = dp8
                llTopContainer.layoutParams = llTopParams
            }
            "LINED" -> {
                llTopContainer.setPadding(dp12, dp12, dp12, dp12)
                llTopParams.topMargin = dp12
                llTopContainer.layoutParams = llTopParams
            }
        }
    }

    private fun modifyTabStyle(type: String) {
        when (type) {
            "PLAIN" -> {
                // Tab容器背景
                tabLayout.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_edit_profile)
                // 指示器样式
                tabLayout.setSelectedTabIndicator(R.drawable.bg_tab_note_indicator)
                tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT)
                tabLayout.setSelectedTabIndicatorHeight(-1)
                // Plain style fills the width with a full-width indicator stretched over the tab.
                tabLayout.tabGravity = TabLayout.GRAVITY_FILL
                tabLayout.setTabIndicatorFullWidth(true)
                tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH)
                // 指示器撑满Tab宽度
                tabLayout.post { updateTabPadding(dp12, dp2) }
                // 文字颜色
                tabLayout.setTabTextColors(
                    Resource.getColor(com.tmall.campus.ui.R.color.color_666666),
                    Resource.getColor(com.tmall.campus.ui.R.color.color_191919)
                )
                // 笔记模板标签背景
                llNoteTemplate.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_f8f8f8_corner_8)
                tvNoteTemplate.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_666666))
                // Tab左边距归零
                val tabParams = tabLayout.layoutParams as LinearLayout.LayoutParams
                // Plain tabs sit flush with the container; the lined branch uses a dimension
                // resource for its margin instead.
                tabParams.leftMargin = 0
                tabLayout.layoutParams = tabParams
            }

            "LINED" -> {
                // Tab容器背景
                tabLayout.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.color_F9F8FF))
                // 指示器样式
                tabLayout.setSelectedTabIndicator(R.drawable.bg_note_detail_tab_indicator)
                tabLayout.setSelectedTabIndicatorColor(Resource.getColor(com.tmall.campus.ui.R.color.color_36353D))
                tabLayout.setSelectedTabIndicatorHeight(Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_3_5).toInt())
                // Lined style left-aligns the tabs and draws a bottom indicator sized to the text.
                tabLayout.tabGravity = TabLayout.GRAVITY_START
                tabLayout.setTabIndicatorFullWidth(false)
                tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_BOTTOM)
                // 指示器恢复适配文字宽度
                tabLayout.post { updateTabPadding(dp6_5, 0) }
                // 文字颜色
                tabLayout.setTabTextColors(
                    Resource.getColor(com.tmall.campus.ui.R.color.color_999999),
                    Resource.getColor(com.tmall.campus.ui.R.color.color_36353D)
                )
                // 笔记模板标签背景
                llNoteTemplate.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_a6ffffff_corner_8)
                tvNoteTemplate.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_736B84))
                // Tab左移
                val tabParams = tabLayout.layoutParams as LinearLayout.LayoutParams
                tabParams.leftMargin = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_m_3_5).toInt()
                tabLayout.layoutParams = tabParams
            }
        }
    }

    /** 遍历 TabLayout 内部所有 tab View，动态设置 padding */
    private fun updateTabPadding(px: Int, py: Int) {
        // The first child of TabLayout is taken as the strip holding the tab views; if it is not a
        // ViewGroup nothing is changed.
        val tabStrip = tabLayout.getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i)?.setPaddingRelative(px, py, px, py)
        }
    }

    private fun toggleFavorite() {
        // Null counts as not collected, so the first tap collects.
        val isCollect = collected != true
        lifecycleScope.launch(Dispatchers.Main) {
            // 收藏 / 取消收藏
            com.tmall.campus.ainote.detail.toggleFavorite(this@NoteDetailActivity, isCollect)
        }
    }


    private fun showOpenPublicConfirmDialog() {
        val dialog = NormalConfirmDialog.newInstance(
            getString(R.string.note_share_open_public_title),
            getString(R.string.note_share_open_public_content),
            getString(R.string.note_share_open_public_positive),
            getString(R.string.note_share_open_public_negative)
        )
        dialog.setContentGravity(Gravity.START)
        dialog.setOnDismissListener { isConfirm ->
            if (isConfirm) {
                // Confirming switches the note to public and then shares it.
                openPublicThenShare()
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    private fun openPublicThenShare() {
        lifecycleScope.launch {
            // Visibility 0 is public; sharing starts only after the server accepts, otherwise the
            // permission failure toast appears.
            val success = viewModel.editNotePermission(noteId, 0)
            if (success) {
                applyVisibility(0)
                shareNote()
            } else {
                ToastUtils.showToast(getString(R.string.note_permission_save_failed))
            }
        }
    }

    private fun showShareLoading(text: String = getString(R.string.note_sharing)) {
        // Showing a DialogFragment after state is saved would throw, so the loader is skipped
        // then.
        if (supportFragmentManager.isStateSaved) return
        hideShareLoading()
        shareLoadingDialog = BaseLoadingDialogFragment.newInstance(text)
        shareLoadingDialog?.show(supportFragmentManager, "ShareLoading")
    }

    private fun hideShareLoading() {
        // Dismissal allows state loss so hiding works from finally blocks even after
        // onSaveInstanceState.
        shareLoadingDialog?.dismissAllowingStateLoss()
        shareLoadingDialog = null
    }

    private fun shareNote() {
        // Deep link built from the note id, passed to the share panel as the web deep link.
        val deepLink = "tmallcampus://ainote/detail?noteId=$noteId"

        lifecycleScope.launch {
            showShareLoading()
            // The loading dialog covers only the cipher request; finally hides it even if the
            // request throws, and the exception still leaves the coroutine.
            val cipherInfo = try {
                val cipherPassThroughInfo = JSON.toJSONString(mapOf("noteId" to noteId.toString()))
                viewModel.createShareCipher("NOTE_SHARE", null, cipherPassThroughInfo)
            } finally {
                hideShareLoading()
            }

            // Without cipher info nothing can be shared, so a server-error toast ends the flow.
            if (cipherInfo == null) {
                ToastUtils.showToast(getString(com.tmall.campus.apicenter.R.string.common_server_error_toast))
                return@launch
            }

            // Stored for saveNotePoster, which needs its short link.
            shareCipherInfo = cipherInfo

            // Pass-through data for the share target; author name and avatar fall back to the
            // current user only when collected is null, otherwise they may be null.
            val passThroughData = JSON.toJSONString(
                mapOf(
                    "noteId" to noteId,
                    "groupName" to tvCourseName.text.toString(),
                    "audioDurationMs" to audioDurationMs,
                    "sourceNickname" to (author?.nickname ?: if (collected == null) UserCenter.getNickName() else null),
                    "sourceAvatar" to (author?.avatar ?: if (collected == null) UserCenter.getAvatarUrl() else null),
                    "color" to color
                )
            )

            // Server-provided title and description win; the page title and note summary are used
            // only when those are null.
            val shareData = ShareData(
                title = cipherInfo.shareLinkTitle ?: tvTitle.text.toString(),
                thumbImageUrl = cipherInfo.shareLinkImage,
                description = cipherInfo.shareLinkDesc ?: noteSummary,
                webpageUrl = cipherInfo.shareLinkUrl,
                token = cipherInfo.cipher,
                type = ShareType.AINOTE.type,
                extraInfo = passThroughData,
                jumpUrl = deepLink
            )

            val shareInfo = ShareInfo("panel", shareData, null)
            // The panel reports save-picture and custom events back; only the community channel is
            // handled among the custom ones.
            ShareUtils.shareTextPanel(this@NoteDetailActivity, shareInfo, object : ShareTextPanelCallback() {
                override fun onSavePictureEvent(panelView: ShareBasePanelView?) {
                    exportImage()
                }

                override fun onOtherEvent(type: String?, panelView: ShareBasePanelView?) {
                    when (type) {
                        NoteShareChannel.SHARE_TO_COMMUNITY -> shareToCommunity()
                    }
                }
            })
        }
    }

    fun exportImage() {
        // Checks storage permission before drawing the poster.
        val storagePermission = RTPermissions.getPermissionState(
            this,
            PermissionManager.storagePermissions
        )
        // Allowed saves at once, unknown asks for album access and saves if granted, denied shows
        // a guide to settings; any other state does nothing.
        when (storagePermission) {
            PermissionState.ALLOWED -> saveNotePoster()
            PermissionState.UNKNOWN -> RTPermissions.requestAlbum { granted ->
                if (granted) {
                    saveNotePoster()
                }
            }
            PermissionState.DENY -> showStoragePermissionGuideDialog()
            else -> {}
        }
    }

    private fun showStoragePermissionGuideDialog() {
        // Confirming opens the app settings so the user can grant storage access by hand.
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.permission.R.string.permission_album_title),
            Resource.getString(com.tmall.campus.permission.R.string.permission_album_content)
        )
        dialog.setOnDismissListener { isConfirm ->
            if (isConfirm) {
                JumpPathUtils.openSettings(this@NoteDetailActivity)
            }
        }
        dialog.show(supportFragmentManager, "storage_permission")
    }

    /**
     * Renders the poster and saves it to the album on the IO dispatcher, with a loader that
     * finally always hides.
     */
    private fun saveNotePoster() {
        lifecycleScope.launch {
            showShareLoading(getString(R.string.note_poster_generating))
            try {
                // Name and avatar come from the author, then the cached source fields, then the
                // current user.
                val nickname = author?.nickname ?: sourceNickname ?: UserCenter.getNickName()
                val avatar = author?.avatar ?: sourceAvatar ?: UserCenter.getAvatarUrl()
                val shareLink = shareCipherInfo?.shareLinkUrl
                // A poster without the share short link is not drawn; the link exists only after
                // shareNote has received cipher info.
                if (shareLink.isNullOrBlank()) {
                    ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.share_note_save_failed))
                    return@launch
                }
                val noteTitle = tvTitle.text.toString()
                val noteTag = tvCourseName.text.toString()
                // The smart-note text is the ViewModel's current value and may be null.
                val noteContent = viewModel.smartNoteContent.value
                val createTime = tvCreateTime.text.toString()

                val posterBitmap = NoteExportPoster.render(
                    this@NoteDetailActivity,
                    noteTitle,
                    noteTag,
                    noteContent,
                    nickname,
                    avatar,
                    createTime,
                    shareLink
                )
                // A null bitmap from the renderer is reported with the same failure toast as a
                // failed save.
                if (posterBitmap == null) {
                    ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.share_note_save_failed))
                    return@launch
                }

                // Note id plus current time keeps names apart, e.g. note 42 saved at 1700000000000
                // ms gives note_42_1700000000000.png.
                val fileName = "note_${noteId}_${System.currentTimeMillis()}.png"
                // Writing the file runs off the main thread; the toast shows the returned success
                // flag.
                val saved = withContext(Dispatchers.IO) {
                    saveNotePosterToAlbum(this@NoteDetailActivity, posterBitmap, fileName)
                }
                ToastUtils.showToast(
                    Resource.getString(
                        if (saved) {
                            com.tmall.campus.ui.R.string.share_note_saved_album
                        } else {
                            com.tmall.campus.ui.R.string.share_note_save_failed
                        }
                    )
                )
            } finally {
                hideShareLoading()
            }
        }
    }

    /**
     * Asks for confirmation before publishing to the community.
     */
    fun shareToCommunity() {
        NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.share_to_community),
            Resource.getString(com.tmall.campus.ui.R.string.share_to_community_content),
            Resource.getString(com.tmall.campus.ui.R.string.confirm),
            Resource.getString(com.tmall.campus.ui.R.string.cancel)
        ).setOnDismissListener { isConfirm ->
            if (isConfirm) {
                publishNoteToCommunity()
            }
        }.show(supportFragmentManager, null)
    }

    private fun publishNoteToCommunity() {
        lifecycleScope.launch {
            showShareLoading(Resource.getString(com.tmall.campus.ui.R.string.sharing_to_community))
            // The loader is hidden in finally so a thrown error does not leave it on screen.
            val response = try {
                viewModel.sharePostToCommunity(noteId)
            } finally {
                hideShareLoading()
            }
            // Success requires the response data's success flag to be true; otherwise the server
            // message or a generic failure string is toasted.
            if (response?.data?.success == true) {
                showShareCommunitySuccessDialog()
            } else {
                ToastUtils.showToast(response?.message
                    ?: Resource.getString(com.tmall.campus.ui.R.string.share_fail)
                )
            }
        }
    }

    private fun showShareCommunitySuccessDialog() {
        // Returns without a dialog once state is saved, as showing it then would throw.
        if (supportFragmentManager.isStateSaved) return
        NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.share_suc),
            getString(R.string.note_share_community_success_content),
            getString(R.string.note_share_community_go),
            getString(R.string.note_share_community_stay)
        ).setOnDismissListener { isConfirm ->
            if (isConfirm) {
                // Confirming asks community feeds to refresh before navigating to the community
                // page.
                LiveEventBus.send(CommunityFeedRefreshEvent())
                com.tmall.campus.route.Router.navigation(this@NoteDetailActivity, "/community/page")
            }
        }.show(supportFragmentManager, null)
    }

    /**
     * Maps every controller state to this note's view of it, see playbackStateOf.
     */
    private fun playbackStateOfThisNote(): Flow<NotePlaybackState> {
        return NotePlaybackController.state.map { state ->
            playbackStateOf(state)
        }
    }

    /**
     * The controller's state is used as is only when it belongs to this note; otherwise a default
     * state with this note's id and server duration stands in, so another note's progress never
     * shows here.
     */
    fun playbackStateOf(state: NotePlaybackState): NotePlaybackState {
        return if (state.noteId == noteId) {
            state
        } else {
            NotePlaybackState(noteId = noteId, durationMs = serverAudioDurationMs)
        }
    }

    /**
     * Snapshot of the controller's current value, mapped the same way.
     */
    private fun currentPlaybackState(): NotePlaybackState {
        return playbackStateOf(NotePlaybackController.state.value)
    }

    /**
     * True only when the controller currently holds this note.
     */
    private fun isActiveNote(): Boolean = NotePlaybackController.state.value.noteId == noteId

    private fun observePlayback() {
        lifecycleScope.launch {
            // Play button redraws only when play intent or buffering changes.
            playbackStateOfThisNote()
                .distinctUntilChangedBy { listOf(it.playWhenReady, it.buffering) }
                .collect { state ->
                    renderPlayButton(state)
                }
        }

        lifecycleScope.launch {
            // Duration and speed redraw only when one of them changes; a non-positive duration
            // falls back to the server duration.
            playbackStateOfThisNote()
                .distinctUntilChangedBy { listOf(it.durationMs, it.speed) }
                .collect { state ->
                    renderDuration(state.durationMs.takeIf { it > 0 } ?: serverAudioDurationMs)
                    // The speed is converted to Float before rendering.
                    renderSpeed(state.speed.toFloat())
                }
        }

        lifecycleScope.launch {
            // Progress is collected without de-duplication so every position update reaches the
            // seek bar and the ViewModel.
            playbackStateOfThisNote().collect { state ->
                renderPlaybackProgress(state)
            }
        }
    }

    /**
     * Icon follows play intent at once; any pending spinner job is cancelled first so an old
     * buffering state cannot show it later.
     */
    fun renderPlayButton(state: NotePlaybackState) {
        setPlayIcon(state.playWhenReady)
        playLoadingJob?.cancel()
        // Not buffering hides the spinner and restores the icon.
        if (!state.buffering) {
            showPlayLoading(false)
            return
        }
        // 短暂缓冲不显示加载动画
        playLoadingJob = lifecycleScope.launch {
            // After 250 ms the spinner shows only if the captured state was set to play; buffering
            // while paused keeps the icon.
            delay(250)
            showPlayLoading(state.playWhenReady)
        }
    }

    /**
     * Stores the duration used for seek maths and shows it; a duration of 0 disables the seek bar.
     */
    fun renderDuration(durationMs: Long) {
        audioDurationMs = durationMs
        tvTotalTime.text = formatTranscriptDuration(durationMs)
        seekBar.isEnabled = durationMs > 0
    }

    fun renderSpeed(speed: Float) {
        // Whole speeds drop the fraction: 2.0 shows "2x", 1.5 shows "1.5x".
        val speedValue = speed.toInt()
        tvSpeed.text = if (speed == speedValue.toFloat()) "${speedValue}x" else "${speed}x"
        // Normal speed uses one text color and any other speed a highlight color.
        val color = if (speed == 1f) "#191919" else "#8474FF"
        tvSpeed.setTextColor(Resource.safeParseColor(color))
    }

    /**
     * Moves the seek bar unless the user is dragging, and publishes the position for the
     * transcript.
     */
    fun renderPlaybackProgress(state: NotePlaybackState) {
        if (!isUserSeeking) {
            updateSeekBarPosition(state.positionMs)
        }
        // The position is published only when playback has not ended or errored and audio is
        // playing, has moved past 0 or the transcript was tapped; otherwise -1 is sent.
        viewModel.playbackPositionMs.value = if (
            !state.ended &&
            !state.hasError &&
            (state.playWhenReady || state.positionMs > 0L || hasUserAnchoredTranscript)
        ) {
            state.positionMs
        } else {
            -1L
        }
    }

    /**
     * Swaps the play and pause images; the play image gets a 2dp left margin and the pause image
     * none.
     */
    private fun setPlayIcon(isPlaying: Boolean) {
        val layoutParams = ivPlay.layoutParams as FrameLayout.LayoutParams
        if (isPlaying) {
            ivPlay.setImageResource(R.drawable.ic_purple_pause)
            layoutParams.leftMargin = 0
        } else {
            ivPlay.setImageResource(R.drawable.ic_purple_play)
            layoutParams.leftMargin = playIconOffset
        }
        ivPlay.layoutParams = layoutParams
    }

    /**
     * Replacing the progress drawable can reset the shown progress, so the value is read before
     * and written back after.
     */
    private fun switchSeekBarStyle(isPressed: Boolean) {
        val progress = seekBar.progress
        val newThumbResId = if (isPressed) R.drawable.bg_note_detail_seek_thumb_pressed else R.drawable.bg_note_detail_seek_thumb_normal
        val trackResId = if (isPressed) R.drawable.bg_note_detail_progress_track_active else R.drawable.bg_note_detail_progress_track
        seekBar.thumb = ContextCompat.getDrawable(this, newThumbResId)
        seekBar.progressDrawable = Resource.getDrawable(trackResId)
        seekBar.progress = progress
    }

    /**
     * While the spinner shows, the play frame is not clickable; hiding it restores both the icon
     * and clicks.
     */
    private fun showPlayLoading(show: Boolean) {
        if (show) {
            ivPlay.gone()
            ivPlayLoading.visible()
            // A spinner already running is left alone, so repeated calls do not restart its
            // rotation.
            if (ivPlayLoading.animation == null) {
                val anim = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
                    duration = 1000
                    repeatCount = RotateAnimation.INFINITE
                    interpolator = LinearInterpolator()
                }
                ivPlayLoading.startAnimation(anim)
            }
            flPlay.isClickable = false
        } else {
            ivPlayLoading.clearAnimation()
            ivPlayLoading.gone()
            ivPlay.visible()
            flPlay.isClickable = true
        }
    }

    /**
     * With the panel visible the tab row gets a 12dp top margin; hideAudioPlayer sets it back to
     * 0.
     */
    private fun showAudioPlayer() {
        clAudioPlayer.visible()
        (llTabRow.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.topMargin = dp12
            llTabRow.layoutParams = it
        }
    }

    private fun hideAudioPlayer() {
        clAudioPlayer.gone()
        (llTabRow.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.topMargin = 0
            llTabRow.layoutParams = it
        }
    }

    private fun observeAudioPanelCollapsed() {
        // A null value is treated as expanded.
        viewModel.audioPanelCollapsed.observe(this) { collapsed ->
            applyPlayerCollapsed(collapsed == true)
        }
    }

    override fun getLayoutId() = R.layout.activity_note_detail

    override fun getTrackPageName() = PAGE_NAME

    /**
     * Automatic page tracking is switched off for this page; clicks are logged by hand with
     * PAGE_NAME.
     */
    override fun isUTPageTrackEnabled(): Boolean = false

    /**
     * Updates the time label and, if the duration is known, the thumb.
     */
    private fun updateSeekBarPosition(positionMs: Long) {
        tvCurrentTime.text = formatTranscriptDuration(positionMs)
        if (audioDurationMs > 0) {
            // Position to progress: 30000 ms on a 120000 ms track with a max of 1000 gives 250;
            // the multiplication is done in Long before the cast.
            seekBar.progress = (positionMs * seekBar.max / audioDurationMs).toInt()
        }
    }

    // ==================== 生命周期 ====================

    override fun onResume() {
        super.onResume()
        // Binds the kept session again on return, so the controller is tied to this page after
        // another screen used it.
        boundSession?.let { NotePlaybackController.bindSession(this, it) }
    }

    override fun onPause() {
        super.onPause()
        // Only a finishing activity notifies the controller; plain pauses keep playback as it is.
        if (isFinishing) {
            NotePlaybackController.onDetailFinishing(noteId)
        }
    }

    override fun onDestroy() {
        // Both jobs are cancelled before the controller is told this page is gone and the tab
        // mediator is detached.
        pollingJob?.cancel()
        playLoadingJob?.cancel()
        NotePlaybackController.onDetailDestroyed(noteId)
        mediator?.detach()
        mediator = null
        super.onDestroy()
    }

    companion object {
        private const val PAGE_NAME = "page_note_detail"

        /**
         * Pixel sizes computed once, on first access, from the system display density and
         * truncated to Int.
         */
        val dp16 by lazy { (16 * Resources.getSystem().displayMetrics.density).toInt() }
        val dp12 by lazy { (12 * Resources.getSystem().displayMetrics.density).toInt() }
        val dp8 by lazy { (8 * Resources.getSystem().displayMetrics.density).toInt() }
        val dp6_5 by lazy { (6.5f * Resources.getSystem().displayMetrics.density).toInt() }
        val dp2 by lazy { (2 * Resources.getSystem().displayMetrics.density).toInt() }

        /**
         * Set after a successful title or course edit; volatile so a write from one thread is seen
         * by a reader on another.
         */
        @Volatile
        var needRefreshList = false // 是否需要刷新列表

        /**
         * Id and text of the last edited note, written together with needRefreshList; -1 and null
         * mean no edit has been stored.
         */
        var editedNoteId: Long = -1L
        var editedNoteTitle: String? = null
        var editedNoteCourseName: String? = null
    }
}
