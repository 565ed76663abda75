/*
 * Routes a mesh repository's connection and provisioning events to callbacks registered per
 * device, keyed by the uppercased uuid. A connection event goes to that device's own callback if
 * one is registered, and otherwise to the global MXMesh.connectStateCallback. identifyNode and
 * startProvisioning register a provisioning callback. The init block then turns each provisioning
 * state into a MeshState plus a data map for that callback. Callers must call
 * setUnprovisionedNodeUnicastAddress before startProvisioning. Completion or
 * destroyProvisioningData drops the stored entries for a device.
 */
package com.belderix.sdk.mesh.mesh

import android.bluetooth.BluetoothDevice
import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.mesh.mesh.data.IRequest
import com.belderix.sdk.nordicmesh.MeshNetwork
import com.belderix.sdk.nordicmesh.NetworkKey
import com.belderix.sdk.nordicmesh.logger.MeshLogger
import com.belderix.sdk.nordicmesh.provisionerstates.ProvisioningState.States.*
import com.belderix.sdk.nordicmesh.utils.AuthenticationOOBMethods
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MeshConnectionManager(private val mNrfMeshManager: NrfMeshRepository) {

    /**
     * Connection callbacks per device. An entry here takes the place of the global connect
     * callback for that uuid.
     */
    val mSingleConnectCallback by lazy { mutableMapOf<String, ((state: MeshState) -> Unit?)>() }
    /**
     * Provisioning callbacks shared by identifyNode and startProvisioning. Registering again for
     * the same uuid replaces the earlier callback.
     */
    val mProvisioningStatesCallback by lazy { mutableMapOf<String, ((MeshState, Map<String, Any>?) -> Unit?)>() }
    /**
     * Unicast addresses set by hand for unprovisioned nodes. startProvisioning refuses to run for
     * a uuid that has no entry here.
     */
    val unprovisionedNodeUnicastAddressMap by lazy { mutableMapOf<String, Int>() }

    init {
        // Lookups use the uuid exactly as the repository reports it. An event for a uuid with no
        // per-device entry goes to the global callback.
        mNrfMeshManager.setConnectionStateCallback { uuid, callback ->
            MeshLogger.info(TAG, "connectionState: ${callback.msg}")
            if (this.mSingleConnectCallback.containsKey(uuid))
                this.mSingleConnectCallback[uuid]?.invoke(callback)
            else
                MXMesh.connectStateCallback?.invoke(callback)
        }
        mNrfMeshManager.setProvisioningStateCallback { uuid, provisionerProgress ->
            this@MeshConnectionManager.mProvisioningStatesCallback[uuid]?.let { callback ->
                when (provisionerProgress.state) {
                    PROVISIONING_INVITE -> MeshLogger.info(TAG, "sending provisioning invite...")
                    PROVISIONING_CAPABILITIES -> {
                        MeshLogger.info(TAG, "provisioning capabilities received...")
                        CoroutineScope(Dispatchers.IO).launch {
                            // Takes the element count from the third byte of the capabilities
                            // data. It falls back to 0x01 only when the data is null.
                            val elementNum = provisionerProgress.data?.get(2) ?: 0x01
                            callback.invoke(
                                MeshState.SUCCESS,
                                mapOf("uuid" to uuid, "element_number" to elementNum)
                            )
                        }
                    }
                    PROVISIONING_CONFIRMATION_RECEIVED -> {
                        // The map always carries "uuid". It carries "data" only when the
                        // repository supplied bytes, which are sent as a hex string.
                        val map = mutableMapOf<String, Any>("uuid" to uuid)
                        provisionerProgress.data?.let {
                            val data = MeshParserUtils.bytesToHex(it, false)
                            MeshLogger.info(TAG, "provisioning confirmation received: $data")
                            map["data"] = data
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            callback.invoke(
                                MeshState.PROVISIONING_CONFIRMATION_RECEIVED,
                                map
                            )
                        }
                    }
                    PROVISIONING_RANDOM_RECEIVED -> {
                        // Built the same way as the confirmation branch: "uuid" always, and hex
                        // "data" only when bytes are present.
                        val map = mutableMapOf<String, Any>("uuid" to uuid)
                        provisionerProgress.data?.let {
                            val data = MeshParserUtils.bytesToHex(it, false)
                            MeshLogger.info(TAG, "provisioning random received: $data")
                            map["data"] = data
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            callback.invoke(
                                MeshState.PROVISIONING_RANDOM_RECEIVED,
                                map
                            )
                        }
                    }
                    PROVISIONING_AUTHENTICATION_STATIC_OOB_WAITING -> {
                        // The key is generated on the event thread before the launch. An empty
                        // result is reported as FAIL instead of asking for user input.
                        val confirmationKey =
                            mNrfMeshManager.generateConfirmationKey(uuid)
                        CoroutineScope(Dispatchers.IO).launch {
                            if (confirmationKey.isEmpty()) {
                                callback.invoke(MeshState.FAIL, mapOf("uuid" to uuid))
                            } else {
                                MeshLogger.info(TAG, "waiting for user authentication input...")
                                callback.invoke(
                                    MeshState.PROVISIONING_AUTHENTICATION_INPUT_WAITING,
                                    mapOf("uuid" to uuid, "data" to confirmationKey)
                                )
                            }
                        }

                    }
                    PROVISIONING_COMPLETE -> {
                        MeshLogger.info(TAG, "provisioning complete received...")
                        // Entries are removed before the callback runs. The callback still fires
                        // because `let` already captured it. Later events for this uuid find no
                        // entry, and its connection events fall back to the global callback.
                        destroyProvisioningData(uuid)
                        CoroutineScope(Dispatchers.IO).launch {
                            callback.invoke(
                                MeshState.SUCCESS,
                                mapOf("uuid" to uuid)
                            )
                        }
                    }
                    PROVISIONING_FAILED -> {
                        MeshLogger.info(TAG, "Provisioning failed received...")
                        // Unlike the other branches, this one calls the callback directly on the
                        // event thread, and it sends null data with no uuid.
                        callback.invoke(MeshState.FAIL, null)
                    }
                    else -> MeshLogger.info(TAG, "provisionerProgress: ${provisionerProgress.state}")
                }
            }
        }
    }

    /**
     * 销毁配网相关数据
     * @param uuid 目标设备uuid,如果为null或空,则是清空全部map缓存
     */
    fun destroyProvisioningData(uuid: String?) {
        // A null or empty uuid wipes every device's callbacks and addresses, not just one.
        if (uuid.isNullOrEmpty()) {
            mProvisioningStatesCallback.clear()
            mSingleConnectCallback.clear()
            unprovisionedNodeUnicastAddressMap.clear()
        } else {
            val tag = uuid.uppercase()
            mProvisioningStatesCallback.remove(tag)
            mSingleConnectCallback.remove(tag)
            unprovisionedNodeUnicastAddressMap.remove(tag)
        }
        // The uuid is passed on as given, not uppercased.
        mNrfMeshManager.clearProvisioningCache(uuid)
    }

    /**
     * 连接设备
     * @param uuid 目标节点uuid
     * @param bluetoothDevice 扫描到的目标节点
     * @param callback 连接状态回调
     */
    fun connect(
        bluetoothDevice: BluetoothDevice,
        uuid: String?,
        callback: ((state: MeshState) -> Unit?)?
    ) {
        // An empty uuid drops all per-device connection callbacks, so connection events go to the
        // global callback. A null callback with a real uuid leaves any existing entry in place.
        if (uuid.isNullOrEmpty())
            mSingleConnectCallback.clear()
        else
            callback?.let {
                mSingleConnectCallback[uuid.uppercase()] = it
            }
        mNrfMeshManager.connect(bluetoothDevice, uuid)
    }

    /**
     * 断开设备
     * @param uuid 目标节点uuid
     */
    fun disConnect(uuid: String?) {
        // Same rule as connect. An empty uuid clears every per-device connection callback before
        // the repository disconnects.
        if (uuid.isNullOrEmpty())
            mSingleConnectCallback.clear()
        else
            mSingleConnectCallback.remove(uuid.uppercase())
        mNrfMeshManager.disconnect(uuid)
    }

    /**
     * 手动设置非配网节点的单播地址
     * @param uuid 目标设备uuid
     * @param unicastAddress 目标设备单播地址
     */
    fun setUnprovisionedNodeUnicastAddress(uuid: String, unicastAddress: Int) {
        unprovisionedNodeUnicastAddressMap[uuid.uppercase()] = unicastAddress
    }

    /**
     * 闪烁设备,识别设备
     * @param uuid 目标设备uuid
     * @param callback 回调
     */
    fun identifyNode(uuid: String, callback: (state: MeshState, data: Map<String, Any>?) -> Unit) {
        MeshLogger.info(TAG, "identifyNode()")
        // The network key check runs first, so NET_KEY_NOT_EXIST wins when both the key and the
        // uuid are missing.
        if (currentNetworkKey == null) {
            callback.invoke(MeshState.NET_KEY_NOT_EXIST, null)
            return
        }
        val tag = uuid.uppercase()
        // uppercase keeps the length the same, so this is true only for an empty uuid.
        if (tag.isEmpty()) {
            callback.invoke(MeshState.UUID_EMPTY, null)
            return
        }
        // The callback receives whatever provisioning states the repository reports for this uuid,
        // through the init handler.
        this.mProvisioningStatesCallback[tag] = callback
        mNrfMeshManager.identifyNode(tag)
    }

    /**
     * 开始配网
     * @param uuid 目标设备uuid
     * @param authMethod 授权方式
     * @param callback (state: MeshState, data: Map<String, Any>?) -> Unit? 回调
     */
    fun startProvisioning(
        uuid: String,
        authMethod: AuthenticationOOBMethods,
        callback: (state: MeshState, data: Map<String, Any>?) -> Unit
    ) {
        MeshLogger.info(TAG, "startProvisioning()")
        val meshNetwork = this.meshNetwork
        // NOT_INIT is returned when the repository has no mesh network loaded.
        if (meshNetwork == null) {
            callback.invoke(MeshState.NOT_INIT, null)
            return
        }
        val tag = uuid.uppercase()
        if (tag.isEmpty()) {
            callback.invoke(MeshState.UUID_EMPTY, null)
            return
        }
        // For example, after setUnprovisionedNodeUnicastAddress("ab", 5), a call with uuid "AB"
        // finds address 5 under the key "AB".
        val unicastAddress = unprovisionedNodeUnicastAddressMap[tag]
        if (unicastAddress == null) {
            callback.invoke(MeshState.PROVISIONING_UNICAST_ADDRESS_IS_NULL, null)
            return
        }
        // The callback is registered before provisioning starts, so the first state event already
        // has a receiver.
        this.mProvisioningStatesCallback[tag] = callback
        mNrfMeshManager.startProvisioning(tag, unicastAddress, authMethod)
    }

    val meshNetwork: MeshNetwork? get() {
        return mNrfMeshManager.mMeshNetwork
    }

    fun isConnectedToProxy(): Boolean {
        return mNrfMeshManager.isConnectedToProxy()
    }

    val currentNetworkKey: NetworkKey? get() {
        // This is null when no network is loaded. identifyNode treats that case the same as a
        // missing key.
        return meshNetwork?.getPrimaryNetworkKey()
    }

    fun setIvIndexUpdatedCallback(callback: ((Int) -> Unit)?) {
        mNrfMeshManager.setIvIndexUpdatedCallback(callback)
    }

    fun setIvIndex(ivIndex: Int) {
        mNrfMeshManager.setIvIndex(ivIndex)
    }


    fun setOtherService(uuid: String, iRequest: IRequest) {
        mNrfMeshManager.setOtherService(uuid, iRequest)
    }

    companion object {
        private const val TAG = "MeshConnectionManager"
    }
}
