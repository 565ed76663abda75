/*
 * Drives the device binding screen through one LiveData state, plus two one-shot event channels
 * for connect results and scan blocks. The entry point loads the supported device types, then
 * either shows the list or, when a reconnect sn was supplied, pre-checks the bind status and scans
 * straight away. A scan with no target sn filters results by BLE name prefix for the user to pick
 * from; with a target sn it connects to the matching device. Connecting obtains a bind token with
 * retries, disconnects a different previously bound device, runs the connector and saves the
 * result locally. Jobs for pre-check, scan and connect are each kept singular by cancelling the
 * previous job before launching a new one.
 */
package com.tmall.campus.ainote.device

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.api.AINoteDeviceRepository
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.bean.BoundDeviceInfo
import com.tmall.campus.ainote.bean.DeviceBindStatus
import com.tmall.campus.ainote.bean.FoundDevice
import com.tmall.campus.ainote.bean.SupportDeviceTypeInfo
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.util.Resource

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager

/**
 * 设备绑定流程 ViewModel。
 *
 * 状态流转：加载 → 设备类型列表 → 扫描中 → 发现设备 → 连接中 → 连接成功 / 连接失败（回退到进入连接前的状态）。
 *
 * 已绑定设备重连：
 * - targetSn 非空时跳过设备类型选择页，按 targetDeviceType 选定设备类型后直接扫描；
 * - 扫描结果只按 sn 匹配目标设备（不走 blePrefix 筛选）。
 */
class BindDeviceViewModel : ViewModel() {

    /**
     * Written with postValue from plain calls and with value inside viewModelScope coroutines,
     * which run on the main thread.
     */
    val uiState = MutableLiveData<BindDeviceUiState>()

    /**
     * One-shot outcomes of the connect flow, consumed by the page and then reset through
     * clearConnectEvent.
     */
    sealed class ConnectEvent {
        // sn comes from the connector result and may be null even when the scanned device had one.
        data class Success(val sn: String?) : ConnectEvent()
        /**
         * 绑定凭证获取失败或设备已被他人绑定。
         * [message] 为提示文案（可空）；[closePage] 为 true 时直接关闭页面，false 时回到设备类型选择页。
         */
        data class BindFailure(val message: String?, val closePage: Boolean) : ConnectEvent()
        // Posted when the connector fails or the old link cannot be dropped; the UI state has
        // already been reset to the caller's fallback.
        object Failure : ConnectEvent()
    }

    /** 扫描/连接前置条件不满足时通知页面提示，区分命中原因。 */
    sealed class ScanBlockEvent {
        object LocationDenied : ScanBlockEvent()
        object BluetoothDisabled : ScanBlockEvent()
        /** 设备录音会话进行中。 */
        object DeviceRecording : ScanBlockEvent()
    }

    /**
     * Nullable so the page can clear a handled event and not replay it after recreation.
     */
    val connectEvent = MutableLiveData<ConnectEvent?>()

    /**
     * Reset to null by clearScanBlockEvent after the page has shown its prompt.
     */
    val scanBlockEvent = MutableLiveData<ScanBlockEvent?>()

    /** 入参 sn：非空时跳过设备类型列表直接扫描（已绑定设备重连）。 */
    private var targetSn: String? = null

    /** 入参 deviceType：仅 targetSn 非空时生效，用于在设备类型列表中选定设备类型。 */
    private var targetDeviceType: String? = null

    /**
     * Cached list state that the connect flow can return to. Set when the list is shown or when a
     * fallback is a DeviceTypes state. Read by startScanBySn, onBindTokenFailed and
     * backToDeviceTypes.
     */
    private var lastDeviceTypes: BindDeviceUiState.DeviceTypes? = null
    /**
     * Only one scan runs at a time: startScan cancels the previous job, and stopScan clears it
     * before a connection starts.
     */
    private var scanJob: Job? = null
    private var connectJob: Job? = null
    /** 绑定态预检 Job：getDeviceBindStatus → [startScan]。 */
    private var preCheckJob: Job? = null

    /** 绑定页入参：已绑定设备重连时的目标 sn/deviceType，传空则清除。 */
    fun setTargetSn(sn: String?, deviceType: String?) {
        // Blank values become null, so an sn of "  " behaves exactly like no reconnect target.
        targetSn = sn?.takeIf { it.isNotBlank() }
        targetDeviceType = deviceType?.takeIf { it.isNotBlank() }
    }

    /**
     * 页面入口：拉取支持的设备类型列表后分发：
     * - 失败 → Error；
     * - 列表为空 → Empty；
     * - 否则交给 [onDeviceListReady]。
     * 列表项可能为 null，入口处 `filterNotNull()`。
     */
    suspend fun loadDeviceList() {
        // Suspends, so the caller supplies the coroutine; results are posted with postValue
        // because the calling thread is not fixed.
        val resp = AINoteDeviceRepository.getSupportDeviceTypes()
        if (resp == null || !resp.isSuccessful) {
            uiState.postValue(BindDeviceUiState.Error(resp?.message))
            return
        }
        // A missing data or list counts as empty, and null entries are dropped before the
        // emptiness check.
        val devices = resp.data?.list?.filterNotNull().orEmpty()
        if (devices.isEmpty()) {
            uiState.postValue(BindDeviceUiState.Empty)
            return
        }
        onDeviceListReady(devices)
    }

    /** 拉到设备列表后按入参分流：有 targetSn 时预检绑定态后直接扫描，否则展示设备类型列表。 */
    fun onDeviceListReady(devices: List<SupportDeviceTypeInfo>) {
        val sn = targetSn
        if (sn != null) {
            // Example: targetDeviceType "A" with list [B, C] finds no match and falls back to B,
            // the first entry.
            val target = devices.firstOrNull { it.templateCode == targetDeviceType } ?: devices.firstOrNull()
            if (target == null) {
                uiState.postValue(BindDeviceUiState.Empty)
                return
            }
            // The list goes in only as the conflict fallback; lastDeviceTypes is not set here and
            // is recorded only if that fallback is used.
            startScanIfBindable(target, sn, BindDeviceUiState.DeviceTypes(devices))
            return
        }
        val state = BindDeviceUiState.DeviceTypes(devices)
        lastDeviceTypes = state
        uiState.postValue(state)
    }

    /**
     * 已绑定设备重连入口：按 deviceType 在已加载的设备类型列表中查找设备类型，
     * 未命中时使用 [fallbackType]。
     */
    fun startScanBySn(sn: String, deviceType: String?, fallbackType: SupportDeviceTypeInfo) {
        setTargetSn(sn, deviceType)
        // targetDeviceType is read after setTargetSn, so it is already normalised.
        val typeFromList = lastDeviceTypes?.devices?.firstOrNull { it.templateCode == targetDeviceType }
        val targetType = typeFromList ?: fallbackType
        // Without a cached list, a conflict or recording block lands on NotFound for the chosen
        // type.
        startScanIfBindable(targetType, sn, lastDeviceTypes ?: BindDeviceUiState.NotFound(targetType))
    }

    /**
     * 设备录音会话进行中时禁止扫描或连接；目标 sn 与当前绑定设备一致时不拦截。
     */
    fun blockedByDeviceRecording(sn: String?): Boolean {
        if (!AudioTransRepository.isDeviceSessionActive) return false
        val bound = BoundDeviceStore.get()?.sn?.takeIf { it.isNotBlank() } ?: return true
        return !sn.equals(bound, ignoreCase = true)
    }

    fun startScanIfBindable(deviceType: SupportDeviceTypeInfo, sn: String, conflictFallback: BindDeviceUiState) {
        // Checked before any network call, so a recording session stops the flow without querying
        // bind status.
        if (blockedByDeviceRecording(sn)) {
            onBindBlockedByRecording(conflictFallback)
            return
        }
        // Cancelling the old pre-check keeps a stale response from starting a second scan.
        preCheckJob?.cancel()
        preCheckJob = viewModelScope.launch {
            // Without a template code there is nothing to query, so the pre-check is skipped and
            // scanning starts directly.
            val code = deviceType.templateCode?.takeIf { it.isNotBlank() }
            if (code == null) {
                startScan(deviceType)
                return@launch
            }
            val resp = AINoteDeviceRepository.getDeviceBindStatus(code, sn)
            val status = resp.data?.bindStatus
            Logger.i(TAG, "precheck bindStatus sn=$sn status=$status")
            ClipLogger.report("connect", "绑定页-绑定态预检", "sn=$sn", "bindStatus=$status")
            // Only status 1 stops here. A null status from a failed request still scans, and
            // acquireBindToken makes the final decision.
            when (status) {
                BIND_STATUS_BOUND_BY_OTHER -> onBindConflict(conflictFallback)
                else -> startScan(deviceType)
            }
        }
    }

    /** 绑定失败兜底：清除重连入参并回到 fallback 态；fallback 为设备类型列表时记为 lastDeviceTypes。 */
    fun fallbackToBindableState(fallback: BindDeviceUiState) {
        // Clearing the target means a later startScan takes the prefix-filter path, not the
        // sn-match path.
        setTargetSn(null, null)
        (fallback as? BindDeviceUiState.DeviceTypes)?.let { lastDeviceTypes = it }
        uiState.postValue(fallback)
    }

    /** 设备已被他人绑定：提示并回到可绑定状态。 */
    fun onBindConflict(fallback: BindDeviceUiState) {
        // The state is reset before the event is posted, so the page sees the fallback state when
        // it reacts to BindFailure(closePage=false).
        fallbackToBindableState(fallback)
        connectEvent.postValue(ConnectEvent.BindFailure(Resource.getString(R.string.note_bind_conflict), false))
    }

    /** 录音中拦截绑定，回到可绑定状态。 */
    fun onBindBlockedByRecording(fallback: BindDeviceUiState) {
        fallbackToBindableState(fallback)
        scanBlockEvent.postValue(ScanBlockEvent.DeviceRecording)
    }

    fun startScan(deviceType: SupportDeviceTypeInfo) {
        // With no target sn, any active session blocks scanning while a bound device is stored,
        // because a null sn never equals the stored sn.
        if (blockedByDeviceRecording(targetSn)) {
            scanBlockEvent.postValue(ScanBlockEvent.DeviceRecording)
            fallbackOnScanBlocked(deviceType)
            return
        }
        ClipLogger.report("scan", "绑定页-扫描发起", "templateCode=${deviceType.templateCode ?: ""}", "targetSn=${targetSn ?: ""}")
        scanJob?.cancel()
        // viewModelScope runs on the main thread, which is why uiState.value is assigned directly
        // inside this job.
        scanJob = viewModelScope.launch {
            // 目标设备已连接时跳过扫描，直接走连接流程。
            val connectedTarget = connectedTargetDevice()
            if (connectedTarget != null) {
                Logger.i(TAG, "target device already connected, skip scan sn=${connectedTarget.sn}")
                // NotFound is the fallback, so a failed reconnect of an already connected device
                // shows NotFound, not the previous screen.
                startConnect(deviceType, connectedTarget, BindDeviceUiState.NotFound(deviceType))
                return@launch
            }
            // A denied precondition posts the prompt; the state changes only when a target sn
            // exists.
            when (DeviceScanner.checkScanPrecondition()) {
                DeviceScanner.ScanPrecondition.LocationDenied -> {
                    scanBlockEvent.postValue(ScanBlockEvent.LocationDenied)
                    fallbackOnScanBlocked(deviceType)
                    return@launch
                }
                DeviceScanner.ScanPrecondition.BluetoothDisabled -> {
                    scanBlockEvent.postValue(ScanBlockEvent.BluetoothDisabled)
                    fallbackOnScanBlocked(deviceType)
                    return@launch
                }
                DeviceScanner.ScanPrecondition.Ready -> Unit
            }
            uiState.value = BindDeviceUiState.Scanning(deviceType)
            val devices = DeviceScanner.scan()
            // With no target sn, the block shows the filtered results and ends the job; otherwise
            // sn holds the target for matching.
            val sn = targetSn ?: run {
                val filtered = filterByBlePrefix(devices, deviceType.blePrefix)
                // 命中前缀的子集 → 展示供用户选择；未命中 → NotFound。blePrefix 按 startsWith 匹配，不做模糊命中。
                uiState.value = if (filtered.isEmpty()) BindDeviceUiState.NotFound(deviceType) else BindDeviceUiState.Found(deviceType, filtered)
                return@launch
            }
            // Matching ignores case, and devices with a null sn never match.
            val target = devices.firstOrNull { it.sn?.equals(sn, ignoreCase = true) == true }
            if (target != null) {
                startConnect(deviceType, target, BindDeviceUiState.NotFound(deviceType))
            } else {
                uiState.value = BindDeviceUiState.NotFound(deviceType)
            }
        }
    }

    /**
     * 多设备筛选：`blePrefix` 作前端过滤规则，设备名前缀命中的条目保留、未命中的滤掉；blePrefix 为空时不过滤。
     */
    fun filterByBlePrefix(devices: List<FoundDevice>, blePrefix: String?): List<FoundDevice> {
        // A null or blank prefix keeps every scanned device. Example: prefix "AB" keeps "abX1" and
        // drops "XAB".
        if (blePrefix.isNullOrBlank()) return devices
        // Devices without a name are always dropped once a prefix is set.
        val filtered = devices.filter { it.deviceName?.startsWith(blePrefix, ignoreCase = true) == true }
        Logger.d(TAG, "filter by blePrefix=$blePrefix total=${devices.size} matched=${filtered.size}")
        ClipLogger.report("scan", "绑定页-前缀过滤", "hit=${filtered.size}", "total=${devices.size}")
        return filtered
    }

    /** targetSn 入场且 UTE 已连接同 sn 时，合成 FoundDevice 复用连接流程。 */
    fun connectedTargetDevice(): FoundDevice? {
        val sn = targetSn ?: return null
        if (!UteClipManager.isConnected()) return null
        val bound = BoundDeviceStore.get()
        // The synthesized device is used only when the stored bound sn equals the target, ignoring
        // case; its address is null.
        if (bound?.sn?.equals(sn, ignoreCase = true) != true) return null
        return FoundDevice(bound.deviceName, bound.sn, address = null, firmwareVersion = bound.firmwareVersion)
    }

    /** 前置拦截兜底：有 targetSn 时整页 NotFound；否则保持当前态。 */
    fun fallbackOnScanBlocked(deviceType: SupportDeviceTypeInfo) {
        // With no target the current screen is kept; on the reconnect path, which has no list to
        // stay on, NotFound is shown.
        if (targetSn != null) {
            uiState.postValue(BindDeviceUiState.NotFound(deviceType))
        }
    }

    fun connect(found: FoundDevice) {
        // Ignored unless the screen currently shows Found, for example after backToDeviceTypes has
        // reset it; that Found state is also the fallback.
        val s = uiState.value as? BindDeviceUiState.Found ?: return
        startConnect(s.deviceType, found, s)
    }

    fun startConnect(deviceType: SupportDeviceTypeInfo, found: FoundDevice, fallback: BindDeviceUiState) {
        // The check uses the chosen device's sn, so reconnecting the currently bound device is
        // allowed during a session.
        if (blockedByDeviceRecording(found.sn)) {
            scanBlockEvent.postValue(ScanBlockEvent.DeviceRecording)
            uiState.postValue(fallback)
            return
        }
        ClipLogger.report("connect", "绑定页-连接发起", "sn=${found.sn ?: ""}")
        // Scanning stops and any earlier connect is cancelled before the Connecting state is
        // posted.
        stopScan()
        connectJob?.cancel()
        uiState.postValue(BindDeviceUiState.Connecting(deviceType, found))
        connectJob = viewModelScope.launch {
            // Null means onBindTokenFailed has already posted the state and BindFailure, so the
            // job just ends.
            val status = acquireBindToken(deviceType, found) ?: return@launch
            // The token is obtained first, so a failed token request leaves the old device
            // connected.
            if (!detachBoundDevice(found.sn)) {
                uiState.postValue(fallback)
                connectEvent.postValue(ConnectEvent.Failure)
                return@launch
            }
            // 服务端为未绑定但设备端仍报告已绑定时，连接前先解绑。
            val unbindFirst = status.bindStatus == BIND_STATUS_UNBOUND && found.deviceBound
            ClipLogger.report(
                "connect", "绑定页-设备端残留绑定判定",
                "sn=${found.sn ?: ""}", "bindStatus=${status.bindStatus}",
                "deviceBound=${found.deviceBound}", "unbindFirst=$unbindFirst",
            )
            when (val result = DeviceConnector.connectAndBind(found.address, status.bindToken, unbindFirst = unbindFirst)) {
                is DeviceConnector.Result.Success -> {
                    // The connector's sn wins over the scanned sn; the stored name is the template
                    // name, not the BLE name.
                    val info = BoundDeviceInfo(
                        sn = result.sn ?: found.sn,
                        templateCode = deviceType.templateCode,
                        deviceName = deviceType.templateName,
                        imageUrl = deviceType.mainImageUrl,
                        firmwareVersion = found.firmwareVersion,
                        bindToken = status.bindToken,
                    )
                    // 绑定设备信息落库本地。
                    BoundDeviceStore.save(info)
                    ClipLogger.report("connect", "绑定页-连接成功", "sn=${result.sn ?: found.sn ?: ""}")
                    connectEvent.postValue(ConnectEvent.Success(result.sn))
                    // Runs inside connectJob after Success is posted, so cancelling the job can
                    // stop this report.
                    reportBindToServer(deviceType.templateCode, result.sn ?: found.sn, found.firmwareVersion)
                }
                DeviceConnector.Result.Failure -> {
                    ClipLogger.reportError("connect", "绑定页-连接失败", "sn=${found.sn ?: ""}", "reason=connectOrHandshakeFailed")
                    uiState.postValue(fallback)
                    connectEvent.postValue(ConnectEvent.Failure)
                }
            }
        }
    }

    /** @return false：旧设备连接未能在超时内断开，由调用方回退并投 Failure。 */
    suspend fun detachBoundDevice(sn: String?): Boolean {
        // No stored device, or one with a blank sn, means nothing to detach.
        val bound = BoundDeviceStore.get() ?: return true
        val boundSn = bound.sn?.takeIf { it.isNotBlank() } ?: return true
        // The same device, ignoring case, keeps its link, and its offline sync and alert state are
        // not cleared.
        if (sn.equals(boundSn, ignoreCase = true)) return true
        val connected = UteClipManager.isConnected()
        Logger.i(TAG, "detach bound device boundSn=$boundSn newSn=$sn connected=$connected")
        // When nothing is connected, only the old device's offline sync and low battery state are
        // reset.
        if (!connected) {
            OfflineSyncManager.clear()
            LowBatteryAlerter.reset()
            return true
        }
        // Suspends until the link drops or the wait gives up; a false result leaves the old
        // device's local state untouched.
        val ok = UteClipManager.disconnectAndAwait()
        if (!ok) {
            ClipLogger.reportError("connect", "绑定-旧链未断超时", "boundSn=$boundSn", "newSn=${sn ?: ""}")
            return false
        }
        OfflineSyncManager.clear()
        LowBatteryAlerter.reset()
        return true
    }

    /**
     * 获取绑定凭证：
     * 1. 查询绑定态；
     * 2. `bindStatus == 1` → 被他人绑定，提示并结束；
     * 3. `bindStatus == 2` → 直接取 `data.bindToken`；
     * 4. `bindStatus == 0` → 调 bindDevice 拿 `bindToken`。
     * 其余情况（含 `bindToken` 为空）按可重试处理，最多 3 轮，每轮间隔线性递增。
     * @return null：已通过 [onBindTokenFailed] 投 BindFailure。
     */
    suspend fun acquireBindToken(deviceType: SupportDeviceTypeInfo, found: FoundDevice): DeviceBindStatus? {
        val templateCode = deviceType.templateCode?.takeIf { it.isNotBlank() }
        val sn = found.sn?.takeIf { it.isNotBlank() }
        // Missing identifiers fail at once, with no network call and a null message.
        if (templateCode == null || sn == null) {
            Logger.w(TAG, "acquireBindToken skipped: templateCode=$templateCode sn=$sn")
            onBindTokenFailed(null)
            return null
        }
        for (attempt in 1..BIND_TOKEN_MAX_ATTEMPTS) {
            val resp = AINoteDeviceRepository.getDeviceBindStatus(templateCode, sn)
            val status = resp.data?.bindStatus
            Logger.i(TAG, "getDeviceBindStatus sn=$sn status=$status attempt=$attempt")
            when (status) {
                BIND_STATUS_BOUND_BY_OTHER -> {
                    onBindTokenFailed(Resource.getString(R.string.note_bind_conflict))
                    return null
                }
                // Status 2 with a blank token falls through to the warning and the retry, not to
                // failure.
                BIND_STATUS_HAS_TOKEN -> resp.data?.takeIf { !it.bindToken.isNullOrBlank() }?.let { return it }
                BIND_STATUS_UNBOUND -> {
                    val bindResp = AINoteDeviceRepository.bindDevice(templateCode, sn, deviceType.templateName)
                    val bindToken = bindResp.data?.bindToken?.takeIf { it.isNotBlank() }
                    Logger.i(TAG, "bindDevice sn=$sn tokenReady=${bindToken != null} attempt=$attempt")
                    // A token from bindDevice is wrapped as status 0, so startConnect's
                    // unbindFirst check treats this device as newly bound.
                    if (bindToken != null) return DeviceBindStatus(bindStatus = BIND_STATUS_UNBOUND, bindToken = bindToken)
                }
            }
            ClipLogger.reportWarn("connect", "绑定-凭证单轮失败", "sn=$sn", "attempt=$attempt", "bindStatus=$status")
            // Example: round 1 fails and waits 1000 ms, round 2 fails and waits 2000 ms, and round
            // 3 fails with no wait before giving up.
            if (attempt < BIND_TOKEN_MAX_ATTEMPTS) delay(attempt * BIND_TOKEN_BACKOFF_BASE_MS)
        }
        ClipLogger.reportError("connect", "绑定-凭证重试耗尽", "sn=$sn", "attempts=$BIND_TOKEN_MAX_ATTEMPTS")
        onBindTokenFailed(null)
        return null
    }

    /** 失败兜底：有缓存的设备类型列表时回到列表并投 BindFailure(closePage=false)；否则投 BindFailure(closePage=true)。 */
    fun onBindTokenFailed(message: String?) {
        // With a cached list the page stays open on the type list; with none, closePage=true asks
        // the page to close.
        lastDeviceTypes?.let {
            uiState.postValue(it)
            connectEvent.postValue(ConnectEvent.BindFailure(message, closePage = false))
            return
        }
        connectEvent.postValue(ConnectEvent.BindFailure(message, closePage = true))
    }

    /** 绑定成功后上报设备状态。 */
    suspend fun reportBindToServer(templateCode: String?, sn: String?, fw: String?) {
        DeviceStatusReporter.reportOnBind(templateCode, sn, fw)
    }

    /** 页面处理完连接事件后清空一次性事件，避免重建时重复处理。 */
    fun clearConnectEvent() {
        // Assigned with value, so this must be called on the main thread.
        connectEvent.value = null
    }

    /** 页面弹完 Toast 后清空，避免配置变更重建时重放。 */
    fun clearScanBlockEvent() {
        scanBlockEvent.value = null
    }

    /** 在绑定流程内点「绑定设备」：从 NotFound/Scanning/Found 任意态回到设备类型选择态，取消进行中的扫描/连接 Job（无缓存 list 时保留原态）。 */
    fun backToDeviceTypes(): Boolean {
        // False tells the caller nothing changed because no list has ever been cached.
        val list = lastDeviceTypes ?: return false
        preCheckJob?.cancel()
        stopScan()
        connectJob?.cancel()
        // Dropping the target makes the next scan from the list a normal prefix-filtered scan.
        setTargetSn(null, null)
        uiState.postValue(list)
        return true
    }

    fun stopScan() {
        scanJob?.cancel()
        scanJob = null
    }

    override fun onCleared() {
        // Scan and connect jobs are cancelled here before the scope itself is torn down.
        stopScan()
        connectJob?.cancel()
        super.onCleared()
    }

    /**
     * bindStatus codes are shared by the pre-check, acquireBindToken and the unbindFirst check in
     * startConnect.
     */
    companion object {
        private const val TAG = "BindDeviceViewModel"

        // 绑定态 bindStatus：0=未绑定(无 token)、1=被他人绑定、2=已返 token
        private const val BIND_STATUS_UNBOUND = 0
        private const val BIND_STATUS_BOUND_BY_OTHER = 1
        private const val BIND_STATUS_HAS_TOKEN = 2

        // 凭证获取最大尝试轮数
        private const val BIND_TOKEN_MAX_ATTEMPTS = 3

        // 凭证重试间隔基数（attempt * base）
        private const val BIND_TOKEN_BACKOFF_BASE_MS = 1_000L
    }
}
