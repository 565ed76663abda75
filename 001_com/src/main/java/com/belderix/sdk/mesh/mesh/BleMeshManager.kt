/*
 * Stand-in for the SDK's GATT link to one mesh node (the class is not in the repository and is a BLE
 * device connection): the node is the simulated device with that MAC, answered by the mesh stand-in's
 * MeshDeviceSimulator from <device.state.dir>/mesh/devices.json. Connecting, written PDUs and the
 * device's answers are reported to BleMeshManagerCallbacks on the main thread, as a GATT callback would.
 */
package com.belderix.sdk.mesh.mesh

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belderix.sdk.mesh.mesh.data.IRequest
import com.belderix.sdk.nordicmesh.sim.MeshDeviceSimulator

class BleMeshManager(context: Context, private val callbacks: BleMeshManagerCallbacks) {
    private val handler = Handler(Looper.getMainLooper())
    private var mac: String = ""
    private var closed = false

    /** True once the link is up and until it is closed. */
    @Volatile
    var isDeviceReady: Boolean = false
        private set

    /** Largest PDU written in one go. */
    val maximumPacketSize: Int = 125

    fun connect(device: BluetoothDevice) {
        mac = device.address ?: ""
        handler.post {
            if (closed) return@post
            if (MeshDeviceSimulator.isReachable(mac)) {
                isDeviceReady = true
                callbacks.onDeviceReady(mac)
            } else {
                callbacks.onError(mac, "device not found", 133)
            }
        }
    }

    /** Closes the link; like a closed GATT, it reports nothing more. */
    fun closeGatt() {
        closed = true
        isDeviceReady = false
    }

    fun sendData(pdu: ByteArray) {
        handler.post {
            if (!isDeviceReady) return@post
            callbacks.onDataSent(mac, maximumPacketSize, pdu)
            for (answer in MeshDeviceSimulator.answer(mac, pdu)) {
                if (!isDeviceReady) return@post
                callbacks.onDataReceived(mac, maximumPacketSize, answer)
            }
        }
    }

    /** Notify/indicate switches of other services: the simulated node has none to switch. */
    fun setOtherService(request: IRequest) {
    }
}
