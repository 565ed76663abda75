/*
 * Declares the listener that a BLE mesh connection reports to, with every event tagged by the
 * device MAC address. The events are readiness, disconnection, initialization errors with a
 * message and code, and Proxy PDUs received or sent together with the device MTU.
 */
package com.belderix.sdk.mesh.mesh

/**
 * Every method takes the device MAC first, so one implementation can tell devices apart.
 */
interface BleMeshManagerCallbacks {
    /**
     * Callback that is invoked when the device gets connected.
     */
    fun onDeviceReady(deviceMac:String)

    /**
     * Callback that is invoked when the device gets disconnected.
     */
    fun onDeviceDisconnected(deviceMac:String)

    /**
     * Callback invoked when an error happens during the initialization of the device.
     * `errorCode` and `message` indicate the reason of connection error.
     */
    fun onError(deviceMac: String, message: String, errorCode: Int)

    /**
     * Mesh Proxy: This callback is invoked when a PDU is received on the Proxy Data Out characteristics.
     * @param mtu Target device MTU.
     * @param pdu PDU received.
     */
    fun onDataReceived(deviceMac:String, mtu: Int, pdu: ByteArray)

    /**
     * Mesh Proxy: This callback is invoked when a PDU was sent on the Proxy Data In characteristics.
     * @param mtu Target device MTU.
     * @param pdu PDU sent.
     */
    fun onDataSent(deviceMac:String, mtu: Int, pdu: ByteArray)
}
