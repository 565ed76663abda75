/*
 * Wraps the UteBleClient singleton as one process-wide manager of the clip recorder. init
 * registers the SDK's connect-state and notify listeners once. State changes then feed
 * connectStateFlow, the registered observers, the record-domain flag and the device-recording
 * flow. Each notification passes to the battery and record handlers, then to registered handlers.
 * Queries and commands run synchronously on the current connection and yield null or false when
 * there is no connection or the device reports failure; the suspend helpers add timeouts.
 */
package tmall.campus.and.cliprecorder

import android.content.Context
import com.tmall.campus.logger.Logger
import com.yc.nadalsdk.bean.BatteryInfo
import com.yc.nadalsdk.bean.Notify
import com.yc.nadalsdk.bean.recorder.AudioRecordInfo
import com.yc.nadalsdk.bean.recorder.ResultHandshakeInfo
import com.yc.nadalsdk.ble.open.UteBleClient
import com.yc.nadalsdk.ble.open.UteBleConnection
import com.yc.nadalsdk.scan.UteScanDevice
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withTimeoutOrNull
import tmall.campus.and.cliprecorder.bean.ClipAudioFormat
import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo
import tmall.campus.and.cliprecorder.bean.ClipDeviceInfo
import tmall.campus.and.cliprecorder.bean.ClipRecordFile
import tmall.campus.and.cliprecorder.bean.ClipScanDevice
import tmall.campus.and.cliprecorder.bean.ClipStorageInfo
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * The app's manager of the clip recorder over the nadal BLE SDK: scan, connect and bind, device
 * queries (battery, storage, info, audio format, record files), record commands, and fan-out of
 * the device's notifications and connection state (0 disconnected, 1 connecting, 2 connected).
 */
object UteClipManager {

    private const val TAG = "UteWatchManager"
    /**
     * Default wait for the link in connectAndBind.
     */
    private const val CONNECT_TIMEOUT_MS = 15_000L
    /**
     * Upper bound on polling for the device to report the stop in stopDeviceRecordAndAwait.
     */
    private const val STOP_RECORD_TIMEOUT_MS = 5_000L

    /**
     * Fetched from the SDK on each access rather than held in a field.
     */
    private val client: UteBleClient get() = UteBleClient.getInstance()

    /**
     * Starts at 0 and is written by onConnectState with the raw SDK state.
     */
    private val _connectStateFlow = MutableStateFlow(0)
    val connectStateFlow: StateFlow<Int> = _connectStateFlow.asStateFlow()

    /**
     * Null until a battery query succeeds; batteryFlow drops nulls, so its collectors see nothing
     * before the first reading.
     */
    val _batteryFlow = MutableStateFlow<ClipBatteryInfo?>(null)
    val batteryFlow: Flow<ClipBatteryInfo> = _batteryFlow.filterNotNull()

    /**
     * Set from the record state on connect, cleared on disconnect and when a stop command is
     * accepted.
     */
    val _deviceRecordingFlow = MutableStateFlow(false)
    val deviceRecordingFlow: StateFlow<Boolean> = _deviceRecordingFlow.asStateFlow()
    val deviceRecording: StateFlow<Boolean> get() = deviceRecordingFlow

    /** Set while a file-list query runs, so the device's record-state echo is not taken as a start. */
    @Volatile
    var isFileListQueryAck: Boolean = false

    /**
     * Mirrors state == 2; its observers are told only when the value flips.
     */
    @Volatile
    var isRecordDomainReady: Boolean = false
        private set

    val isConnected: Boolean get() = _connectStateFlow.value == 2

    val connection: UteBleConnection? get() = client.connection

    val deviceRecordListeners = CopyOnWriteArrayList<DeviceRecordListener>()
    private val notifyHandlers = CopyOnWriteArrayList<(Notify) -> Unit>()
    private val connectStateObservers = CopyOnWriteArrayList<(Int) -> Unit>()
    private val recordDomainObservers = CopyOnWriteArrayList<(Boolean) -> Unit>()

    interface DeviceRecordListener {
        fun onStart(sessionId: String?) {}
        fun onPause() {}
        fun onContinue() {}
        fun onFinish() {}
    }

    @Volatile
    private var inited = false

    /**
     * Guarded by inited so repeated calls do not add the SDK listeners twice.
     */
    fun init(context: Context) {
        if (inited) return
        inited = true
        client.init(context)
        client.addConnectStateListener { state -> onConnectState(state) }
        client.addNotifyListener { notify ->
            BatteryNotifyHandler(notify)
            // Each registered handler runs inside runCatching, so one throwing handler does not
            // stop the ones after it.
            DeviceRecordNotifyHandler(notify)
            for (h in notifyHandlers) runCatching { h(notify) }
        }
    }

    /**
     * Order of steps: publish the state, tell observers, update the domain flag, then sync
     * recording. For 0 then 1 then 2, domain observers hear only once, true at 2, because 1 leaves
     * ready false as before.
     */
    private fun onConnectState(state: Int) {
        _connectStateFlow.value = state
        Logger.i(TAG, "connect state=$state")
        for (o in connectStateObservers) runCatching { o(state) }
        val ready = state == 2
        if (ready != isRecordDomainReady) {
            isRecordDomainReady = ready
            for (o in recordDomainObservers) runCatching { o(ready) }
        }
        // A record-state query on connect syncs deviceRecordingFlow with a recording already
        // running on the device.
        if (state == 2) refreshDeviceRecording()
        // On disconnect the recording flag is cleared without asking the device.
        if (state == 0) _deviceRecordingFlow.value = false
    }

    /**
     * The getter of isConnected already compiles to isConnected(), so the function needs another
     * JVM name; the same holds for the two below.
     */
    @JvmName("isConnectedNow")
    fun isConnected(): Boolean = isConnected

    @JvmName("isRecordDomainReadyNow")
    fun isRecordDomainReady(): Boolean = isRecordDomainReady

    @JvmName("connectionNow")
    fun getConnection(): UteBleConnection? = connection

    fun isBluetoothEnable(): Boolean = client.isBluetoothEnable

    // ---- observers ----
    fun registerNotifyHandler(handler: (Notify) -> Unit) { if (!notifyHandlers.contains(handler)) notifyHandlers.add(handler) }
    fun unregisterNotifyHandler(handler: (Notify) -> Unit) { notifyHandlers.remove(handler) }
    /**
     * Duplicates are skipped by equality, and lambdas compare by reference, so unregistering needs
     * the same instance that was registered.
     */
    fun registerConnectStateObserver(observer: (Int) -> Unit) { if (!connectStateObservers.contains(observer)) connectStateObservers.add(observer) }
    fun unregisterConnectStateObserver(observer: (Int) -> Unit) { connectStateObservers.remove(observer) }
    fun registerRecordDomainObserver(observer: (Boolean) -> Unit) { if (!recordDomainObservers.contains(observer)) recordDomainObservers.add(observer) }
    fun unregisterRecordDomainObserver(observer: (Boolean) -> Unit) { recordDomainObservers.remove(observer) }
    fun registerDeviceRecordListener(listener: DeviceRecordListener) { if (!deviceRecordListeners.contains(listener)) deviceRecordListeners.add(listener) }
    fun unregisterDeviceRecordListener(listener: DeviceRecordListener) { deviceRecordListeners.remove(listener) }

    // ---- scan ----
    fun toClipScanDevice(d: UteScanDevice): ClipScanDevice? {
        // Devices that report no address are dropped.
        val address = d.address ?: return null
        return ClipScanDevice(
            name = d.name,
            address = address,
            sn = d.sn,
            firmwareVersion = d.firmwareVersion,
            projectCode = d.projectCode,
            manufacturerId = d.manufacturerId,
            bindStatus = d.bindStatus,
            protocolVersion = d.protocolVersion,
        )
    }

    /**
     * Returns whatever startScan reports; scan failures reach onEmpty with the SDK's error code.
     */
    fun scanDevice(
        timeoutMs: Long,
        onFound: (UteScanDevice) -> Unit,
        onBatch: (List<UteScanDevice>) -> Unit,
        onEmpty: (Int) -> Unit,
    ): Boolean = client.startScan(timeoutMs, object : UteBleClient.ScanListener {
        override fun onDeviceFound(device: UteScanDevice) = onFound(device)
        override fun onScanFinished(devices: List<UteScanDevice>) = onBatch(devices)
        override fun onScanFailed(errorCode: Int) = onEmpty(errorCode)
    })

    fun cancelScan() = client.stopScan()

    /**
     * Allows one second beyond the scan time, e.g. 5000 ms scans get 6000 ms, and gives an empty
     * list if that runs out.
     */
    suspend fun awaitScanOnce(timeoutMs: Long, stopWhen: ((ClipScanDevice) -> Boolean)?): List<ClipScanDevice> =
        withTimeoutOrNull(timeoutMs + 1_000L) { scanOnce(timeoutMs, stopWhen) } ?: emptyList()

    suspend fun scanClipDevicesOnce(scanDurationMs: Long, stopWhen: ((ClipScanDevice) -> Boolean)? = null): List<ClipScanDevice> =
        awaitScanOnce(scanDurationMs, stopWhen)

    // ---- connection ----
    fun connect(address: String) {
        Logger.i(TAG, "connect $address")
        client.connect(address)
    }

    fun disconnect() = client.disconnect()

    suspend fun disconnectAndAwait(): Boolean {
        disconnect()
        // Waits up to 3 s for the link to drop; false if it has not by then.
        return withTimeoutOrNull(3_000L) { disconnectAndAwaitDisconnected(Ref.LongRef()) } ?: false
    }

    data class ConnectResult(val success: Boolean, val sn: String?)

    /** Connects (dropping a bind first if asked) and binds with the server's token. */
    suspend fun connectAndBind(
        address: String,
        bindToken: String?,
        timeoutMs: Long = CONNECT_TIMEOUT_MS,
        unbindFirst: Boolean = false,
    ): ConnectResult {
        /**
         * An existing link skips the wait; otherwise awaitConnected must yield true within
         * timeoutMs.
         */
        val connected = isConnected || withTimeoutOrNull(timeoutMs) { awaitConnected(address, Ref.ObjectRef()) } == true
        if (!connected) return ConnectResult(false, null)
        /**
         * The discovery-only unbind keeps the link up for the handshake that follows; its result
         * is not checked.
         */
        if (unbindFirst) unbindDevice(true)
        /**
         * A null token is sent as an empty string.
         */
        val handshake = bindDevice(bindToken.orEmpty())
        return ConnectResult(handshake.success, handshake.sn)
    }

    fun bindDevice(bindToken: String): ResultHandshakeInfo {
        val resp = connection?.handshake(bindToken)
        // No connection, a failed response or missing data all give ResultHandshakeInfo(false,
        // null).
        return resp?.data?.takeIf { resp.isSuccess } ?: ResultHandshakeInfo(false, null)
    }

    /** Drops the bind on the device; discoveryOnly keeps the link up. */
    fun unbindDevice(discoveryOnly: Boolean): Boolean {
        val ok = connection?.unbind()?.isSuccess == true
        // Disconnects only when the unbind succeeded and discoveryOnly is false.
        if (ok && !discoveryOnly) disconnect()
        return ok
    }

    fun unbind(discoveryOnly: Boolean): Boolean = unbindDevice(discoveryOnly)

    // ---- queries ----
    fun toClipBatteryInfo(info: BatteryInfo): ClipBatteryInfo? =
        ClipBatteryInfo(percents = info.percents, batteryLevelEnum = info.level, isCharging = info.isCharging, lowBattery = info.isLowBattery)

    fun getBatteryInfo(): ClipBatteryInfo? {
        val resp = connection?.queryBattery() ?: return null
        val info = resp.data?.takeIf { resp.isSuccess }?.let(::toClipBatteryInfo) ?: return null
        // Each successful query also updates _batteryFlow, so batteryFlow collectors get the
        // reading.
        _batteryFlow.value = info
        return info
    }

    fun queryBattery(): ClipBatteryInfo? = getBatteryInfo()

    fun getStorageInfo(): ClipStorageInfo? {
        val resp = connection?.queryStorage() ?: return null
        val m = resp.data?.takeIf { resp.isSuccess } ?: return null
        // Missing keys read as 0, so free space of 0 or absent marks the storage as having no room
        // (last argument false).
        val total = m["totalBytes"] ?: 0L
        val free = m["freeBytes"] ?: 0L
        return ClipStorageInfo(total, free, m["recBytesPerSec"] ?: 0L, free > 0L)
    }

    fun queryStorageInfo(): ClipStorageInfo? = getStorageInfo()

    fun getDeviceInfo(): ClipDeviceInfo? {
        val resp = connection?.queryDeviceInfo() ?: return null
        val m = resp.data?.takeIf { resp.isSuccess } ?: return null
        // Missing keys become empty strings rather than failing the query.
        return ClipDeviceInfo(
            m["systemVersion"].orEmpty(), m["serialNumber"].orEmpty(), m["model"].orEmpty(),
            m["mac"].orEmpty(), m["protocolVersion"].orEmpty()
        )
    }

    fun getAudioFormat(): ClipAudioFormat? {
        val resp = connection?.queryAudioFormat() ?: return null
        val m = resp.data?.takeIf { resp.isSuccess } ?: return null
        // Missing keys fall back to the same values as ClipAudioFormat.DEFAULT.
        return ClipAudioFormat(m["sampleRate"] ?: 16000, m["channels"] ?: 1, m["frameBytes"] ?: 40, m["frameMs"] ?: 20)
    }

    fun queryAudioFormat(): ClipAudioFormat? = getAudioFormat()

    fun listRecordFiles(): List<ClipRecordFile>? {
        // Raised for the whole query and lowered in finally, so an early null return or an
        // exception still clears it.
        isFileListQueryAck = true
        try {
            val resp = connection?.queryRecordFiles() ?: return null
            val m = resp.data?.takeIf { resp.isSuccess } ?: return null
            return m.map { (id, v) -> ClipRecordFile(id, v[0], v[1].toInt()) }
        } finally {
            isFileListQueryAck = false
        }
    }

    fun queryRecordFiles(): List<ClipRecordFile>? = listRecordFiles()

    /**
     * fileType defaults to 1.
     */
    fun deleteRecordFile(sessionId: String, fileType: Int = 1): Boolean =
        connection?.deleteRecordFile(sessionId, fileType)?.isSuccess == true

    fun stopSyncRecordFile(): Boolean = connection?.stopSyncAudioRecordFile()?.isSuccess == true

    // ---- recording state ----
    private fun recordState(): Map<String, String>? {
        // Null when there is no connection or the query fails; callers treat that as unknown.
        val resp = connection?.queryRecordState() ?: return null
        return resp.data?.takeIf { resp.isSuccess }
    }

    private fun refreshDeviceRecording() {
        // When the state cannot be read, the flow keeps its previous value.
        recordState()?.let { _deviceRecordingFlow.value = it["recording"] == "1" }
    }

    /**
     * Null means unknown; true only when "recording" is exactly "1".
     */
    fun getDeviceRecording(): Boolean? = recordState()?.let { it["recording"] == "1" }

    fun isDeviceRecording(): Boolean = getDeviceRecording() == true

    /**
     * An empty session id is treated as none.
     */
    fun queryOngoingRecordSessionId(): String? = recordState()?.get("sessionId")?.takeIf { it.isNotEmpty() }

    fun queryRecordFileSize(sessionId: String): Long {
        val state = recordState()
        // The ongoing session's size comes from the live record state. Any other session is looked
        // up in the file list, and 0 is returned when it cannot be found or parsed.
        if (state != null && state["sessionId"] == sessionId) return state["fileSize"]?.toLongOrNull() ?: 0L
        return listRecordFiles()?.firstOrNull { it.sessionId == sessionId }?.fileSize ?: 0L
    }

    fun pauseRecord(sessionId: String): Boolean = connection?.pauseRecord(sessionId)?.isSuccess == true

    fun continueRecord(sessionId: String): Boolean = connection?.continueRecord(sessionId)?.isSuccess == true

    /** The session id a record notification carries (a bean with sessionId, or the id itself). */
    fun extractSessionId(data: Any?): String? = when (data) {
        // Empty strings and any other type give null.
        null -> null
        is String -> data.takeIf { it.isNotEmpty() }
        is AudioRecordInfo -> data.sessionId
        else -> null
    }

    /** Stops a recording running on the device and waits until it reports the stop. */
    suspend fun stopDeviceRecordAndAwait(): Boolean {
        val resp = connection?.appStopAudioRecord() ?: return false
        // A rejected stop still counts as success if the device is no longer recording.
        if (!resp.isSuccess) return !isDeviceRecording()
        // Cleared before waiting, so observers see the stop right away.
        _deviceRecordingFlow.value = false
        return withTimeoutOrNull(STOP_RECORD_TIMEOUT_MS) {
            // Polls every 100 ms; a stop that takes 1.2 s returns true after about 12 polls, and
            // one taking over 5 s returns false.
            while (isDeviceRecording()) delay(100)
            true
        } ?: false
    }
}
