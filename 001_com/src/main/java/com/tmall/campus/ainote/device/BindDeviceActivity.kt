/*
 * Runs the device-binding page: the user picks a supported device type, finds a device by
 * Bluetooth search or by scanning its code, then connects and binds it. All flow state lives in
 * the ViewModel, and the activity only observes `uiState` and renders it; every render first hides
 * every container and then shows the one for the current state. Connect and scan-block events are
 * one-shot, so each is cleared in the ViewModel before it is handled. Scanning a code has three
 * steps: `onScanClick` registers a listener on the global `ScanEngine`, `onDeviceCodeScanned`
 * stores the SN, and `onResume` passes it to the ViewModel. The back action returns from any flow
 * state to the device-type list before it closes the page.
 */
package com.tmall.campus.ainote.device

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.ainote.NoteRefreshHeader
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.FoundDevice
import com.tmall.campus.ainote.bean.getSnTail
import com.tmall.campus.ainote.bean.SupportDeviceTypeInfo
import com.tmall.campus.ainote.device.BindDeviceViewModel.ConnectEvent
import com.tmall.campus.ainote.device.BindDeviceViewModel.ScanBlockEvent
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.scancode.ScanEngine
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.FixedPAGView
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import kotlinx.coroutines.launch

@Router(path = "/ainote/bindDevice")
class BindDeviceActivity : BaseActivity() {

    /**
     * Getting the ViewModel through `ViewModelProvider` keeps one instance for this activity
     * across configuration changes, so flow state is not rebuilt when views are recreated.
     */
    val viewModel: BindDeviceViewModel by lazy {
        ViewModelProvider(this)[BindDeviceViewModel::class.java]
    }

    val adapter by lazy {
        // Rows in the multi-type list call the same scan and search handlers as the single-device
        // card, so both layouts start the same flows.
        BindDeviceAdapter(::onScanClick, ::onSearchClick)
    }
    val foundAdapter by lazy {
        // Each found-device row calls `onConnectClick`, and the result comes back as a
        // `connectEvent`.
        FoundDeviceAdapter(::onConnectClick)
    }

    lateinit var ivBack: ImageView
    lateinit var tvTitle: TextView

    lateinit var llSingleDevice: View
    lateinit var ivSingleDevice: ImageView
    lateinit var tvSingleName: TextView
    lateinit var tvSingleScan: TextView
    lateinit var tvSingleSearch: TextView
    lateinit var refreshDevices: SmartRefreshLayout
    lateinit var rvDevices: RecyclerView

    lateinit var llScanStatus: View
    lateinit var ivScanDevice: ImageView
    lateinit var pagScanDevice: FixedPAGView
    lateinit var ivScanWarn: ImageView
    lateinit var tvScanStatus: TextView
    lateinit var tvScanHint: TextView
    lateinit var tvScanRetry: TextView

    lateinit var rvFoundDevices: RecyclerView

    lateinit var llConnecting: View
    lateinit var tvConnectingName: TextView
    lateinit var tvConnectingSn: TextView
    lateinit var ivConnectingDevice: ImageView
    lateinit var pagConnectDevice: FixedPAGView

    // 扫码得到的设备 SN 与型号，在 onResume 中消费
    var pendingScanSn: String? = null
    /**
     * This can stay null while `pendingScanSn` is set, because `templateCode` is optional in the
     * scanned URL.
     */
    var pendingScanDeviceType: String? = null

    /**
     * 扫码结果回调：由 [com.tmall.campus.scancode.ScanEngine] 调用。
     */
    fun onDeviceCodeScanned(code: String?) {
        // The listener is removed before any check, so one registration handles exactly one
        // result, even a blank one.
        ScanEngine.onScanResultListener = null
        if (code.isNullOrBlank()) return

        // 通过 LocalUrlConfig.handleScanResult 将扫码内容转换为 App 内部的 url
        val actualUrl = LocalUrlConfig.handleScanResult(code)
        val uri = actualUrl?.toUri()

        // 判断是否为设备绑定页的路由
        val isBindDevicePath = uri?.scheme == "tmallcampus" &&
            "/${uri.host}${uri.path}" == "/ainote/bindDevice"

        // 提取 URL 中传递的设备编号
        val sn = uri?.getQueryParameter("deviceSn")?.takeIf { it.isNotBlank() }

        // 路由合法且取得设备编号 deviceSn
        if (isBindDevicePath && sn != null) {
            // 记录扫码结果，待页面恢复时消费
            pendingScanSn = sn
            // The ViewModel is not called here; `consumePendingScanResult` acts on these values
            // later.
            pendingScanDeviceType = uri?.getQueryParameter("templateCode")
        } else {
            // This covers any other route as well as a bind route whose `deviceSn` is missing or
            // blank.
            ToastUtils.showToast(Resource.getString(R.string.note_scan_code_invalid))
        }

    }

    override fun getTrackPageName(): String {
        return "page_note_bind_device"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_device
    }

    /**
     * `render` reads the lateinit views, which throw if used before they are assigned, so every
     * `findViewById` must run before `observeState`.
     */
    override fun initView() {
        // 状态栏沉浸式处理：顶部透明并使用深色状态栏图标
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        // 视图初始化 (View initialization)
        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        llSingleDevice = findViewById(R.id.ll_single_device)
        tvSingleName = findViewById(R.id.tv_single_name)
        ivSingleDevice = findViewById(R.id.iv_single_device)
        tvSingleScan = findViewById(R.id.tv_single_scan)
        tvSingleSearch = findViewById(R.id.tv_single_search)
        refreshDevices = findViewById(R.id.refresh_devices)
        rvDevices = findViewById(R.id.rv_devices)
        llScanStatus = findViewById(R.id.ll_scan_status)
        ivScanDevice = findViewById(R.id.iv_scan_device)
        pagScanDevice = findViewById(R.id.pag_scan_device)
        ivScanWarn = findViewById(R.id.iv_scan_warn)
        tvScanStatus = findViewById(R.id.tv_scan_status)
        tvScanHint = findViewById(R.id.tv_scan_hint)
        tvScanRetry = findViewById(R.id.tv_scan_retry)
        rvFoundDevices = findViewById(R.id.rv_found_devices)
        llConnecting = findViewById(R.id.ll_connecting)
        tvConnectingName = findViewById(R.id.tv_connecting_name)
        tvConnectingSn = findViewById(R.id.tv_connecting_sn)
        ivConnectingDevice = findViewById(R.id.iv_connecting_device)
        pagConnectDevice = findViewById(R.id.pag_connect_device)

        pagScanDevice.setPath("assets://pag/ainote_scan_device.pag")
        pagScanDevice.setRepeatCount(-1)
        pagConnectDevice.setPath("assets://pag/ainote_connect_device.pag")
        pagConnectDevice.setRepeatCount(-1)

        // 配置设备类型列表的下拉刷新，刷新结束后收起刷新头
        refreshDevices.setRefreshHeader(NoteRefreshHeader(this))
        // The `finally` block collapses the refresh header even when `loadDeviceList` throws or
        // the coroutine is cancelled.
        refreshDevices.setOnRefreshListener {
            lifecycleScope.launch {
                try {
                    viewModel.loadDeviceList()
                } finally {
                    refreshDevices.finishRefresh()
                }
            }
        }

        // 配置列表、绑定适配器、配置点击/返回逻辑
        rvDevices.layoutManager = LinearLayoutManager(this)
        rvDevices.adapter = adapter
        rvFoundDevices.layoutManager = LinearLayoutManager(this)
        rvFoundDevices.adapter = foundAdapter

        ivBack.setOnThrottleClickListener { handleBack() }

        // The observers are registered before `setTargetSn` and the first load, so the states
        // those calls produce are rendered.
        observeState()
        // 记录通过路由参数传入的目标设备
        viewModel.setTargetSn(
            intent.getStringExtra("deviceSn"),
            intent.getStringExtra("templateCode")
        )
        // 首次请求设备列表接口
        lifecycleScope.launch { viewModel.loadDeviceList() }
    }

    /** 监听 ViewModel 的 UI 状态、连接事件和扫描阻断事件 */
    fun observeState() {
        viewModel.uiState.observe(this) { render(it) }
        // The null check skips values that hold no pending event.
        viewModel.connectEvent.observe(this) { it?.let { event -> onConnectEvent(event) } }
        viewModel.scanBlockEvent.observe(this) { it?.let { event -> onScanBlocked(event) } }
    }

    /** 扫描被阻断：展示对应的指引，一次性事件消费后清空 */
    fun onScanBlocked(event: ScanBlockEvent) {
        // LiveData re-sends its last value to an observer that becomes active again, so clearing
        // first stops the same guidance from showing twice.
        viewModel.clearScanBlockEvent()
        when (event) {
            ScanBlockEvent.LocationDenied -> showOpenLocationDialog()
            ScanBlockEvent.BluetoothDisabled -> showOpenBluetoothDialog()
            ScanBlockEvent.DeviceRecording -> {
                ToastUtils.showToast(Resource.getString(R.string.note_bind_device_recording))
            }
        }
    }

    /** 弹出开启定位的引导弹窗 */
    fun showOpenLocationDialog() {
        // No dialog is added to an activity that is closing or already destroyed.
        if (isFinishing || isDestroyed) return
        NormalConfirmDialog.newInstance(
            Resource.getString(R.string.note_location_denied_title),
            Resource.getString(R.string.note_location_denied_content),
            Resource.getString(R.string.note_go_open)
        ).setOnDismissListener { confirmed ->
            if (!confirmed) return@setOnDismissListener
            // 系统定位服务已打开时跳转应用设置页，否则跳转系统定位设置页
            if (DeviceUtils.isLocationEnabled(this)) {
                // If location services are on but the dialog still appeared, the app's permission
                // is the likely block, so the app settings page opens instead of the system
                // location page.
                JumpPathUtils.openSettings(this)
            } else {
                JumpPathUtils.openLocationSettings(this)
            }
        }.show(supportFragmentManager, null)
    }

    /** 弹出开启蓝牙的指引 */
    fun showOpenBluetoothDialog() {
        BluetoothGuide.show(this)
    }

    /** 绑定成功、失败等连接流程事件处理 */
    fun onConnectEvent(event: ConnectEvent) {
        // The event is cleared for the same reason as in `onScanBlocked`, so that a redelivered
        // success cannot open a second dialog.
        viewModel.clearConnectEvent()
        when (event) {
            is ConnectEvent.Success -> showBindSuccessDialog()

            ConnectEvent.Failure -> {
                ToastUtils.showToast(Resource.getString(R.string.note_connect_failed))
            }

            is ConnectEvent.BindFailure -> {
                // A null server message falls back to the generic bind-failure text.
                ToastUtils.showToast(event.message ?: Resource.getString(R.string.note_bind_failed))
                // 失败事件要求关闭页面时结束当前页面
                if (event.closePage) finish()
            }
        }
    }

    /** 展示设备绑定成功的结果弹窗 */
    fun showBindSuccessDialog() {
        // 当前连接中状态对应的设备类型
        val deviceType = (viewModel.uiState.value as? BindDeviceUiState.Connecting)?.deviceType
        // The device type comes from the current state. If the state is no longer `Connecting`,
        // image and hint are both null. Confirm opens the note list, and any dismissal finishes
        // this page.
        BindSuccessDialog()
            .setDeviceImage(deviceType?.bindSuccessImageUrl)
            .setActionHint(deviceType?.bindTexts?.bindSuccess)
            .setOnConfirmAction { toNoteList() }
            .setOnDismissAction { finish() }
            .show(supportFragmentManager, null)
    }

    /** 跳转至笔记列表页，复用已有页面并清除其上的页面 */
    fun toNoteList() {
        // `CLEAR_TOP` with `SINGLE_TOP` brings an existing list page to the front and removes the
        // activities above it, this one included.
        DRouter.build("/ainote/list")
            .putExtra("router_start_activity_flags", Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .start(this)
    }

    /** 根据 UI 状态更新标题并显示对应的页面容器 */
    fun render(state: BindDeviceUiState) {
        // Hiding everything first means exactly one container is visible after each state change.
        hideAllContainers()
        tvTitle.text = Resource.getString(
            if (state is BindDeviceUiState.Found) R.string.note_select_device else R.string.note_bind_device
        )
        when (state) {
            is BindDeviceUiState.DeviceTypes -> renderDeviceTypes(state.devices)
            // 设备列表接口数据为空 (Empty Data) 显示
            is BindDeviceUiState.Empty -> renderEmpty(null)
            // 设备列表接口失败文案（无文案时以 common_error_tip 兜底）
            is BindDeviceUiState.Error -> renderEmpty(state.message)
            is BindDeviceUiState.Scanning -> renderScanning(state.deviceType)
            is BindDeviceUiState.NotFound -> renderNotFound(state.deviceType)
            is BindDeviceUiState.Found -> renderFound(state.deviceType, state.devices)
            is BindDeviceUiState.Connecting -> renderConnecting(state.deviceType, state.found)
        }
    }

    /** 隐藏所有的流程容器视图（含动画清理），为状态重绘做基础准备 */
    fun hideAllContainers() {
        // The error view that `renderEmpty` shows is cleared too, so a recovered state is not
        // hidden behind it.
        hideErrorView()
        llSingleDevice.gone()
        refreshDevices.gone()
        llScanStatus.gone()
        stopScanAnimation()
        rvFoundDevices.gone()
        llConnecting.gone()
        // Both animations are stopped, so a hidden container never keeps playing.
        pagConnectDevice.stopAndReset()
    }

    /** 停止并隐藏扫描阶段的 PAG 动画 */
    fun stopScanAnimation() {
        pagScanDevice.stopAndReset()
        pagScanDevice.gone()
    }

    /**
     * 设备类型列表展示：单个设备类型采用单设备展示模式，多个时展示列表
     */
    fun renderDeviceTypes(deviceList: List<SupportDeviceTypeInfo>) {
        // A list of size 1 shows the card, size 3 shows the list, and size 0 falls through to the
        // empty view.
        when {
            //  单设备类型展示模式
            deviceList.size == 1 -> {
                renderSingleDevice(deviceList[0])
            }
            // 展示列表多设备类型 DeviceType
            deviceList.size > 1 -> {
                renderMultiDevice(deviceList)
            }
            // 设备类型数量为 0,  Empty Data
            else -> {
                renderEmpty(null)
            }
        }
    }

    /** 单设备类型模式的设备卡片渲染 */
    fun renderSingleDevice(deviceType: SupportDeviceTypeInfo) {
        llSingleDevice.visible()
        tvSingleName.setText(deviceType.templateName)
        ivSingleDevice.load(
            deviceType.mainImageUrl.orEmpty(),
            android.R.color.transparent,
            backgroundColor = UiR.color.color_E1E1E1
        )
        // The click listeners are replaced on each render, so they capture the device type that is
        // shown now.
        tvSingleScan.setOnThrottleClickListener { onScanClick(deviceType) }
        tvSingleSearch.setOnThrottleClickListener { onSearchClick(deviceType) }
    }

    /** 多设备类型的可下拉刷新列表展示 */
    fun renderMultiDevice(deviceList: List<SupportDeviceTypeInfo>) {
        refreshDevices.visible()
        // The list is only submitted here; pull-to-refresh reloads it through the ViewModel, and
        // the new list comes back through `render`.
        adapter.submitList(deviceList)
    }

    /**
     * 渲染扫描设备时的扫描状态页
     */
    fun renderScanning(deviceType: SupportDeviceTypeInfo) {
        llScanStatus.visible()
        // 设备图片使用设备类型配置的 searchingImageUrl
        ivScanDevice.load(
            deviceType.searchingImageUrl.orEmpty(),
            android.R.color.transparent,
            backgroundColor = UiR.color.color_E1E1E1
        )
        // 扫描波浪 pag 动画
        pagScanDevice.visible()
        // `hideAllContainers` stopped the animation, so it is started again on every `Scanning`
        // render.
        pagScanDevice.safePlay()
        ivScanWarn.gone()
        tvScanStatus.setText(Resource.getString(R.string.note_scanning))
        // 使用设备配置的 searching 文案，为空或空白时回退到本地默认文案
        tvScanHint.text = deviceType.bindTexts?.searching.serverTextOr(R.string.note_scan_hint)
        tvScanHint.visible()
        tvScanRetry.gone()
    }

    /** 扫描未发现设备的状态页（可重新搜索） */
    fun renderNotFound(deviceType: SupportDeviceTypeInfo) {
        llScanStatus.visible()
        ivScanDevice.load(
            deviceType.searchingImageUrl.orEmpty(),
            android.R.color.transparent,
            backgroundColor = UiR.color.color_E1E1E1
        )
        ivScanWarn.visible()
        tvScanStatus.text = deviceType.bindTexts?.notFound.serverTextOr(R.string.note_scan_not_found)
        tvScanHint.gone()
        tvScanRetry.visible()
        // Retry runs a new Bluetooth search for the same type, which moves the state back to
        // `Scanning`.
        tvScanRetry.setOnThrottleClickListener { viewModel.startScan(deviceType) }
    }

    /** 后台配置文案为 null 或空白时返回对应的本地默认文案 */
    fun String?.serverTextOr(fallbackResId: Int): String =
        this?.takeIf { it.isNotBlank() } ?: Resource.getString(fallbackResId)

    /** 对应设备类型下搜索到的蓝牙设备列表展示 */
    fun renderFound(deviceType: SupportDeviceTypeInfo, devices: List<FoundDevice>) {
        rvFoundDevices.visible()
        // 列表中的设备图片使用设备类型的 mainImageUrl
        foundAdapter.imageUrl = deviceType.mainImageUrl
        // The image URL is set before the list is submitted, so the rows bound from this list use
        // this type's image.
        foundAdapter.submitList(devices)
    }

    /** 设备连接及绑定过程中的 UI 渲染 */
    fun renderConnecting(deviceType: SupportDeviceTypeInfo, found: FoundDevice) {
        llConnecting.visible()
        // 设备名称：优先使用搜索到的 deviceName，否则使用设备类型名称
        tvConnectingName.text = found.deviceName ?: deviceType.templateName
        // 设备 SN 尾号展示
        tvConnectingSn.text = found.getSnTail()?.let {
            // When `getSnTail` returns null the text is set to null, which leaves the SN line
            // empty.
            Resource.getString(R.string.note_device_sn_format, it)
        }
        // 设备图片使用设备类型的 mainImageUrl
        ivConnectingDevice.load(
            deviceType.mainImageUrl.orEmpty(),
            android.R.color.transparent,
            backgroundColor = UiR.color.color_E1E1E1
        )
        // `hideAllContainers` stopped this animation, so it is restarted on each `Connecting`
        // render.
        pagConnectDevice.safePlay()
    }

    /** 错误提示视图的容器 UI 和错误状态文案的渲染 */
    fun renderEmpty(message: String?) {
        // This view serves the `Empty` state, the `Error` state and a zero-length type list alike,
        // with no retry button.
        showErrorView(
            UiR.drawable.ic_empty,
            // 优先使用传入的错误文案，否则使用通用错误提示
            subtitle = message ?: Resource.getString(com.tmall.campus.apicenter.R.string.common_error_tip),
            showRetry = false
        )
    }

    /**
     * 扫码按钮点击事件
     */
    fun onScanClick(deviceType: SupportDeviceTypeInfo) {
        // 记录当前的设备类型，供扫码结果消费时使用
        scanClickedType = deviceType

        // 注册扫描监听，用于扫描结果的异步返回通知
        ScanEngine.onScanResultListener = ScanEngine.OnScanResultListener { _, code -> onDeviceCodeScanned(code) }
        // 打开扫码页，扫码页不执行后续动作，结果由上述监听处理
        DRouter.build("/tools/scan")
            .putExtra("needNoAction", "true")
            .start(this)
    }

    /**
     * This value is not cleared after use, so a later scan result reuses it until another scan
     * click replaces it.
     */
    var scanClickedType: SupportDeviceTypeInfo? = null

    fun consumePendingScanResult() {
        // 1. 消费待处理的扫码 sn 及对应的 type
        val sn = pendingScanSn ?: return
        // The pending values are cleared before use, so a second `onResume` cannot start the same
        // scan again.
        pendingScanSn = null
        val type = pendingScanDeviceType
        pendingScanDeviceType = null

        // 2. 存在点击扫码时的设备类型时，按 SN 开始搜索设备
        val targetType = scanClickedType ?: return
        // If `scanClickedType` is null, the SN is dropped because the pending fields are already
        // cleared. If it is set, the scanned `templateCode`, which may be null, and the clicked
        // type both go to the ViewModel.
        viewModel.startScanBySn(sn, type, targetType)
    }

    /** 搜索该设备类型的设备 */
    fun onSearchClick(deviceType: SupportDeviceTypeInfo) {
        // This starts a plain Bluetooth search with no target SN, and the results arrive as
        // `Found` or `NotFound` states.
        viewModel.startScan(deviceType)
    }

    /** 连接选中的设备 */
    fun onConnectClick(device: FoundDevice) {
        viewModel.connect(device)
    }

    /**
     * 返回处理：处于扫描、未找到、已找到或连接中状态时尝试回到设备类型展示状态，
     * 否则关闭页面。
     */
    private fun handleBack() {
        // `DeviceTypes`, `Empty` and `Error` skip the ViewModel and close the page. The flow
        // states close it only when `backToDeviceTypes` returns false.
        when (viewModel.uiState.value) {
            is BindDeviceUiState.Scanning,
            is BindDeviceUiState.NotFound,
            is BindDeviceUiState.Found,
            is BindDeviceUiState.Connecting -> {
                if (viewModel.backToDeviceTypes()) return
            }
            else -> Unit
        }
        finish()
    }

    /**
     * The system back action takes the same path as the toolbar back button.
     */
    override fun onBackPressed() = handleBack()

    override fun onResume() {
        // This also runs on the first resume, when nothing is pending and the method returns at
        // once.
        super.onResume()
        // 从扫码页返回后消费扫码结果
        consumePendingScanResult()
    }

    override fun onDestroy() {
        // 清除扫码监听并释放 PAG 动画资源
        ScanEngine.onScanResultListener = null
        pagScanDevice.stopAndReset()
        // Each PAG view is stopped before its cache is freed.
        pagScanDevice.freeCache()
        pagConnectDevice.stopAndReset()
        pagConnectDevice.freeCache()
        super.onDestroy()
    }

    companion object
}
