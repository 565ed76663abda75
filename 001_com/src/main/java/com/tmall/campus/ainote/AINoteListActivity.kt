/*
 * Hosts the note home screen: a top card with the bound clip device's connection and battery
 * state, the note count and total recorded hours, a course filter, tabbed note lists in a
 * ViewPager2, and a floating voice entry button. initView binds the views, sets the stats to zero,
 * shows the stored bound device, wires the listeners and starts watching recording state. Every
 * onResume fetches the bound device list again and may start one auto-connect. The device connect,
 * connecting, Bluetooth and battery observers all feed refreshBoundBattery and renderAudioEntry,
 * while recording state drives renderEntryIcon. Delete events lower the cached stats locally, and
 * a course choice is pushed to the adapter and to the live list fragments.
 */
package com.tmall.campus.ainote

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.ainote.audio.AudioTransEntryHelper
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.bean.BoundDeviceInfo
import com.tmall.campus.ainote.bean.NoteCollectEvent
import com.tmall.campus.ainote.bean.NoteDeleteEvent
import com.tmall.campus.ainote.bean.NoteEditEvent
import com.tmall.campus.ainote.detail.NoteDetailActivity
import com.tmall.campus.ainote.device.BatteryView
import com.tmall.campus.ainote.device.BluetoothStateMonitor
import com.tmall.campus.ainote.device.BoundDeviceStore
import com.tmall.campus.ainote.device.ClipConnectingState
import com.tmall.campus.ainote.device.ClipDeviceUtils
import com.tmall.campus.ainote.device.DeviceAutoConnector
import com.tmall.campus.ainote.device.DeviceInfoCache
import com.tmall.campus.ainote.device.LowBatteryAlerter
import com.tmall.campus.ainote.device.observeBluetoothEnabled
import com.tmall.campus.ainote.device.observeClipBattery
import com.tmall.campus.ainote.device.observeClipConnectState
import com.tmall.campus.ainote.device.observeClipConnecting
import com.tmall.campus.ainote.device.toBoundDeviceInfo
import com.tmall.campus.ainote.guide.AiRecordEntryGuide
import com.tmall.campus.ainote.guide.TemplateGuideHost
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.ClipRecorderCapability
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.pauseAtCurrentFrame
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.StatusBarUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.libpag.PAGView
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo

/**
 * AI 听记主页：设备卡片、统计、课程过滤、笔记 Tab 列表与底部语音入口。
 */
@Router(path = "/ainote/list")
class AINoteListActivity : BaseActivity(), TemplateGuideHost {

    companion object

    // 顶部卡片
    private lateinit var llAddDevice: LinearLayoutCompat
    private lateinit var clDeviceBound: View
    private lateinit var ivDeviceIcon: ImageView
    private lateinit var vDeviceStatus: View
    private lateinit var tvDeviceName: TextView
    private lateinit var ivDeviceBattery: BatteryView
    private lateinit var ivDeviceCharging: ImageView
    private lateinit var tvDeviceBattery: TextView
    private lateinit var ivBack: ImageView
    private lateinit var flNoteSetting: FrameLayout

    // 统计 + 课程过滤
    private lateinit var llCourseFilter: LinearLayoutCompat
    private lateinit var tvFilterCourse: TextView
    private lateinit var ivFilterCourse: ImageView
    private lateinit var tvRecordDuration: TextView
    private lateinit var tvNoteCount: TextView

    // Tab + ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2

    // 底部悬浮按钮
    private lateinit var flAudioEntry: FrameLayout
    private lateinit var pagIcon: PAGView
    /** 设备发起的录音进行中时显示的静态图标 */
    private lateinit var ivEntry: ImageView

    /**
     * Created in initViewPager; holds the tab titles and receives the course filter so pages
     * created later use the current course.
     */
    private lateinit var fragmentAdapter: AINoteFragmentAdapter
    /**
     * Kept nullable so onDestroy can detach the mediator from the TabLayout and drop the
     * reference.
     */
    private var mediator: TabLayoutMediator? = null
    private val viewModel by lazy { ViewModelProvider(this)[AINoteViewModel::class.java] }
    /**
     * Last confirmed filter label, starting as the "all" label. A new choice is compared with it
     * to skip redundant fragment updates, and the "all" label maps to a null course.
     */
    private var lastCategory: String = Resource.getString(com.tmall.campus.ui.R.string.all_group)

    /** 当前底部语音悬浮按钮的视觉状态：null=未初始化，true=设备就绪，false=未绑定/断连 */
    private var audioEntryConnected: Boolean? = null

    /** 运行时缓存的笔记总数，本地删除后自减 */
    private var currentNoteCount: Int = 0

    /** 运行时缓存的累计时长 ms，本地删除后自减 */
    private var currentTotalDurationMs: Long = 0L

    /** 当前底部悬浮 PAG 文件路径，避免重复设置 */
    private var currentPagPath: String? = null

    /**
     * 自动连接的协程句柄；用于判重，避免重复发起连接；无绑定设备时取消。
     */
    private var autoConnectJob: Job? = null

    /** 首页引导入口挂在底部语音悬浮按钮上 */
    override val guideEntry: AiRecordEntryGuide.Entry =
        AiRecordEntryGuide.Entry.NOTE_LIST

    /**
     * Resolved lazily through DRouter and may be null; in that case the device-record listener is
     * neither registered nor unregistered.
     */
    private val clipCapability: ClipRecorderCapability? by lazy {
        DRouter.build(ClipRecorderCapability::class.java).getService()
    }

    override fun getLayoutId(): Int = R.layout.activity_ai_note_list
    override fun getTrackPageName(): String = "page_note_home"

    /**
     * Order matters here: every view must be bound before anything renders. The stored device is
     * read before updateDeviceEntry so the card appears at once, before the network sync in
     * onResume replaces it.
     */
    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        // 状态栏使用深色字
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        ivBack = findViewById(R.id.iv_back)
        llAddDevice = findViewById(R.id.ll_add_device)
        clDeviceBound = findViewById(R.id.cl_device_bound)
        ivDeviceIcon = findViewById(R.id.iv_device_icon)
        vDeviceStatus = findViewById(R.id.v_device_status)
        tvDeviceName = findViewById(R.id.tv_device_name)
        ivDeviceBattery = findViewById(R.id.iv_device_battery)
        ivDeviceCharging = findViewById(R.id.iv_device_charging)
        tvDeviceBattery = findViewById(R.id.tv_device_battery)
        flNoteSetting = findViewById(R.id.fl_note_setting)

        llCourseFilter = findViewById(R.id.ll_course_filter)
        tvFilterCourse = findViewById(R.id.tv_filter_course)
        ivFilterCourse = findViewById(R.id.iv_filter_course)
        tvRecordDuration = findViewById(R.id.tv_record_duration)
        tvNoteCount = findViewById(R.id.tv_note_count)

        flAudioEntry = findViewById(R.id.fl_audio_entry)
        pagIcon = findViewById(R.id.pag_icon)
        ivEntry = findViewById(R.id.iv_entry)

        // 去掉 TabLayout 阴影
        tabLayout.elevation = 0f

        // The same path is stored in currentPagPath so that applyPagPath can skip reloading a file
        // that is already set.
        pagIcon.setPath("assets://pag/ainote_icon.pag")
        currentPagPath = "assets://pag/ainote_icon.pag"
        // 无限循环播放
        pagIcon.setRepeatCount(-1)
        // Sets both counters and their text to zero until real values arrive; delete events later
        // lower these counters.
        updateStats(noteCount = "0", totalDurationMs = 0L)

        boundDevice = BoundDeviceStore.get()
        updateDeviceEntry()

        initViewPager()
        registerListeners()
        observeRecordingState()
    }

    /**
     * The guide is anchored on flAudioEntry, so it relies on initView having bound that view
     * first.
     */
    override fun startWork() {
        AiRecordEntryGuide.startIfNeeded(this, this, flAudioEntry, guideEntry)
    }

    private fun initViewPager() {
        fragmentAdapter = AINoteFragmentAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = fragmentAdapter
        // With the limit equal to the page count, every tab page is kept alive.
        // supportFragmentManager.fragments then contains all AINoteListFragment instances that
        // onResume, refreshTabs and the course filter loop over.
        viewPager.offscreenPageLimit = fragmentAdapter.itemCount
        mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = fragmentAdapter.titles[position]
        }.also { it.attach() }
    }

    /**
     * Null means no bound device: the add-device card is shown and the device observers return
     * early. It is set from BoundDeviceStore in initView and replaced by syncAndAutoConnectDevice.
     */
    private var boundDevice: BoundDeviceInfo? = null

    /**
     * Switches between the add-device prompt and the bound-device card. A null image URL is loaded
     * as an empty string, and the bound branch then renders status and battery.
     */
    private fun updateDeviceEntry() {
        val device = boundDevice
        if (device != null) {
            llAddDevice.gone()
            clDeviceBound.visible()
            ivDeviceIcon.load(device.imageUrl ?: "")
            tvDeviceName.text = device.deviceName
            refreshBoundBattery()
        } else {
            clDeviceBound.gone()
            llAddDevice.visible()
        }
    }

    /**
     * 刷新卡片上的设备状态（状态点 + 电量 icon + 文字）。
     *
     * 未连接时按「连接中」/「蓝牙未开启」/「未连接」渲染；已连接时先用
     * [DeviceInfoCache.getBattery] 缓存同步上屏，再异步读 [UteClipManager.queryBattery] 刷新，
     * 页面结束时不再写 UI。
     */
    private fun refreshBoundBattery(
        connected: Boolean = (UteClipManager.connectStateFlow.value == 2),
        connecting: Boolean = ClipConnectingState.isConnecting()
    ) {
        // The defaults read the live global state, so a call with no arguments uses the current
        // status. When not connected, "connecting" wins over "Bluetooth off", which wins over
        // plain "disconnected".
        if (!connected) {
            when {
                connecting -> renderDeviceConnecting()
                !BluetoothStateMonitor.isEnabled() -> renderDeviceDisconnected(
                    R.string.note_device_status_bluetooth_off
                )
                else -> renderDeviceDisconnected()
            }
            return
        }
        vDeviceStatus.setBackgroundResource(
            com.tmall.campus.ui.R.drawable.bg_00b276_stroke_white_0_5
        )
        vDeviceStatus.visible()
        // The connected state shows a battery icon, so the text gets its start margin back.
        applyBatteryTextIndent(hasIcon = true)
        val sn = boundDevice?.sn
        // 先用内存缓存的电量同步上屏
        DeviceInfoCache.getBattery(sn)?.let { renderBattery(it) }
        // The cached value above fills the card at once; this query then corrects it. The
        // isFinishing check stops a late result from touching a closing screen.
        lifecycleScope.launch {
            val battery = DeviceInfoCache.resolveBattery(sn, UteClipManager.queryBattery())
            if (isFinishing) return@launch
            renderBattery(battery)
        }
    }

    /**
     * Every battery render goes through ClipDeviceUtils with the gray text color. Both the query
     * path and the battery broadcast path use it.
     */
    private fun renderBattery(battery: ClipBatteryInfo?) {
        ClipDeviceUtils.renderClipBattery(
            battery,
            ivDeviceBattery,
            ivDeviceCharging,
            tvDeviceBattery,
            com.tmall.campus.ui.R.color.color_999999
        )
    }

    /**
     * 渲染「连接中」：橙点 + 橙字「连接中」。
     */
    private fun renderDeviceConnecting() {
        vDeviceStatus.setBackgroundResource(
            com.tmall.campus.ui.R.drawable.bg_ffa24c_stroke_white_0_5
        )
        vDeviceStatus.visible()
        // Both battery icons are hidden while connecting, so the indent drops to 0 and the status
        // text sits right after the dot.
        ivDeviceBattery.gone()
        ivDeviceCharging.gone()
        applyBatteryTextIndent(hasIcon = false)
        tvDeviceBattery.text = Resource.getString(R.string.note_device_status_connecting)
        tvDeviceBattery.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FFA24C))
        tvDeviceBattery.visible()
    }

    /**
     * 渲染「未连接」类状态：灰点 + 灰字（默认「未连接」）。
     */
    private fun renderDeviceDisconnected(
        statusRes: Int = R.string.note_device_status_disconnected
    ) {
        vDeviceStatus.setBackgroundResource(
            com.tmall.campus.ui.R.drawable.bg_d6d6d6_stroke_white_0_5
        )
        vDeviceStatus.visible()
        ivDeviceBattery.gone()
        ivDeviceCharging.gone()
        applyBatteryTextIndent(hasIcon = false)
        tvDeviceBattery.text = Resource.getString(statusRes)
        tvDeviceBattery.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_999999))
        tvDeviceBattery.visible()
    }

    /**
     * 电池文字的起始间距随态调整：有电池 icon 时 3dp，无电池 icon 时为 0。
     * 同态下不重复写 LayoutParams。
     */
    private fun applyBatteryTextIndent(hasIcon: Boolean) {
        // Does nothing if the parent does not supply margin params. Example: hasIcon=true gives
        // the dp_3 dimension truncated to Int. A repeated call in the same state returns at the
        // equality check, so no extra layout pass is requested.
        val lp = tvDeviceBattery.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val targetStart = if (hasIcon) Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_3).toInt() else 0
        if (lp.marginStart == targetStart) return
        lp.marginStart = targetStart
        tvDeviceBattery.layoutParams = lp
    }

    /**
     * 协程内同步已绑设备列表，并按需触发自动连接。
     *
     *  - 首个设备有 deviceSn → 持久化 + 渲染已绑卡片；已连接时补跑离线同步，否则发起自动连接。
     *  - 无 deviceSn → 视为无设备，清除持久化，展示未绑定卡片。
     *  - 同一时刻只允许一个自动连接协程在跑（[autoConnectJob] 判重）。
     */
    private fun syncAndAutoConnectDevice() {
        lifecycleScope.launch {
            ClipLogger.report("connect", "连接-进入听记主页自动发起")
            // A null list means the fetch gave nothing usable, so the card stays as it was. An
            // empty list gives a null summary below and is handled as "no device".
            val devices = viewModel.fetchBoundDeviceList() ?: return@launch
            if (isFinishing) return@launch
            val summary = devices.getOrNull(0)
            boundDevice = summary?.toBoundDeviceInfo()
            // Saving or clearing keeps BoundDeviceStore in line with the server, so the next
            // initView shows the right card right away.
            boundDevice?.let { BoundDeviceStore.save(it) } ?: run { BoundDeviceStore.clear() }
            updateDeviceEntry()

            // A blank sn is handled the same as a missing one.
            val sn = summary?.deviceSn?.takeIf { it.isNotBlank() }
            if (sn == null) {
                // 无绑定设备：取消进行中的自动连接，断开已连接的设备，并刷新底部按钮
                autoConnectJob?.cancel()
                // Disconnects only while the connect state reads 2, the value the connect observer
                // treats as connected.
                if (UteClipManager.connectStateFlow.value == 2) {
                    UteClipManager.disconnect()
                }
                renderAudioEntry(deviceReady = false)
                return@launch
            }
            // Already connected, so no connect attempt is needed; only the offline sync is started
            // if it is idle.
            if (UteClipManager.isConnected) {
                // 已连接 → 补跑一次离线录音同步
                OfflineSyncManager.startIfIdle()
                return@launch
            }
            // 已在发起中 → 不重复触发
            if (autoConnectJob?.isActive == true) return@launch
            // A child of the outer lifecycleScope coroutine, so it is cancelled with the activity.
            // The outcome is read from UteClipManager.isConnected after tryAutoConnect finishes,
            // not from a return value.
            autoConnectJob = launch {
                ClipConnectingState.track {
                    DeviceAutoConnector.tryAutoConnect(sn)
                }
                // Skips UI work if the activity began finishing while the connect attempt was in
                // progress.
                if (isFinishing) return@launch
                val connected = UteClipManager.isConnected
                renderAudioEntry(deviceReady = connected)
                // 连接成功后启动离线录音同步
                if (connected) OfflineSyncManager.startIfIdle()
            }
        }
    }

    /**
     * All clicks are throttled. The event and device observers below are tied to this activity.
     */
    private fun registerListeners() {
        llCourseFilter.setOnThrottleClickListener { showFilterDialog() }
        ivBack.setOnThrottleClickListener { finish() }
        llAddDevice.setOnThrottleClickListener {
            DRouter.build("/ainote/bindDevice").start(this)
        }
        clDeviceBound.setOnThrottleClickListener {
            DRouter.build("/ainote/deviceSettings").start(this)
        }
        flNoteSetting.setOnThrottleClickListener {
            DRouter.build("/ainote/settings").start(this)
        }
        flAudioEntry.setOnThrottleClickListener {
            Logger.viewClick("page_note_home", BlockEnum.NOTE_FLOAT_RECORD_BUTTON.block, null)
            AudioTransEntryHelper.launchAuto(this)
        }
        // Example: count 1 and 3,600,000 ms, with a deleted note of 5,400,000 ms, gives count 0
        // and duration 0. coerceAtLeast keeps both values from going negative.
        LiveEventBus.on(NoteDeleteEvent::class.java).observe(this) { event ->
            // 删除后本地扣减笔记数和累计时长
            currentNoteCount = (currentNoteCount - 1).coerceAtLeast(0)
            currentTotalDurationMs = (currentTotalDurationMs - event.audioDurationMs).coerceAtLeast(0L)
            renderStats()
        }
        LiveEventBus.on(NoteCollectEvent::class.java).observe(this) {
            // 收藏状态变化后刷新「全部」与「收藏」两个 Tab
            refreshTabs(AINoteListFragment.Type.ALL, AINoteListFragment.Type.FAV)
        }
        // An edit can change course data, so the "filter" course list is reloaded in the
        // background.
        LiveEventBus.on(NoteEditEvent::class.java).observe(this) {
            lifecycleScope.launch { viewModel.loadCourseData("filter") }
        }
        // 设备连接态驱动卡片状态和底部语音悬浮按钮
        observeClipConnectState { state ->
            val connected = state == 2
            // 未绑设备时卡片隐藏，无需刷新状态
            if (boundDevice != null) refreshBoundBattery(connected = connected)
            // Runs even with no bound device, so the floating button still follows the connection
            // state.
            renderAudioEntry(deviceReady = connected)
        }
        // 未连接时按「连接中」变化刷新卡片
        observeClipConnecting { connecting ->
            if (boundDevice == null) return@observeClipConnecting
            // While connected the card shows the battery, so connecting changes only matter when
            // the state is not 2. The observed value is passed in rather than read again.
            if (UteClipManager.connectStateFlow.value != 2) {
                refreshBoundBattery(connected = false, connecting = connecting)
            }
        }
        // 系统蓝牙开关变化 → 未连接时刷新卡片状态
        observeBluetoothEnabled {
            if (boundDevice == null) return@observeBluetoothEnabled
            // A Bluetooth toggle only changes the disconnected wording, so a connected card is
            // left alone.
            if (UteClipManager.connectStateFlow.value != 2) {
                refreshBoundBattery(connected = false)
            }
        }
        // 设备电量广播 → 已连接时刷新电量，低电量时弹窗
        observeClipBattery { battery ->
            if (UteClipManager.connectStateFlow.value != 2) return@observeClipBattery
            if (boundDevice == null) return@observeClipBattery
            // The resolved value is shown, while the raw broadcast goes to LowBatteryAlerter. A
            // non-null percent from it opens the low-battery dialog.
            val clipBattery = DeviceInfoCache.resolveBattery(boundDevice?.sn, battery)
            renderBattery(clipBattery)
            LowBatteryAlerter.onBattery(battery)?.let { percent ->
                ClipDeviceUtils.showLowBatteryDialog(this, percent)
            }
        }
        // 设备端发起录音时自动进入转写
        clipCapability?.registerDeviceRecordListener(deviceRecordListener)
    }

    /**
     * 按设备连接态切换底部语音悬浮按钮的背景与图标；状态未变时跳过。
     */
    private fun renderAudioEntry(deviceReady: Boolean) {
        // audioEntryConnected starts as null, so the first call always renders. After that, only a
        // real change in state redraws the background and icon.
        if (audioEntryConnected == deviceReady) return
        audioEntryConnected = deviceReady
        flAudioEntry.setBackgroundResource(
            if (deviceReady) R.drawable.bg_00b276_circle_stroke_white
            else R.drawable.bg_8474ff_circle,
        )
        renderEntryIcon()
    }

    /** 切换底部悬浮图标：设备发起的录音中显示暂停图，否则显示 PAG（录音中停在当前帧）。 */
    private fun renderEntryIcon() {
        // Three outcomes. A recording started by the device shows the static pause image. A
        // recording started in the app freezes the PAG on its current frame. With no recording,
        // the right PAG file is chosen and played.
        val repo = AudioTransRepository
        val recording = repo.state.value.isRecording
        // 设备发起的录音中：显示暂停图标
        if (recording && repo.isDeviceSessionActive) {
            pagIcon.invisible()
            ivEntry.visible()
            ivEntry.setImageResource(R.drawable.device_record_pause)
            return
        }
        pagIcon.visible()
        ivEntry.gone()
        if (recording) {
            pagIcon.pauseAtCurrentFrame()
        } else {
            // The file is only swapped when nothing is recording, so a frozen animation is never
            // replaced in the middle of a recording.
            applyPagPath()
            pagIcon.safePlay()
        }
    }

    private fun applyPagPath() {
        // Only a confirmed ready device (true) picks the device-record animation; null and false
        // both fall back to the default icon.
        val targetPagPath = if (audioEntryConnected == true) {
            "assets://pag/ainote_device_record.pag"
        } else {
            "assets://pag/ainote_icon.pag"
        }
        if (currentPagPath == targetPagPath) return
        currentPagPath = targetPagPath
        pagIcon.setPath(targetPagPath)
    }

    fun updateStats(noteCount: String?, totalDurationMs: Long?) {
        // A null or non-numeric count becomes 0, and a null duration becomes 0 ms.
        currentNoteCount = noteCount?.toIntOrNull() ?: 0
        currentTotalDurationMs = totalDurationMs ?: 0L
        renderStats()
    }

    private fun renderStats() {
        tvNoteCount.text = formatNoteCount(currentNoteCount)
        tvRecordDuration.text = formatDuration(currentTotalDurationMs)
    }

    private fun formatNoteCount(count: Int): String {
        val safeCount = count.coerceAtLeast(0)
        // Example: 10000 shows the max string, while 9999 shows "9999"; negative counts become 0
        // first.
        return if (safeCount > 9999) {
            Resource.getString(R.string.note_stats_count_max)
        } else {
            safeCount.toString()
        }
    }

    private fun formatDuration(totalMs: Long): String {
        // Integer division gives tenths of an hour. Example: 5,400,000 ms / 360,000 = 15, so
        // hours=1 and decimal=5, shown as 1.5. 359,999 ms gives 0, which shows the zero string.
        val tenthsOfHour = totalMs.coerceAtLeast(0L) / 360_000L
        return when {
            tenthsOfHour <= 0L -> {
                // 单位小时，保留一位小数，不足 0.1 小时显示 0 小时
                Resource.getString(R.string.note_stats_duration_zero)
            }
            // 99,999 tenths is 9999.9 hours; anything above it shows the max string.
            tenthsOfHour > 99_999L -> {
                // 显示上限：9999.9 小时
                Resource.getString(R.string.note_stats_duration_max)
            }
            else -> {
                val hours = tenthsOfHour / 10
                val decimal = tenthsOfHour % 10
                Resource.getString(R.string.note_stats_duration_format, hours.toString(), decimal.toString())
            }
        }
    }

    private fun showFilterDialog() {
        // Course data is awaited before the dialog is built, so setCourses gets a fresh list. Each
        // tap creates a new dialog instance.
        lifecycleScope.launch {
            viewModel.loadCourseData("filter")
            val dialog = GroupFilterDialog.newInstance("filter").also {
                it.setCourses(viewModel.courseData)
                it.setInitialSelected(lastCategory)
                it.setOnConfirmListener { course ->
                    tvFilterCourse.text = course
                    // The "all" label is the only default choice, and it becomes a null course
                    // below.
                    val isDefault = course == Resource.getString(com.tmall.campus.ui.R.string.all_group)
                    // 选中具体课程时文字与图标切到选中态，回到默认时恢复
                    tvFilterCourse.setTextColor(
                        Resource.getColor(
                            if (isDefault) com.tmall.campus.ui.R.color.color_191919
                            else com.tmall.campus.ui.R.color.color_8474FF
                        )
                    )
                    ivFilterCourse.setImageResource(
                        if (isDefault) R.drawable.ic_default_filter else R.drawable.ic_selected_filter
                    )
                    // Picking the same course again restyles the label but triggers no reload. The
                    // adapter covers pages created later, and existing fragments are updated
                    // directly.
                    if (lastCategory != course) {
                        lastCategory = course
                        val category = if (isDefault) null else course
                        fragmentAdapter.updateCourse(category)
                        supportFragmentManager.fragments
                            .filterIsInstance<AINoteListFragment>()
                            .forEach { it.updateCourse(category) }
                    }
                }
            }
            dialog.show(supportFragmentManager, "course_filter")
        }
    }

    private fun observeRecordingState() {
        // Collects for the whole life of lifecycleScope, even in the background, so the entry icon
        // follows every recording state change.
        lifecycleScope.launch {
            AudioTransRepository.state.collect { renderEntryIcon() }
        }
    }

    /**
     * Only fragments whose type is among the given types reload, for example ALL and FAV after a
     * collect event.
     */
    private fun refreshTabs(vararg types: AINoteListFragment.Type) {
        supportFragmentManager.fragments
            .filterIsInstance<AINoteListFragment>()
            .filter { it.type in types }
            .forEach { it.refreshList() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so returning from the bind or settings
        // screens picks up device changes.
        syncAndAutoConnectDevice()
        if (NoteDetailActivity.needRefreshList) {
            // The shared flag is cleared before the reload, so one detail-page change causes
            // exactly one refresh of every list.
            NoteDetailActivity.needRefreshList = false
            supportFragmentManager.fragments
                .filterIsInstance<AINoteListFragment>()
                .forEach { it.refreshList() }
        }
    }

    /** 设备端主动开始录音的监听（经 [ClipRecorderCapability] 注册） */
    private val deviceRecordListener = object : ClipRecorderCapability.DeviceRecordListener {
        // The callback can arrive on any thread, so work is moved to the UI thread. It is dropped
        // if the activity is finishing or destroyed, or if a transcription session already exists.
        override fun onDeviceRecordStart(sessionId: String?) {
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (AudioTransRepository.isSessionActive()) return@runOnUiThread // 已有转写会话
                AudioTransEntryHelper.launchFromDeviceRecord(this@AINoteListActivity, sessionId)
            }
        }
    }

    override fun onDestroy() {
        // The listener is removed before the view teardown. The PAG view is then stopped and its
        // cache freed, and the mediator is detached before super.onDestroy.
        clipCapability?.unregisterDeviceRecordListener(deviceRecordListener)
        pagIcon.stopAndReset()
        pagIcon.freeCache()
        mediator?.detach()
        mediator = null
        super.onDestroy()
    }
}
