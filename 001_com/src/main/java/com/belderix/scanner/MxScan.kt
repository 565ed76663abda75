/*
 * Runs a single Bluetooth LE scanner over the Nordic compat scanner, sorts each advertisement into
 * one of four kinds and hands it to every registered listener. startScan stops any running scan,
 * then waits on an IO coroutine and builds the settings and optional service-UUID filters. It then
 * starts the scan on the main thread with the shared callback. Every result goes through
 * parseScanData, which checks the advertised service UUIDs in a fixed order and calls one update
 * method per kind. Each update method wraps the result in an MxBluetoothDevice tagged with its
 * MxScanType and delivers it to each listener in mxScanDataListeners.
 */
package com.belderix.scanner

import android.os.ParcelUuid
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import com.belderix.scanner.bean.MxBluetoothDevice
import com.belderix.scanner.callback.MxScanListener
import com.belderix.scanner.callback.MxScanType
import com.belderix.scanner.util.MeshUtil
import com.belderix.scanner.util.ScanMeshProvisioningUtil
import com.belderix.scanner.util.ScanMxDeviceUtil
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bluetooth Scan
 */
object MxScan {

    /**
     * Guards against overlapping startScan calls. It is set before the coroutine launches and
     * cleared after the scanner has started on the main thread, or by stopScan, so a second call
     * in that window returns without doing anything.
     */
    private var mIsStartingScanning: Boolean = false

    /**
     * The pending start, cancelled by stopScan so a stop within the 200 ms delay wins.
     */
    private var mStartScanJob: Job? = null

    /**
     * Network key identifier kept for the mesh side of scanning; only setUseNetworkKeyId can
     * replace it from outside, because the property setter is private.
     */
    internal var useNetworkKeyId: ByteArray? = null
        private set

    fun setUseNetworkKeyId(networkKeyId: ByteArray) {
        ScannerLogger.info("setUseNetworkKeyId()")
        this.useNetworkKeyId = networkKeyId
    }

    val SERVICE_MESH_PROVISIONING: UUID = UUID.fromString("00001827-0000-1000-8000-00805F9B34FB")
    private val SERVICE_MX: UUID = UUID.fromString("00000922-0000-1000-8000-00805F9B34FB")
    val SERVICE_MESH_PROXY: UUID = UUID.fromString("00001828-0000-1000-8000-00805F9B34FB")

    /**
     * A copy-on-write list lets listeners be added or removed while a result is being delivered,
     * without breaking the loops in the update methods.
     */
    val mxScanDataListeners: CopyOnWriteArrayList<MxScanListener> by lazy { CopyOnWriteArrayList<MxScanListener>() }

    /**
     * A null or empty list yields no filters, so every advertisement is reported. Each UUID
     * becomes its own filter, and a device matching any one of them is reported.
     */
    fun startScan(filterServices: List<UUID>?) {
        if (mIsStartingScanning) return

        // Stopping first means a scan already registered with the same callback is replaced rather
        // than left running alongside the new one.
        stopScan()

        mIsStartingScanning = true

        mStartScanJob = CoroutineScope(Dispatchers.IO).launch {
            // Waits 200 ms after stopping before the new scan is built and started.
            delay(200)

            // A report delay of zero delivers each result as it arrives through onScanResult,
            // which is the only callback that forwards data.
            val scanSettings: ScanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0L)
                .setUseHardwareFilteringIfSupported(false)
                .build()

            val scanFilters: MutableList<ScanFilter> = ArrayList()
            filterServices?.forEach {
                val scanFilter: ScanFilter = ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(it))
                    .build()
                scanFilters.add(scanFilter)
            }

            // The scanner is started and the guard flag is cleared together on the main thread.
            withContext(Dispatchers.Main) {
                BluetoothLeScannerCompat.getScanner()
                    .startScan(scanFilters, scanSettings, mScanCallbacks)
                ScannerLogger.info("startScan")
                mIsStartingScanning = false
            }
        }
    }

    fun stopScan() {
        mStartScanJob?.cancel()
        mStartScanJob = null
        mIsStartingScanning = false
        BluetoothLeScannerCompat.getScanner().stopScan(mScanCallbacks)
        ScannerLogger.info("stopScan")
    }

    private val mScanCallbacks: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            parseScanData(result)
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
        }

        override fun onScanFailed(errorCode: Int) {
            ScannerLogger.error("onScanFailed: $errorCode")
        }
    }

    /**
     * The order of checks matters. An advertisement listing several of these services goes only to
     * the first match: provisioning, then proxy, then MX. A record with none of them is reported
     * as OTHER, and a result with no record is dropped silently.
     */
    fun parseScanData(result: ScanResult) {
        val scanRecord: ScanRecord? = result.scanRecord
        when {
            scanRecord == null -> return
            scanRecord.serviceUuids?.contains(ParcelUuid(SERVICE_MESH_PROVISIONING)) == true -> updateProvisioningScanData(result)
            scanRecord.serviceUuids?.contains(ParcelUuid(SERVICE_MESH_PROXY)) == true -> updateProxyScanData(result)
            scanRecord.serviceUuids?.contains(ParcelUuid(SERVICE_MX)) == true -> updateMxScanData(result)
            else -> updateOtherScanData(result)
        }
    }

    fun updateProvisioningScanData(result: ScanResult) {
        val scanBytes: ByteArray? = result.scanRecord?.bytes
        if (scanBytes == null) {
            ScannerLogger.warn("scanBytes is null, device(1827): ${result.device}")
            return
        }
        var uuid: String? = null
        var meshBeaconData: ByteArray? = null
        try {
            // The first byte 0x00 is treated as an unprovisioned beacon. Bytes 1 to 16 are then
            // read as two big-endian longs, bytes 1 to 8 as mostSigBits and bytes 9 to 16 as
            // leastSigBits, forming the device UUID in upper case. A null, empty or
            // shorter-than-17-byte beacon throws here, and the catch below leaves uuid null.
            meshBeaconData = MeshUtil.getMeshBeaconData(scanBytes)
            if (meshBeaconData!![0] == 0x00.toByte()) {
                val bb = ByteBuffer.wrap(meshBeaconData)
                bb.position(1)
                val mostSigBits = bb.long
                val leastSigBits = bb.long
                uuid = UUID(mostSigBits, leastSigBits).toString().uppercase()
            } else {
                ScannerLogger.warn("!is unprovisionedBeacon, device(1827): ${result.device}")
            }
        } catch (e: Exception) {
            ScannerLogger.error("Error: ${e.message}")
        }
        // Covers a failed extraction, a non-zero first byte and any exception caught above.
        if (meshBeaconData == null || uuid.isNullOrEmpty()) {
            ScannerLogger.warn("meshBeaconData or uuid is null, device(1827): ${result.device}")
            return
        }
        // Only beacons that pass isValidDevice reach listeners; others are dropped without a log
        // entry.
        if (ScanMeshProvisioningUtil.isValidDevice(meshBeaconData)) {
            ScannerLogger.info("scan to mesh device(1827): ${result.device}")
            for (scanDataListener in mxScanDataListeners) {
                scanDataListener.onScanResultReceived(
                    MxBluetoothDevice(
                        scanType = MxScanType.PROVISIONING,
                        scanResult = result,
                        uuid = uuid,
                        dataMap = ScanMeshProvisioningUtil.parseScanRecordToDataMap(meshBeaconData)
                    )
                )
            }
        }
    }

    fun updateProxyScanData(result: ScanResult) {
        val scanRecord = result.scanRecord
        if (scanRecord == null) {
            ScannerLogger.warn("scanRecord is null, device(1828): ${result.device}")
            return
        }
        // serviceData may be null. Any exception thrown by the MeshUtil checks drops the result,
        // so only advertisements with a network identity whose network id matches are reported.
        val serviceData = scanRecord.getServiceData(ParcelUuid(SERVICE_MESH_PROXY))
        try {
            if (!MeshUtil.isAdvertisingWithNetworkIdentity(serviceData)) return
            if (!MeshUtil.networkIdMatches(serviceData)) return
        } catch (e: Exception) {
            ScannerLogger.error("Error: ${e.message}")
            return
        }
        ScannerLogger.info("scan to mesh device(1828): ${result.device}")
        for (scanDataListener in mxScanDataListeners) {
            scanDataListener.onScanResultReceived(MxBluetoothDevice(scanType = MxScanType.PROXY, scanResult = result))
        }
    }

    /**
     * MX devices have their raw record bytes parsed into dataMap for listeners.
     */
    fun updateMxScanData(result: ScanResult) {
        val scanData: ByteArray? = result.scanRecord?.bytes
        if (scanData == null) {
            ScannerLogger.warn("scanRecord is null, device(mx): ${result.device}")
            return
        }
        ScannerLogger.info("scan to mx device: ${result.device}")
        for (scanDataListener in mxScanDataListeners) {
            scanDataListener.onScanResultReceived(
                MxBluetoothDevice(
                    scanType = MxScanType.MX,
                    scanResult = result,
                    dataMap = ScanMxDeviceUtil.parseScanRecordToDataMap(scanData)
                )
            )
        }
    }

    /**
     * OTHER results carry only the ScanResult, with no uuid or parsed data.
     */
    fun updateOtherScanData(result: ScanResult) {
        val scanData: ByteArray? = result.scanRecord?.bytes
        if (scanData == null) {
            ScannerLogger.warn("scanRecord is null, device(other): ${result.device}")
            return
        }
        ScannerLogger.info("scan to device: ${result.device}")
        for (scanDataListener in mxScanDataListeners) {
            scanDataListener.onScanResultReceived(MxBluetoothDevice(scanType = MxScanType.OTHER, scanResult = result))
        }
    }

    /**
     * There is no duplicate check, so a listener added twice receives each result twice.
     */
    fun addScanDataListener(listener: MxScanListener) {
        mxScanDataListeners.add(listener)
    }

    /**
     * Removes one occurrence of the listener per call.
     */
    fun removeScanDataListener(listener: MxScanListener) {
        mxScanDataListeners.remove(listener)
    }
}
