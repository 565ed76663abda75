/*
 * Sends mesh messages through an NrfMeshRepository and matches incoming replies to senders
 * registered in MeshHandler. The constructor installs a single message callback. For each message
 * it builds a key from the hex opcode and the source address, looks up that sender, removes its
 * pending runnable and reports a MeshState. Vendor model status messages instead go to
 * decodeMeshData. That method keys on a transaction id and the node UUID, and falls back to the
 * global MXMesh callback when no sender is waiting.
 */
package com.belderix.sdk.mesh.mesh

import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.MeshHandler
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.mesh.util.MeshMessageUtil
import com.belderix.sdk.nordicmesh.logger.MeshLogger
import com.belderix.sdk.nordicmesh.transport.ConfigProxyStatus
import com.belderix.sdk.nordicmesh.transport.MeshMessage
import com.belderix.sdk.nordicmesh.transport.ProxyConfigFilterStatus
import com.belderix.sdk.nordicmesh.transport.VendorModelMessageStatus
import com.belderix.sdk.nordicmesh.utils.MeshAddress

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeshMessageManager(
    private val mNrfMeshManager: NrfMeshRepository
) {
    init {
        mNrfMeshManager.setMeshMessageCallback {
            // The opcode is padded to at least two uppercase hex digits, for example 0x5 becomes
            // "05". It forms the first half of every lookup key.
            val opcode = String.format("%02X", it.opCode)
            val src = MeshAddress.formatAddress(it.src)
            val dst = MeshAddress.formatAddress(it.dst)
            MeshLogger.info(
                TAG,
                "opcode: $opcode,src: $src,dst: $dst"
            )
            if (it is VendorModelMessageStatus) {
                decodeMeshData(it)
            } else if (it is ConfigProxyStatus) {
                // The key pairs opcode and source, so only a sender registered for this node
                // matches. A proxy status with the feature off reports DEVICE_NOT_SUPPORTED.
                val meshMsgKey = "${opcode}_$src"
                val sender = MeshHandler.getMeshMsgSender(meshMsgKey)
                sender?.callback?.let { callback ->
                    MeshHandler.removeRunnable(meshMsgKey)
                    if (it.isProxyFeatureEnabled) {
                        callback.invoke(MeshState.SUCCESS, null)
                    } else {
                        callback.invoke(MeshState.DEVICE_NOT_SUPPORTED, null)
                    }
                }
            } else if (it is ProxyConfigFilterStatus) {
                // Filter status replies ignore src and use the fixed suffix 0000, so their sender
                // must be registered under that key.
                val key = "${opcode}_0000"
                val sender = MeshHandler.getMeshMsgSender(key)
                sender?.callback?.let { callback ->
                    MeshHandler.removeRunnable(key)
                    callback.invoke(MeshState.SUCCESS, null)
                }
            } else {
                // Any other reply counts as success for a sender registered under opcode and
                // source. Without such a sender the reply is only logged.
                val key = "${opcode}_$src"
                val sender = MeshHandler.getMeshMsgSender(key)
                sender?.callback?.let { callback ->
                    MeshHandler.removeRunnable(key)
                    callback.invoke(MeshState.SUCCESS, null)
                }
            }
        }
    }

    /**
     * Only hands the message to the repository to build PDUs for dst; no reply tracking happens
     * here.
     */
    fun sendMeshData(
        dst: Int,
        message: MeshMessage,
    ) {
        MeshLogger.info(TAG, "sendMeshData()")
        mNrfMeshManager.createMeshPdu(dst, message)
    }

    fun decodeMeshData(message: VendorModelMessageStatus) {
        val src = message.src
        // The message is dropped if the source address maps to no known node, or to a node without
        // a uuid.
        val node = mNrfMeshManager.mMeshNetwork?.getNode(src)
        node?.let {
            it.uuid?.let { uuid ->
                val uuidUpperCase = uuid.uppercase(Locale.getDefault())
                val dataMap = hashMapOf<String, Any>()
                dataMap["uuid"] = uuidUpperCase
                dataMap["element_index"] = node.getElementIndexByAddress(src)
                // parameters[0] is the transaction id and the rest is payload, so at least one
                // byte is required. For example, [0x1A,0x01,0x02] gives tid "1A" and data
                // [0x01,0x02]. A single byte adds no data entry.
                if (message.parameters.isEmpty()) return
                val length = message.parameters.size - 1
                val tid: String = String.format("%02X", message.parameters[0])
                MeshLogger.info(TAG, "tid: $tid,dataMap: $dataMap")
                if (length > 0) {
                    val data = ByteArray(length)
                    System.arraycopy(message.parameters, 1, data, 0, message.parameters.size - 1)
                    dataMap["data"] = data
                }
                val meshMsgKey = MeshMessageUtil.generateCallbackKey(tid, uuidUpperCase)
                val sender = MeshHandler.getMeshMsgSender(meshMsgKey)
                // The sender is looked up before launching, and the callback then runs on a
                // Dispatchers.IO thread.
                CoroutineScope(Dispatchers.IO).launch {
                    if (sender == null || sender.callback == null) {
                        MXMesh.meshMsgCallback?.invoke(dataMap)
                    } else {
                        // Only senders marked isAutoRemoveCallback have their runnable removed
                        // here. Other senders keep theirs.
                        if (sender.isAutoRemoveCallback) {
                            MeshHandler.removeRunnable(meshMsgKey)
                        }
                        sender.callback?.invoke(MeshState.SUCCESS, dataMap)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "MeshMessageManager"
    }
}
