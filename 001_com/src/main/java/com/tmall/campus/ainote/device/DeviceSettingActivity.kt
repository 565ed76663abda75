/*
 * Shows the settings screen for the one bound recording clip. It reads the bound record from
 * BoundDeviceStore at start, fills the header and setting rows, and keeps the status badge,
 * battery and storage in step with observers for connection, connecting and Bluetooth state. Every
 * state change goes through renderCurrentStatus, which picks one Status and, on the first entry
 * into a settled connected state, calls refreshDeviceInfo to fetch battery and storage. The
 * connect button scans for a device whose SN matches the bound one, connects and binds it, then
 * writes the result back to the store and rebinds the views. Unbinding asks the server first when
 * an SN is known, then tears down the clip link, caches, offline staging and the stored binding,
 * and closes the screen.
 */
package com.tmall.campus.ainote.device

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.didi.drouter.annotation.Router
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.api.AINoteDeviceRepository
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.bean.BoundDeviceInfo
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.ainote.offline.OfflineSyncStore
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.SettingsItemView
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo

/**
 * Opened through the route path below; the screen needs a bound device in BoundDeviceStore, or
 * initView closes it at once.
 */
@Router(path = "/ainote/deviceSettings")
class DeviceSettingActivity : BaseActivity() {

    private lateinit var tvDeviceName: TextView
    private lateinit var llStatus: LinearLayout
    private lateinit var tvStatus: TextView
    private lateinit var ivBattery: BatteryView
    private lateinit var ivBatteryCharging: ImageView
    private lateinit var tvBattery: TextView
    private lateinit var ivImage: ImageView
    private lateinit var itemName: SettingsItemView
    private lateinit var itemSn: SettingsItemView
    private lateinit var itemFirmware: SettingsItemView
    private lateinit var itemStorage: SettingsItemView
    private lateinit var tvConnectDevice: TextView
    private lateinit var tvUnbind: TextView

    /**
     * Bound device record read in initView and replaced after a successful connect; the SN used
     * for caching, connecting and unbinding comes from here.
     */
    private var boundInfo: BoundDeviceInfo? = null
    /**
     * The current connect coroutine; connectDevice starts no new one while this is active, so
     * repeated taps do not launch parallel scans.
     */
    private var connectJob: Job? = null
    /**
     * Set once battery and storage have been fetched for the current connected session, and
     * cleared by any other state, so each reconnect refreshes exactly once.
     */
    private var deviceInfoLoaded = false
    /**
     * Last status drawn by renderStatus; it is null before the first render, so the first call
     * always draws.
     */
    private var renderedStatus: Status? = null

    /**
     * renderCurrentStatus picks these in priority order: connected beats connecting, which beats
     * Bluetooth off, then disconnected.
     */
    enum class Status { CONNECTED, CONNECTING, BLUETOOTH_OFF, DISCONNECTED }

    companion object {}

    override fun getLayoutId(): Int = R.layout.activity_ai_note_device_setting

    override fun getTrackPageName(): String = "page_note_device_settings"

    override fun initView() {
        tvDeviceName = findViewById(R.id.tv_device_name)
        llStatus = findViewById(R.id.ll_device_status)
        tvStatus = findViewById(R.id.tv_device_status)
        ivBattery = findViewById(R.id.iv_battery)
        ivBatteryCharging = findViewById(R.id.iv_battery_charging)
        tvBattery = findViewById(R.id.tv_device_battery)
        ivImage = findViewById(R.id.iv_device_image)
        itemName = findViewById(R.id.item_device_name)
        itemSn = findViewById(R.id.item_device_sn)
        itemFirmware = findViewById(R.id.item_device_firmware)
        itemStorage = findViewById(R.id.item_device_storage)
        tvConnectDevice = findViewById(R.id.tv_connect_device)
        tvUnbind = findViewById(R.id.tv_unbind)

        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        // With no bound device there is nothing to show, so the screen closes before any listener
        // or observer is registered.
        val info = BoundDeviceStore.get()
        if (info == null) {
            finish()
            return
        }
        boundInfo = info
        bindDeviceInfo(info)

        tvConnectDevice.setOnThrottleClickListener {
            connectDevice()
        }
        tvUnbind.setOnThrottleClickListener {
            showUnbindConfirm()
        }

        // Re-render the status whenever connection, connecting or bluetooth state changes.
        observeClipConnectState { renderCurrentStatus() }
        observeClipConnecting { renderCurrentStatus() }
        observeBluetoothEnabled { renderCurrentStatus() }
        observeClipBattery { battery ->
            // Ignore battery reports while disconnected.
            if (!UteClipManager.isConnected()) return@observeClipBattery
            // The live report goes through DeviceInfoCache.resolveBattery together with the bound
            // SN, and whatever that returns is drawn.
            val resolved = DeviceInfoCache.resolveBattery(
                sn = boundInfo?.sn,
                fresh = battery
            )
            renderBattery(resolved)
        }
    }

    override fun initData() {}

    private fun renderBattery(battery: ClipBatteryInfo?) {
        // Green tint only while charging; for a null or non-charging report the tint stays null
        // and renderClipBattery gets no override.
        val defaultTintRes = battery?.takeIf { it.isCharging }?.let { UiR.color.color_00B276 }
        ClipDeviceUtils.renderClipBattery(
            battery = battery,
            batteryView = ivBattery,
            ivCharging = ivBatteryCharging,
            tvBattery = tvBattery,
            textColorRes = defaultTintRes,
        )
    }

    private fun bindDeviceInfo(info: BoundDeviceInfo) {
        val placeholder = Resource.getString(R.string.note_device_field_placeholder)
        tvDeviceName.text = info.deviceName
        ivImage.load(info.imageUrl.orEmpty())

        // A missing name or SN shows the placeholder string; storage always starts as the
        // placeholder until refreshDeviceInfo fills it.
        itemName.setRightContent(info.deviceName ?: placeholder)
        itemSn.setRightContent(info.sn ?: placeholder)
        itemFirmware.setRightContent(info.firmwareVersion ?: placeholder)
        itemStorage.setRightContent(placeholder)

        // Firmware and storage rows are display-only here, so their arrows are hidden.
        itemFirmware.setRightArrowVisible(false)
        itemStorage.setRightArrowVisible(false)
    }

    private fun connectDevice() {
        // Returns without doing anything if there is no bound record, if the SN is null or blank,
        // or if an earlier attempt is still running.
        val info = boundInfo ?: return
        val targetSn = info.sn?.takeIf { it.isNotBlank() } ?: return
        if (connectJob?.isActive == true) return

        connectJob = lifecycleScope.launch {
            // If the clip is already connected, the status is only redrawn and no scan is made.
            if (UteClipManager.isConnected()) {
                renderCurrentStatus()
                return@launch
            }

            // Location permission and Bluetooth are checked before scanning; each failure opens
            // its own guide dialog and ends the attempt.
            when (DeviceScanner.checkScanPrecondition()) {
                DeviceScanner.ScanPrecondition.LocationDenied -> {
                    showOpenLocationDialog()
                    return@launch
                }
                DeviceScanner.ScanPrecondition.BluetoothDisabled -> {
                    showOpenBluetoothDialog()
                    return@launch
                }
                DeviceScanner.ScanPrecondition.Ready -> Unit
            }

            // Scan and connect run inside ClipConnectingState.track, the same object that
            // renderCurrentStatus asks through isConnecting.
            ClipConnectingState.track {
                val devices = DeviceScanner.scan()
                // The SN match ignores case, so a scanned "ab12" matches a bound "AB12"; the first
                // match in scan order is used.
                val target = devices.firstOrNull { it.sn.equals(targetSn, ignoreCase = true) }
                if (target == null) {
                    // The not-found toast is skipped if a connection came up in the meantime.
                    if (!UteClipManager.isConnected()) {
                        ToastUtils.showToast(
                            Resource.getString(R.string.note_scan_not_found),
                        )
                    }
                    return@track
                }
                when (val result = DeviceConnector.connectAndBind(target.address, info.bindToken)) {
                    is DeviceConnector.Result.Success -> {
                        // The stored SN and firmware are kept when the connect result or the scan
                        // entry has none; the store is then read again so boundInfo and the views
                        // show exactly what was saved.
                        BoundDeviceStore.save(
                            info.copy(
                                sn = result.sn ?: info.sn,
                                firmwareVersion = target.firmwareVersion ?: info.firmwareVersion,
                            )
                        )
                        BoundDeviceStore.get()?.let { latest ->
                            boundInfo = latest
                            bindDeviceInfo(latest)
                        }
                        DeviceStatusReporter.reportOnConnected(
                            sn = result.sn,
                            firmware = target.firmwareVersion,
                        )
                    }
                    DeviceConnector.Result.Failure -> {
                        ToastUtils.showToast(Resource.getString(R.string.note_connect_failed))
                    }
                }
            }
        }
    }

    private fun renderCurrentStatus() {
        val connected = UteClipManager.isConnected()
        val connecting = ClipConnectingState.isConnecting()
        // For example, connected and connecting both true gives CONNECTED for the badge, while the
        // info refresh below still waits until connecting is false.
        val status = when {
            connected -> Status.CONNECTED
            connecting -> Status.CONNECTING
            !BluetoothStateMonitor.isEnabled() -> Status.BLUETOOTH_OFF
            else -> Status.DISCONNECTED
        }
        renderStatus(status)
        // Battery and storage are fetched once per settled connection: deviceInfoLoaded blocks
        // repeat fetches while connected and is reset by any other state.
        if (connected && !connecting) {
            if (!deviceInfoLoaded) {
                deviceInfoLoaded = true
                refreshDeviceInfo()
            }
        } else {
            deviceInfoLoaded = false
        }
    }

    /**
     * Render the status badge + trailing content for [status].
     * No-op when the status is unchanged.
     */
    private fun renderStatus(status: Status) {
        if (renderedStatus == status) return
        renderedStatus = status
        when (status) {
            Status.CONNECTED -> {
                tvStatus.text = Resource.getString(R.string.note_device_status_connected)
                llStatus.setBackgroundResource(R.drawable.bg_eefaf6_corner_4)
                tvStatus.setTextColor(Resource.getColor(UiR.color.color_00B276))
                tvConnectDevice.gone()
                // Battery views are not touched here; once connected they are redrawn through
                // renderBattery, from refreshDeviceInfo and the battery observer.
                applyItemsTextColor(UiR.color.color_191919)
            }
            Status.CONNECTING -> {
                tvStatus.text = Resource.getString(R.string.note_device_status_connecting)
                llStatus.setBackgroundResource(R.drawable.bg_fff5ec_corner_4)
                tvStatus.setTextColor(Resource.getColor(UiR.color.color_FFA24C))
                tvConnectDevice.gone()
                ivBattery.gone()
                ivBatteryCharging.gone()
                tvBattery.gone()
                applyItemsTextColor(UiR.color.color_999999)
                // Keep Storage's previous value; refreshDeviceInfo() will overwrite on CONNECTED.
            }
            Status.BLUETOOTH_OFF, Status.DISCONNECTED -> {
                tvStatus.text = Resource.getString(
                    if (status == Status.BLUETOOTH_OFF) R.string.note_device_status_bluetooth_off
                    else R.string.note_device_status_disconnected
                )
                llStatus.setBackgroundResource(UiR.drawable.bg_f4f4f4_corner_4)
                tvStatus.setTextColor(Resource.getColor(UiR.color.color_999999))
                ivBattery.gone()
                ivBatteryCharging.gone()
                tvBattery.gone()
                // Storage goes back to the placeholder only in these two states, unlike
                // CONNECTING, which keeps the last value.
                itemStorage.setRightContent(Resource.getString(R.string.note_device_field_placeholder))
                applyItemsTextColor(UiR.color.color_999999)
                tvConnectDevice.visible()
            }
        }
    }

    /**
     * Sets one color on both label and value of all four setting rows: gray when not connected,
     * dark when connected.
     */
    private fun applyItemsTextColor(colorRes: Int) {
        listOf(itemName, itemSn, itemFirmware, itemStorage).forEach { item ->
            item.setContentColor(colorRes)
            item.setRightColor(colorRes)
        }
    }

    private fun showOpenLocationDialog() {
        // Skipped once the activity is finishing or destroyed, so no dialog is attached to a
        // closing screen.
        if (isFinishing || isDestroyed) return
        NormalConfirmDialog.newInstance(
            title = Resource.getString(R.string.note_location_denied_title),
            content = Resource.getString(R.string.note_location_denied_content),
            positiveBtnText = Resource.getString(R.string.note_go_open),
        ).setOnDismissListener { state ->
            if (!state) return@setOnDismissListener

            // Only a true dismiss state goes on. If system location is already on, app settings
            // open, otherwise the location settings page.
            if (DeviceUtils.isLocationEnabled(this)) {
                JumpPathUtils.openSettings(this)
            } else {
                JumpPathUtils.openLocationSettings(this)
            }
        }.show(supportFragmentManager, null)
    }

    private fun showOpenBluetoothDialog() {
        BluetoothGuide.show(this)
    }

    private fun refreshDeviceInfo() {
        val sn = boundInfo?.sn
        // Cached values for the SN are drawn at once so the rows are not empty; the live battery
        // and storage queries then run in a coroutine, and their results, resolved against the
        // cache, replace them.
        DeviceInfoCache.getBattery(sn)?.let(::renderBattery)
        DeviceInfoCache.getStorage(sn)?.let { itemStorage.setRightContent(ClipDeviceUtils.formatStorage(it)) }
        lifecycleScope.launch {
            val battery = DeviceInfoCache.resolveBattery(
                sn = sn,
                fresh = UteClipManager.queryBattery(),
            )
            val storage = DeviceInfoCache.resolveStorage(
                sn = sn,
                fresh = UteClipManager.queryStorageInfo(),
            )
            // Nothing is drawn if the activity is finishing by the time the queries return.
            if (isFinishing) return@launch
            renderBattery(battery)
            itemStorage.setRightContent(ClipDeviceUtils.formatStorage(storage))
        }
    }

    /**
     * Unbinding is refused with a toast while a device recording session is active. It is checked
     * both before the dialog and again on confirm, since a session can start in between.
     */
    private fun blockedByDeviceRecording(): Boolean {
        if (!AudioTransRepository.isDeviceSessionActive) return false
        ToastUtils.showToast(Resource.getString(R.string.note_device_unbind_recording))
        return true
    }

    private fun showUnbindConfirm() {
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) return
        if (blockedByDeviceRecording()) return
        UnbindDeviceDialog()
            .setConnected(UteClipManager.isConnected())
            .setOnConfirm { doUnbind() }
            .show(supportFragmentManager, null)
    }

    private fun doUnbind() {
        if (blockedByDeviceRecording()) return
        // A blank SN counts as none: the server call is skipped and only the local cleanup runs.
        val sn = boundInfo?.sn?.takeIf { it.isNotBlank() }
        val templateCode = boundInfo?.templateCode.orEmpty()

        lifecycleScope.launch {
            if (sn != null) {
                val response = AINoteDeviceRepository.unbindDevice(templateCode, sn)
                // A null or failed response stops with the server's message, or the generic one
                // when that is blank, and leaves the local binding untouched.
                if (response == null || !response.isSuccessful()) {
                    val msg = response?.message?.takeIf { it.isNotBlank() }
                        ?: Resource.getString(R.string.note_device_unbind_failed)
                    ToastUtils.showToast(msg)
                    return@launch
                }
            }

            // Local teardown order: drop the clip's binding and link, then the per-SN caches, the
            // low-battery alert state and offline data, and last the stored binding before
            // closing.
            UteClipManager.unbind(discoveryOnly = false)
            UteClipManager.disconnect()
            // Drop cached data for this SN.
            DeviceInfoCache.clear(sn)
            LowBatteryAlerter.reset()
            // Discard staged offline data before clearing the sync manager.
            OfflineSyncManager.discardStaged(sn)
            OfflineSyncStore.clearLocalStaging(sn)
            OfflineSyncManager.clear()
            // The store is cleared last; with no bound record, a reopened screen closes itself in
            // initView.
            BoundDeviceStore.clear()
            finish()
        }
    }
}
