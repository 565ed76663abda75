/*
 * Routes mesh traffic between the mesh stack (MeshManagerApi) and one or more BLE GATT
 * connections, each a BleMeshManager. Connections are keyed by the upper-cased device UUID, or by
 * "PROXY" when connect gets no UUID. A second map from MAC address to that key lets BLE callbacks,
 * which carry only the MAC, be passed back to the mesh stack and to listeners under the right
 * UUID. PDUs built by the stack go out over the node's own connection, else the proxy, else any
 * ready one. Provisioning, connection and message events reach the caller only through the
 * callbacks set here; events that arrive before a callback is set are dropped.
 */
package com.belderix.sdk.mesh.mesh

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.mesh.bean.provision.ProvisionerProgress
import com.belderix.sdk.mesh.mesh.data.IRequest
import com.belderix.sdk.nordicmesh.IvIndex
import com.belderix.sdk.nordicmesh.MeshManagerApi
import com.belderix.sdk.nordicmesh.MeshManagerCallbacks
import com.belderix.sdk.nordicmesh.MeshNetwork
import com.belderix.sdk.nordicmesh.MeshProvisioningStatusCallbacks
import com.belderix.sdk.nordicmesh.MeshStatusCallbacks
import com.belderix.sdk.nordicmesh.logger.MeshLogger
import com.belderix.sdk.nordicmesh.provisionerstates.ProvisioningState
import com.belderix.sdk.nordicmesh.provisionerstates.UnprovisionedMeshNode
import com.belderix.sdk.nordicmesh.transport.MeshMessage
import com.belderix.sdk.nordicmesh.transport.ProvisionedMeshNode
import com.belderix.sdk.nordicmesh.utils.AuthenticationOOBMethods

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.UUID

class NrfMeshRepository(private val mContext: Context) : MeshManagerCallbacks,
    BleMeshManagerCallbacks, MeshProvisioningStatusCallbacks, MeshStatusCallbacks {

    private val meshManagerApi = MeshManagerApi(mContext)
    /**
     * Set only by onNetworkLoaded. Until then setIvIndex does nothing and
     * updateProvisionedNodeList throws on the `!!`.
     */
    var mMeshNetwork: MeshNetwork? = null
        private set

    /**
     * Holds at most one connection per key, because connect closes any existing connection under
     * the same key before storing a new one.
     */
    private val bleMeshManagerMap: HashMap<String, BleMeshManager> by lazy {
        HashMap()
    }
    /**
     * Maps a device MAC to its key in bleMeshManagerMap. Entries are removed only when disconnect
     * is called with an empty uuid, so a MAC can still resolve to a key whose connection is gone.
     */
    private val tempMacUUIDMap: HashMap<String, String> by lazy {
        HashMap()
    }

    private var connectStateCallback: ((String, MeshState) -> Unit)? = null
    private var ivIndexUpdatedCallback: ((Int) -> Unit)? = null

    private var meshMessageCallback: ((MeshMessage) -> Unit)? = null
    private var provisioningStateCallback: ((String, ProvisionerProgress) -> Unit)? = null


    /**
     * All three callback sets are registered before loadMeshNetwork, so the loaded network can be
     * delivered to onNetworkLoaded.
     */
    init {
        meshManagerApi.apply {
            setMeshManagerCallbacks(this@NrfMeshRepository)
            setProvisioningStatusCallbacks(this@NrfMeshRepository)
            setMeshStatusCallbacks(this@NrfMeshRepository)
            loadMeshNetwork()
        }
    }

    fun setIvIndexUpdatedCallback(callback: ((Int) -> Unit)?) {
        this.ivIndexUpdatedCallback = callback
    }

    fun setConnectionStateCallback(cb: (deviceUuid: String, success: MeshState) -> Unit) {
        this.connectStateCallback = cb
    }

    fun setMeshMessageCallback(cb: (MeshMessage) -> Unit) {
        this.meshMessageCallback = cb
    }

    fun setProvisioningStateCallback(cb: (deviceUuid: String, progress: ProvisionerProgress) -> Unit) {
        this.provisioningStateCallback = cb
    }

    /**
     * uuid为空时认为需要连接代理节点，其他情况为普通设备
     */
    fun connect(bluetoothDevice: BluetoothDevice, uuid: String?) {
        val macAddress = bluetoothDevice.address
        val deviceUuid = uuid
        MeshLogger.info(TAG, "connect() uuid: $deviceUuid")
        // For example, "ab12..." becomes "AB12...", and null or "" becomes "PROXY". Kotlin's
        // uppercase() is locale-independent, so keys match the Locale.ROOT keys built elsewhere.
        val mKey = if (deviceUuid.isNullOrEmpty()) {
            "PROXY"
        } else {
            deviceUuid.uppercase()
        }
        // A previous connection under the same key is closed, and the calling thread then blocks
        // for 500 ms before the new one is created.
        bleMeshManagerMap[mKey]?.let {
            MeshLogger.info(TAG, "release old connected")
            it.closeGatt()
            Thread.sleep(500)
        }
        // The mapping is stored before connecting so that onDeviceReady or onError for this MAC
        // can resolve the key.
        tempMacUUIDMap[macAddress] = mKey
        val newConnect = BleMeshManager(mContext, this)
        bleMeshManagerMap[mKey] = newConnect
        newConnect.connect(bluetoothDevice)
    }

    fun disconnect(uuid: String?) {
        val deviceUuid = uuid
        if (deviceUuid.isNullOrEmpty()) {
            // The values are copied and both maps cleared before any GATT is closed. Disconnect
            // callbacks for these MACs then find no key and report an empty UUID.
            val disconnectList = ArrayList<BleMeshManager>()
            disconnectList.addAll(bleMeshManagerMap.values)
            bleMeshManagerMap.clear()
            tempMacUUIDMap.clear()
            MeshLogger.info(TAG, "disconnect() release all connections: ${disconnectList.size}")
            for (item in disconnectList) {
                item.closeGatt()
            }
            disconnectList.clear()
        } else {
            MeshLogger.info(TAG, "disconnect() uuid: $deviceUuid")
            internalDisConnect(deviceUuid)
        }
    }

    /**
     * Only the connection entry is removed. The MAC mapping stays, so late data for that MAC still
     * resolves to this UUID.
     */
    private fun internalDisConnect(uuid: String) {
        val mKey = uuid.uppercase()
        val bleMesh = bleMeshManagerMap[mKey]
        bleMeshManagerMap.remove(mKey)
        bleMesh?.closeGatt()
    }

    /**
     * True when any connection is ready, not only the "PROXY" one, because of the fallback in
     * getProxyBleMeshManager.
     */
    fun isConnectedToProxy(): Boolean {
        return getProxyBleMeshManager() != null
    }

    /**
     * Returns the "PROXY" connection if it is ready. Otherwise it walks a copy of the values
     * backwards and returns the last ready one in HashMap iteration order, or null.
     */
    private fun getProxyBleMeshManager(): BleMeshManager? {
        val bleMesh = bleMeshManagerMap["PROXY"]
        if (bleMesh != null && bleMesh.isDeviceReady) {
            return bleMeshManagerMap["PROXY"]
        }
        val connectList = ArrayList<BleMeshManager>()
        connectList.addAll(bleMeshManagerMap.values)
        val iterator = connectList.listIterator(connectList.size)
        while (iterator.hasPrevious()) {
            val item = iterator.previous()
            if (item.isDeviceReady) {
                return item
            }
        }
        return null
    }

    /**
     * 识别节点
     */
    fun identifyNode(uuid: String) {
        // UUID.fromString throws IllegalArgumentException when the string is not a valid UUID.
        meshManagerApi.identifyNode(UUID.fromString(uuid))
    }

    /**
     * 开始配网
     */
    fun startProvisioning(
        uuid: String,
        unicastAddress: Int,
        authMethod: AuthenticationOOBMethods,
    ) {
        meshManagerApi.startProvisioning(uuid, unicastAddress, authMethod)
    }

    fun generateConfirmationKey(uuid: String): String {
        return meshManagerApi.generateConfirmationKey(uuid)
    }

    /**
     * An empty or null uuid drops every provisioning handler. Otherwise the uuid is passed
     * unchanged, whereas onProvisioningCompleted removes handlers by the upper-cased UUID.
     */
    fun clearProvisioningCache(uuid: String?) {
        if (uuid.isNullOrEmpty()) {
            meshManagerApi.clearMeshProvisioningHandler()
        } else {
            meshManagerApi.removeMeshProvisioningHandler(uuid)
        }
    }

    override fun onDataReceived(deviceMac: String, mtu: Int, pdu: ByteArray) {
        // An unknown MAC is passed on as an empty UUID.
        val connectUUID = tempMacUUIDMap[deviceMac] ?: ""
        meshManagerApi.handleNotifications(connectUUID, mtu, pdu)
    }

    override fun onDataSent(deviceMac: String, mtu: Int, pdu: ByteArray) {
        MeshLogger.debug(TAG, "onDataSent()")
        // Unlike the other BLE callbacks, an unknown MAC here passes null instead of "".
        val connectUUID = tempMacUUIDMap[deviceMac]
        meshManagerApi.handleWriteCallbacks(connectUUID, mtu, pdu)
    }

    override fun onDeviceDisconnected(deviceMac: String) {
        val connectUUID = tempMacUUIDMap[deviceMac] ?: ""
        MeshLogger.info(TAG, "onDeviceDisconnected() uuid: $connectUUID")
        // A "PROXY" key also works here, since upper-casing leaves it unchanged.
        if (connectUUID.isNotEmpty()) {
            internalDisConnect(connectUUID)
        }
        connectStateCallback?.invoke(connectUUID, MeshState.DISCONNECTED)
    }

    override fun onDeviceReady(deviceMac: String) {
        val connectUUID = tempMacUUIDMap[deviceMac] ?: ""
        MeshLogger.info(TAG, "onDeviceReady() mac: $deviceMac ,uuid: $connectUUID")
        connectStateCallback?.invoke(connectUUID, MeshState.SUCCESS)
    }

    override fun onError(deviceMac: String, message: String, errorCode: Int) {
        val connectUUID = tempMacUUIDMap[deviceMac] ?: ""
        MeshLogger.error(
            TAG,
            "onError() code: $errorCode, msg: $message,  mac: $deviceMac ,uuid: $connectUUID"
        )
        // The failed connection stays in bleMeshManagerMap. Only a disconnect callback or a
        // disconnect call removes it.
        connectStateCallback?.invoke(connectUUID, MeshState.FAIL)
    }

    override fun onNetworkLoaded(meshNetwork: MeshNetwork) {
        MeshLogger.info(TAG, "onNetworkLoaded()")
        this.mMeshNetwork = meshNetwork
        // This ensures that the provisioner is selected, if it was
        // not already selected.
        if (meshNetwork != null) {
            // When no provisioner is selected, the first one is marked and selected. A null or
            // empty list leaves the network without a selection.
            if (!meshNetwork.isProvisionerSelected) {
                meshNetwork.provisioners?.apply {
                    if (isNotEmpty()) {
                        this[0].isLastSelected = true
                        mMeshNetwork?.selectProvisioner(this[0])
                    }
                }
            }
        }
    }

    /**
     * Sends the provisioning pdu to the mesh node.
     *
     * @param meshNode unprovisioned mesh node instance that contains the device uuid.
     * @param pdu      provisioning pdu that needs to be delivered to the node.
     */
    override fun sendProvisioningPdu(meshNode: UnprovisionedMeshNode, pdu: ByteArray) {
        // The key is built the same way as in connect, so provisioning needs a connection opened
        // with this device's UUID. If there is none, PROVISIONING_FAILED is reported and nothing
        // is sent.
        val uuid = meshNode.deviceUuid.toString().uppercase(Locale.ROOT)
        val bleMeshManager = bleMeshManagerMap[uuid]
        if (bleMeshManager == null) {
            val log = "sendProvisioningPdu() bleMeshManager is null,uuid: $uuid"
            MeshLogger.error(TAG, log)
            provisioningStateCallback?.invoke(
                uuid,
                ProvisionerProgress(ProvisioningState.States.PROVISIONING_FAILED)
            )
        } else {
            bleMeshManager.sendData(pdu)
        }
    }

    /**
     * Sends the PDU over the BleMeshManager of the given node; otherwise over the
     * proxy connection, or else over the last ready connection.
     *
     * @param uuid     uuid of the target node
     * @param pdu      mesh pdu to be sent
     */
    override fun onMeshPduCreated(uuid:String, pdu: ByteArray) {
        var bleMeshManager = bleMeshManagerMap[uuid.uppercase()]
        if (bleMeshManager == null) {
            // The "PROXY" entry is used even when it is not ready; the ready check applies only to
            // the last fallback. If nothing is found, the PDU is silently dropped.
            bleMeshManager = bleMeshManagerMap["PROXY"]
                ?: if (bleMeshManagerMap.values.isNotEmpty()) {
                    ArrayList(bleMeshManagerMap.values).lastOrNull { it.isDeviceReady }
                } else null
        }
        bleMeshManager?.sendData(pdu)
    }

    override fun getMtu(uuid:String): Int {
        // Uses the same lookup as onMeshPduCreated, so segmentation matches the connection that
        // will carry the PDU.
        var bleMeshManager = bleMeshManagerMap[uuid.uppercase()]
        if (bleMeshManager == null) {
            bleMeshManager = bleMeshManagerMap["PROXY"]
                ?: if (bleMeshManagerMap.values.isNotEmpty()) {
                    ArrayList(bleMeshManagerMap.values).lastOrNull { it.isDeviceReady }
                } else null
        }
        return if (bleMeshManager != null) {
            bleMeshManager.maximumPacketSize
        } else 125
    }

    // 设置IvIndex
    fun setIvIndex(ivIndex: Int) {
        mMeshNetwork?.apply {
            // The IV index only moves forward. For example, with a current value of 5, a request
            // of 6 is stored with the update flag false and the current time, while 5 or 4 is only
            // logged.
            if (ivIndex > this.ivIndex.ivIndex) {
                val newIvInfo = IvIndex(ivIndex, false, Calendar.getInstance())
                this.setIvIndex(newIvInfo)
                MeshLogger.info(TAG, "ivIndex applying: ${this.ivIndex.ivIndex}")
            } else {
                MeshLogger.info(
                    TAG,
                    "ivIndex applying: ${this.ivIndex.ivIndex} is not greater than $ivIndex"
                )
            }
        }
    }

    /**
     * Notifies about provisioning state changes.
     *
     * @param meshNode unprovisioned mesh node instance
     * @param state    new provisioning state
     * @param data     data belonging to the state
     */
    override fun onProvisioningStateChanged(
        meshNode: UnprovisionedMeshNode,
        state: ProvisioningState.States,
        data: ByteArray?,
    ) {
        val uuid = meshNode.deviceUuid.toString()
        val mKey = uuid.uppercase(Locale.ROOT)
        // The state is round-tripped through its status code before being wrapped in
        // ProvisionerProgress with the raw data.
        val newState = ProvisioningState.States.fromStatusCode(state.state)
        provisioningStateCallback?.invoke(mKey, ProvisionerProgress(newState, data))
    }

    /**
     * Notifies about provisioning failure.
     *
     * @param uuid  uuid of the unprovisioned node
     * @param state ProvisioningStateManager states in which the failure occurred
     * @param data  data describing the failure
     */
    override fun onProvisioningFailed(
        uuid: String,
        state: ProvisioningState.States,
        data: ByteArray,
    ) {
        val mKey = uuid.uppercase(Locale.ROOT)
        val newState = ProvisioningState.States.fromStatusCode(state.state)
        provisioningStateCallback?.invoke(mKey, ProvisionerProgress(newState, data))
    }

    /**
     * A node already in the network, matched by UUID, has its address, device key, elements and
     * keys overwritten in place. A new node is imported with no groups. The network must already
     * be loaded.
     */
    private fun updateProvisionedNodeList(meshNode: ProvisionedMeshNode) {
        var node = mMeshNetwork!!.getNode(meshNode.uuid)
        if (node == null) {
            node = meshNode
            mMeshNetwork!!.importProvisionedMeshNode(listOf(node), emptyList())
        } else {
            node.meshUuid = meshNode.meshUuid
            node.unicastAddress = meshNode.unicastAddress
            node.deviceKey = meshNode.deviceKey
            node.elements = meshNode.elements
            node.addedNetKeys = meshNode.addedNetKeys
            node.addedAppKeys = meshNode.addedAppKeys
        }

        // Update the last used sequence number
        val sequenceNumbers = mMeshNetwork!!.sequenceNumbers
        // Records the node's last sequence number under its unicast address, e.g. address 0x0005
        // maps to its current sequence value.
        sequenceNumbers[meshNode.unicastAddress] = meshNode.getSequenceNumber()

        // Mark the node's net keys as insecure if it was not securely provisioned
        if (!meshNode.isSecurelyProvisioned) {
            val netKeys = meshNode.addedNetKeys
            // Every net key the node holds is marked insecure network-wide. Each index is assumed
            // to exist in the network.
            for (meshNetKey in netKeys) {
                val key = mMeshNetwork!!.getNetKey(meshNetKey.index)
                key.markAsInsecure()
            }
        }
    }

    /**
     * Notifies about provisioning completion and provides the provisioned node.
     *
     * @param meshNode provisioned mesh node instance
     */
    override fun onProvisioningCompleted(
        meshNode: ProvisionedMeshNode,
        state: ProvisioningState.States,
        data: ByteArray,
    ) {
        // The network is updated before the handler is removed and listeners are notified, so
        // listeners already see the node in mMeshNetwork.
        updateProvisionedNodeList(meshNode)
        val uuid = meshNode.uuid.uppercase(Locale.ROOT)
        meshManagerApi.removeMeshProvisioningHandler(uuid)
        val newState = ProvisioningState.States.fromStatusCode(state.state)
        provisioningStateCallback?.invoke(uuid, ProvisionerProgress(newState, data))
    }

    /**
     * Notifies when new message from a node is received.
     *
     * @param src         source address of the mesh message.
     * @param meshMessage mesh message sent by the node
     */
    override fun onMeshMessageReceived(src: Int, meshMessage: MeshMessage) {
        this.meshMessageCallback?.invoke(meshMessage)
    }

    fun createMeshPdu(dst: Int, message: MeshMessage) {
        // The built PDU returns through onMeshPduCreated, which chooses the connection by UUID.
        meshManagerApi.createMeshPdu(dst, message)
    }

    fun setOtherService(uuid: String, iRequest: IRequest) {
        val mKey = uuid.uppercase(Locale.ROOT)
        val bleMesh = bleMeshManagerMap[mKey]
        // Does nothing when no connection exists under the upper-cased uuid.
        bleMesh?.setOtherService(iRequest)
    }

    companion object {
        const val TAG = "NrfMeshRepository"
    }
}
