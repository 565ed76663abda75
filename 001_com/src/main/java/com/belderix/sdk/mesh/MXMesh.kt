/*
 * Provides a single-object entry point to a Bluetooth mesh network: it sets up the connection and
 * message managers, imports or creates keys and nodes, provisions devices and sends vendor,
 * proxy-filter and configuration messages. `initMesh` must run first, because every other call
 * reads the `lateinit` managers and throws if they are unset. Most sends go through `sendMessage`,
 * which either calls `realSendMessage` at once or puts a `MeshMsgSender` on an unbounded queue. A
 * single background thread drains that queue and pauses after each send for a time that grows with
 * the payload length. Before each real send, the provisioner's sequence number is checked, and
 * listeners are told when it moves by a set step or resets to 0. Callbacks keyed by a string are
 * registered with `MeshHandler` before each send, so a reply can be matched to its request.
 */
package com.belderix.sdk.mesh

import android.app.Application
import android.bluetooth.BluetoothDevice

import com.belderix.sdk.mesh.bean.MeshMsgSender
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.mesh.mesh.MeshConnectionManager
import com.belderix.sdk.mesh.mesh.MeshMessageManager
import com.belderix.sdk.mesh.mesh.NrfMeshRepository
import com.belderix.sdk.mesh.mesh.data.IndicateRequest
import com.belderix.sdk.mesh.util.MeshMessageUtil
import com.belderix.sdk.nordicmesh.ApplicationKey
import com.belderix.sdk.nordicmesh.Features
import com.belderix.sdk.nordicmesh.NetworkKey
import com.belderix.sdk.nordicmesh.NodeKey
import com.belderix.sdk.nordicmesh.logger.MeshLogger
import com.belderix.sdk.nordicmesh.models.VendorModel
import com.belderix.sdk.nordicmesh.transport.ConfigAppKeyAdd
import com.belderix.sdk.nordicmesh.transport.ConfigCompositionDataGet
import com.belderix.sdk.nordicmesh.transport.Element
import com.belderix.sdk.nordicmesh.transport.MeshMessage
import com.belderix.sdk.nordicmesh.transport.MeshModel
import com.belderix.sdk.nordicmesh.transport.ProvisionedMeshNode
import com.belderix.sdk.nordicmesh.transport.ProxyConfigAddAddressToFilter
import com.belderix.sdk.nordicmesh.transport.ProxyConfigMessage
import com.belderix.sdk.nordicmesh.transport.ProxyConfigRemoveAddressFromFilter
import com.belderix.sdk.nordicmesh.transport.VendorModelMessageAcked
import com.belderix.sdk.nordicmesh.transport.VendorModelMessageUnacked
import com.belderix.sdk.nordicmesh.utils.AddressArray
import com.belderix.sdk.nordicmesh.utils.AuthenticationOOBMethods
import com.belderix.sdk.nordicmesh.utils.MeshAddress
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils
import com.belderix.sdk.nordicmesh.utils.SecureUtils

import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Holds shared state for the whole process: the managers, the dispatcher thread, the
 * pending-message queue and the callback slots all live for the life of the process.
 */
object MXMesh {
    private const val TAG = "MXMesh"

    /**
     * Set only in `initMesh`. A later call to `initMesh` replaces both managers with new ones
     * built on a fresh `NrfMeshRepository`.
     */
    private lateinit var _meshConnection: MeshConnectionManager
    private lateinit var _meshMessage: MeshMessageManager
    /**
     * Stays null until the first `startMsgDispatcher` call, and is never replaced after that. A
     * second `initMesh` with a different interval keeps the first thread and its first interval.
     */
    private var _msgDispatcher: ExecutorService? = null
    /**
     * The vendor model id is the company identifier shifted into the upper 16 bits. With the
     * default 2338 (0x922), this gives 0x09220000 = 153223168. Because the value is computed
     * lazily on first read, changing `COMPANY_IDENTIFIER` after that read no longer affects it.
     */
    private val _modelId by lazy { COMPANY_IDENTIFIER shl 16 }
    /**
     * The queue is unbounded, so `offer` in `sendMessage` always succeeds and never blocks. Only
     * the dispatcher thread removes items from it.
     */
    private val _msgQueue = LinkedBlockingQueue<MeshMsgSender>()
    /**
     * When this is null, `realSendMessage` skips all sequence tracking, including the wrap back to
     * 0.
     */
    private var _msgSequenceUpdateCallback: ((Int) -> Unit)? = null

    /**
     * 接收到自定义mesh数据回调
     */
    internal var meshMsgCallback: ((Map<String, Any>) -> Unit)? = null
        private set

    /**
     * 配网状态变化回调
     */
    internal var connectStateCallback: ((MeshState) -> Unit)? = null
        private set

    /**
     * 接收到其他透传数据回调
     */
    internal var otherMsgCallback: ((Pair<String, ByteArray>) -> Unit)? = null
        private set
    /**
     * The minimum growth in sequence number before `_msgSequenceUpdateCallback` is told again. It
     * is replaced by `setMeshMessageSequenceUpdatedCallback`.
     */
    private var meshMsgSequenceUpdateInterval: Int = 50
    /**
     * The last sequence number reported to the update callback. `realSendMessage` compares the
     * current number against it to decide whether to notify.
     */
    private var oldSequence = 0
    private val _sequenceLock = Any()

    /**
     * 公司id
     */
    internal var COMPANY_IDENTIFIER: Int = 2338
        private set

    /**
     * 初始化mesh
     * @param application 应用程序
     * @param logEnable 是否开启日志
     * @param companyIdentifierHex 公司id
     */
    fun initMesh(
        application: Application,
        logEnable: Boolean = false,
        companyIdentifierHex: Int? = null,
        messageQueueIntervalMillisecond: Long = 200
    ) {
        // Logging is switched on or off before anything else, so the init log line below follows
        // the caller's choice.
        MeshLogger.enableLog(logEnable)
        // The company id is overridden only when a value is passed. Passing null keeps the current
        // value, which starts as 2338.
        if (null != companyIdentifierHex) COMPANY_IDENTIFIER = companyIdentifierHex
        // Both managers share one repository instance, so the connection side and the messaging
        // side see the same network state.
        NrfMeshRepository(application).also {
            _meshConnection = MeshConnectionManager(it)
            _meshMessage = MeshMessageManager(it)
        }
        MeshLogger.info(tag = TAG, msg = "mesh init success.")
        // The dispatcher is started last, so queued messages are handled only once both managers
        // exist.
        startMsgDispatcher(messageQueueIntervalMillisecond)
    }

    /**
     * The method is synchronized and returns early when a dispatcher already exists, so repeated
     * init calls never start a second consumer thread on the same queue.
     */
    @Synchronized
    private fun startMsgDispatcher(messageQueueIntervalMillisecond: Long) {
        if (_msgDispatcher != null) return
        // A single-thread executor with a named thread ensures queued messages are sent strictly
        // one at a time, in the order they were offered.
        _msgDispatcher = Executors.newSingleThreadExecutor {
            Thread(it, "mesh-msg-dispatcher")
        }
        _msgDispatcher?.execute {
            // The loop runs until the thread is interrupted. `take()` blocks while the queue is
            // empty.
            while (!Thread.currentThread().isInterrupted) {
                try {
                    _msgQueue.take().also {
                        realSendMessage(it)
                        // The pause after each send is the base interval plus 50 ms for every
                        // started block of 10 parameter bytes. With the 200 ms default, 20 bytes
                        // gives 200 + 2*50 = 300 ms, and 23 bytes gives 200 + 3*50 = 350 ms.
                        var delay = messageQueueIntervalMillisecond
                        delay += if (it.message.parametersLength % 10 == 0) {
                            (it.message.parametersLength / 10).toLong() * 50
                        } else {
                            ((it.message.parametersLength / 10) + 1).toLong() * 50
                        }
                        MeshLogger.debug(TAG, "message queue delay($delay)")
                        // Sleeping on this thread delays the next `take()`. This is what spaces
                        // out queued messages; direct sends through `realSendMessage` are not
                        // spaced.
                        Thread.sleep(delay)
                    }
                } catch (_: InterruptedException) {
                    // The interrupt flag is restored before breaking out, so the executor thread
                    // ends with its interrupted status still visible.
                    Thread.currentThread().interrupt()
                    break
                } catch (e: Exception) {
                    // Any other failure during a send is logged and the loop continues, so one bad
                    // message does not stop later ones.
                    MeshLogger.error(TAG, "message dispatcher error", e)
                }
            }
        }
    }

    /**
     * 设置管理员节点地址
     * @param unicastAddress 15bit非组播地址
     */
    fun setProvisionerUnicastAddress(unicastAddress: Int) {
        // Nothing happens when the network is null. The node update is skipped when no node
        // matches the provisioner's UUID.
        MeshLogger.info(TAG, "setProvisionerUnicastAddress()")
        _meshConnection.meshNetwork?.also {
            // The provisioner record and its node are both updated, so they agree on the address.
            // Only the provisioner record changes if its node is missing.
            it.selectedProvisioner.assignProvisionerAddress(unicastAddress)
            it.getNode(it.selectedProvisioner.provisionerUuid)?.also { node ->
                node.unicastAddress = unicastAddress
                MeshLogger.info(TAG, "provisioner unicastAddress applying: $unicastAddress")
            }
        }
    }

    /**
     * Reads the sequence number from the node that belongs to the selected provisioner.
     */
    fun getMeshMessageSequence(): Int {
        _meshConnection.meshNetwork?.also {
            it.getNode(it.selectedProvisioner.provisionerUuid)?.also { node ->
                return node.sequenceNumber
            }
        }
        // This point is reached both when the network is null and when the provisioner has no
        // node. In both cases 0 is returned.
        MeshLogger.error(TAG, "getMeshMessageSequence() meshNetwork is null return 0")
        return 0
    }

    /**
     * 设置mesh通信序列号
     */
    fun setMeshMessageSequence(sequence: Int) {
        // Nothing is applied, and no callback fires, when the network or the provisioner's node is
        // missing.
        MeshLogger.info(TAG, "setMeshMessageSequence()")
        _meshConnection.meshNetwork?.also {
            it.getNode(it.selectedProvisioner.provisionerUuid)?.also { node ->
                node.sequenceNumber = if (sequence >= 0x00FFFF00)
                    0
                else
                    sequence
                MeshLogger.info(TAG, "sequenceNumber applying: ${node.sequenceNumber}")
                synchronized(_sequenceLock) { oldSequence = node.sequenceNumber }
                // The listener receives the stored value, which may be the 0 from the wrap above
                // rather than the argument.
                _msgSequenceUpdateCallback?.invoke(node.sequenceNumber)
            }
        }
    }

    /**
     * 设置IV Index值
     */
    fun setIvIndex(ivIndex: Int) {
        // Passed straight to the connection manager. `importMeshNetwork` calls this for each net
        // key entry that carries an IVIndex.
        _meshConnection.setIvIndex(ivIndex)
    }

    // region 配置网络
    /**
     * 导入已配网的网络，通过网络密钥判断网络是否已存在
     * @param meshNetworkConfig mesh网络配置
     */
    @Synchronized
    fun importMeshNetwork(
        meshNetworkConfig: String,
        resultState: (MeshState) -> Unit
    ) {
        // The whole config, including key material, is written to the log.
        MeshLogger.info(TAG, "importMesh: $meshNetworkConfig")
        // An empty string fails before parsing, so the JSON parser below never sees it.
        if (meshNetworkConfig.isEmpty()) {
            resultState(MeshState.FAIL)
            return
        }
        val meshNetwork = _meshConnection.meshNetwork
        if (null == meshNetwork) {
            MeshLogger.error(TAG, "meshNetwork is null")
            resultState(MeshState.NOT_INIT)
            return
        }
        // Malformed JSON, or a missing required field read with a get method, throws
        // `JSONException` out of this method without reaching `resultState`.
        val config = JSONObject(meshNetworkConfig)
        if (config.has("netKeys")) {
            val array = config.getJSONArray("netKeys")
            // Every net key entry is registered before nodes are read. This lets later key lookups
            // by hex string find these keys.
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                if (obj.has("IVIndex")) {
                    setIvIndex(obj.getInt("IVIndex"))
                }
                val netKey = obj.getString("key")      // 主网络密钥,进行遍历多次
                // Only the first application key of each entry is used. `JSONArray` throws if the
                // appKeys array is missing or empty.
                val appKey = obj.getJSONArray("appKeys")[0] as String   // 取首个应用密钥
                // The result of each key creation is only logged. A key that already exists
                // reports NET_KEY_EXIST and does not stop the import.
                createNetworkKey(netKey, appKey) { state ->
                    MeshLogger.info(TAG, "createKey: ${state.msg} netKey: $netKey appKey: $appKey")
                }
            }
        }

        // A config with keys but no node list counts as success.
        if (!config.has("nodes")) {
            resultState(MeshState.SUCCESS)
            return  // 没有节点时，直接返回成功
        }

        val array = config.getJSONArray("nodes")
        if (array.length() <= 0) {
            // 节点列表为空，直接返回成功
            resultState(MeshState.SUCCESS)
            return
        }

        val nodes = ArrayList<ProvisionedMeshNode>()
        val updateNodes = ArrayList<ProvisionedMeshNode>()
        // A snapshot of the nodes known before this import. It is used to decide whether each
        // imported node is an update or a new addition.
        val hasNodes = getAllNode()

        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)

            // A node missing a required field is logged and skipped. The rest of the array is
            // still processed.
            if (!obj.has("deviceUUID")) {
                MeshLogger.error(TAG, "deviceUUID of the node do not exist")
            } else if (!obj.has("unicastAddress")) {
                MeshLogger.error(TAG, "unicastAddress of the node do not exist")
            } else if (!obj.has("deviceKey")) {
                MeshLogger.error(TAG, "deviceKey of the node do not exist")
            } else if (!obj.has("appKeys")) {
                MeshLogger.warn(TAG, "appKeys of the node do not exist")
            } else {
                val netKeys = ArrayList<NodeKey>()
                val appKeys = ArrayList<NodeKey>()
                val appKeyArray = obj.getJSONArray("appKeys")
                // Each node key entry is resolved by hex string against keys already in the
                // network. Keys not found are silently left out.
                for (m in 0 until appKeyArray.length()) {
                    val keyModel = appKeyArray.getJSONObject(m)
                    val netKey = keyModel.getString("netKey")
                    val nk = getNetworkKey(netKey)
                    if (null != nk) {
                        netKeys.add(NodeKey(nk.keyIndex, false))
                    }
                    val appKey = keyModel.getString("key")
                    val appkey = getApplicationKeyByString(appKey)
                    if (null != appkey) {
                        appKeys.add(NodeKey(appkey.keyIndex, false))
                    }
                }

                // A node is skipped unless at least one of its net keys and one of its app keys
                // resolved.
                if (netKeys.isEmpty() || appKeys.isEmpty()) {
                    MeshLogger.error(TAG, "key not matched: $appKeyArray")
                    continue
                }
                val node = ProvisionedMeshNode()
                val addr = obj.get("unicastAddress")
                // A string address is read as hex and a number as-is. For example, "0A01" becomes
                // 2561. Any other type skips the node.
                val address: Int = if (addr is String) {
                    addr.toInt(16)
                } else if (addr is Int) {
                    addr
                } else {
                    MeshLogger.error(TAG, "error unicastAddress: $addr")
                    continue
                }
                node.also { n ->
                    n.unicastAddress = address
                    // The imported node takes the mesh UUID of the selected provisioner, whatever
                    // the source file says.
                    n.meshUuid = meshNetwork.selectedProvisioner.meshUuid
                    n.uuid = obj.getString("deviceUUID")
                    n.companyIdentifier = COMPANY_IDENTIFIER
                    n.addedNetKeys = netKeys
                    n.addedAppKeys = appKeys
                    n.deviceKey = MeshParserUtils.toByteArray(obj.getString("deviceKey"))
                    // "deviceName" wins over "name". With neither key present, the node name is
                    // left unchanged.
                    if (obj.has("deviceName")) {
                        n.nodeName = obj.getString("deviceName")
                    } else if (obj.has("name")) {
                        n.nodeName = obj.getString("name")
                    }

                    if (obj.has("elements")) {
                        val elementArray = obj.getJSONArray("elements")
                        // Element j is stored at address unicastAddress + j. A node at 0x0010 with
                        // three elements fills 0x0010, 0x0011 and 0x0012.
                        for (j in 0 until elementArray.length()) {
                            val elementModel = elementArray.getJSONObject(j)
                            val modelList = mutableMapOf<Int, MeshModel>()

                            if (elementModel.has("models")) {
                                val models = elementModel.getJSONArray("models")
                                for (k in 0 until models.length()) {
                                    val modelObj = models.getJSONObject(k)
                                    val modelIdHex = modelObj.getString("modelId")

                                    // An id longer than 8 characters is parsed as decimal and
                                    // anything shorter as hex. For example, "09220000" gives
                                    // 0x09220000, while a 9-digit decimal string is read as base
                                    // 10.
                                    val model = VendorModel(
                                        if (modelIdHex.length > 8)
                                            modelIdHex.toInt()
                                        else
                                            modelIdHex.toInt(16)
                                    )

                                    // A model entry without a "bind" array throws here.
                                    val bindArray = modelObj.getJSONArray("bind")
                                    for (l in 0 until bindArray.length()) {
                                        val appKey = bindArray.getString(l)
                                        val appkey = getApplicationKeyByString(appKey)
                                        if (null != appkey) {
                                            // A bind string that matches a known app key sets that
                                            // key's index.
                                            model.boundAppKeyIndex =
                                                appkey.keyIndex
                                        } else {
                                            // When the bind string matches no known key,
                                            // `boundAppKeyIndex` is assigned once for each
                                            // resolved node app key, in order.
                                            for (a in appKeys) {
                                                model.boundAppKeyIndex = a.index
                                            }
                                        }
                                    }
                                    // Models are keyed by model id, so a repeated id within one
                                    // element keeps only the last entry.
                                    modelList[model.modelId] = model
                                }
                            } else {
                                //mesh数据中未找到模型，默认添加mx模型作为根节点模型
                                val m = VendorModel(_modelId)
                                for (a in appKeys) {
                                    m.boundAppKeyIndex = a.index
                                }
                                modelList[m.modelId] = m
                            }
                            n.elements[n.unicastAddress + j] = Element(
                                n.unicastAddress + j,
                                j,
                                modelList
                            )
                        }
                    } else {
                        //mesh数据中未找到元素，那么默认添加mx模型作为根节点模型
                        val vendorModel = VendorModel(_modelId)
                        for (a in appKeys) {
                            vendorModel.boundAppKeyIndex = a.index
                        }
                        val vendorModels = mutableMapOf<Int, MeshModel>()
                        vendorModels[vendorModel.modelId] = vendorModel
                        n.elements[n.unicastAddress] = Element(n.unicastAddress, 0, vendorModels)
                    }

                    // Membership is tested with the list's `contains`, so whether a node counts as
                    // an update depends on `ProvisionedMeshNode` equality.
                    if (hasNodes?.contains(n) == true) {
                        updateNodes.add(n)
                    } else {
                        // Only new nodes get these default product, version, crpl, timestamp and
                        // feature values. Nodes treated as updates keep whatever the import set.
                        n.productIdentifier = 0
                        n.versionIdentifier = 1
                        n.crpl = 0
                        n.timeStamp = System.currentTimeMillis()
                        n.nodeFeatures = Features(1, 1, 1, 1)
                        nodes.add(n)
                    }
                }
            }
        }
        // New and updated nodes are handed over together in one call after the loop.
        meshNetwork.importProvisionedMeshNode(nodes, updateNodes)
        // Success means at least one node was imported or updated. If every node was skipped, the
        // result is FAIL even though keys may already have been added above.
        if (nodes.isNotEmpty() || updateNodes.isNotEmpty()) {
            resultState(MeshState.SUCCESS)
        } else {
            resultState(MeshState.FAIL)
        }
    }

    /**
     * 创建网络密钥
     */
    fun createNetworkKey(
        networkKey: String, applicationKey: String? = null,
        resultState: (MeshState) -> Unit
    ) {
        // A blank key string is rejected before any network access.
        if (networkKey.isBlank()) {
            resultState(MeshState.PARAMETER_EMPTY)
            return
        }
        val network = _meshConnection.meshNetwork
        if (network == null) {
            resultState(MeshState.NOT_INIT)
            return
        }
        val networkKeyBytes = MeshParserUtils.toByteArray(networkKey)
        // An existing net key stops the method before any app key is created.
        if (network.isNetKeyExists(networkKeyBytes)) {
            resultState(MeshState.NET_KEY_EXIST)
            return
        }
        val nk = network.createNetworkKey(networkKeyBytes)
        // The net key is added before the app key is checked. On APP_KEY_EXIST below, the new net
        // key stays in the network.
        network.addNetKey(nk)
        // An empty or null app key string makes the network generate a key. Otherwise the given
        // hex is used.
        val ak = if (applicationKey.isNullOrEmpty()) {
            network.createAppKey()
        } else {
            network.createAppKey(MeshParserUtils.toByteArray(applicationKey))
        }
        // The app key is bound to the new net key's index. `getAppKey` later relies on this
        // binding to find the app keys for a net key.
        ak.boundNetKeyIndex = nk.keyIndex
        if (network.isAppKeyExists(ak.key)) {
            resultState(MeshState.APP_KEY_EXIST)
            return
        }
        network.addAppKey(ak)
        resultState(MeshState.SUCCESS)
    }

    /**
     * 将配网数据中的netKey更新到当前netKey中，用于SDK内部计算通信数据的加密
     */
    fun setUseNetworkKey(networkKey: String) {
        // Nothing is changed when the network is not loaded. The method only logs in that case.
        if (_meshConnection.meshNetwork == null) {
            MeshLogger.info(TAG, "setUseNetworkKey() failed,MeshNetwork not exist")
            return
        }
        MeshLogger.info(TAG, "setUseNetworkKey() $networkKey")
        // The key is passed as a hex string. What it selects is decided by `setCurrentNetworkKey`.
        _meshConnection.meshNetwork!!.setCurrentNetworkKey(networkKey)
    }

    /**
     * 获取当前网络网络密钥
     * @return 网络密钥
     */
    fun getUseNetworkKey(): String? {
        // Returns null when no current key is set. Otherwise returns the key as hex via
        // `bytesToHex(key.key, false)`.
        val key = _meshConnection.currentNetworkKey ?: return null
        return MeshParserUtils.bytesToHex(key.key, false)
    }

    /**
     * 获取网络密钥标识
     * @param networkKey 网络密钥
     * @return 网络密钥标识
     */
    fun getNetworkKeyId(networkKey: String): ByteArray? {
        // The hex string is turned into bytes and passed to `SecureUtils.calculateK3`, whose
        // result is returned unchanged.
        return SecureUtils.calculateK3(MeshParserUtils.toByteArray(networkKey))
    }

    /**
     * 通过十六进制密钥字符串获取NetworkKey
     * @param networkKey 网络密钥
     */
    fun getNetworkKey(networkKey: String): NetworkKey? {
        // Comparison ignores case, so "ab12" and "AB12" find the same key. The first match wins,
        // and null is returned when the network or its key list is null.
        _meshConnection.meshNetwork?.netKeys?.forEach { key ->
            //exist net key
            if (MeshParserUtils.bytesToHex(key.key, false).equals(networkKey, true)) {
                return key
            }
        }
        return null
    }

    /**
     * 通过十六进制密钥字符串获取ApplicationKey
     * @param applicationKey 应用密钥
     */
    fun getApplicationKeyByString(applicationKey: String): ApplicationKey? {
        // Uses the same case-insensitive, first-match hex lookup as `getNetworkKey`, but over
        // application keys.
        _meshConnection.meshNetwork?.appKeys?.forEach { key ->
            //exist app keys
            if (MeshParserUtils.bytesToHex(key.key, false).equals(applicationKey, true)) {
                return key
            }
        }
        return null
    }

    /**
     * 获取绑定到网络密钥的应用密钥
     * @param networkKey 网络密钥
     * @return 应用密钥
     */
    fun getAppKey(networkKey: String): MutableList<ApplicationKey> {
        val appKeys = mutableListOf<ApplicationKey>()
        // When the net key is not found, the loop adds nothing and an empty list is returned.
        val key = getNetworkKey(networkKey.uppercase())
        _meshConnection.meshNetwork?.appKeys?.forEach { k ->
            if (key != null) {
                // 使用networkKey构造的appKey
                if (k.boundNetKeyIndex == key.keyIndex) {
                    appKeys.add(k)
                }
            }
        }
        return appKeys
    }

    /**
     * 获取所有已配网的节点
     */
    fun getAllNode(): List<ProvisionedMeshNode>? {
        // Returns null when no network is loaded. `importMeshNetwork` treats that as having no
        // existing nodes.
        return _meshConnection.meshNetwork?.nodes
    }

    /**
     * 获取节点
     * @param unicastAddress 节点地址
     */
    fun getNode(unicastAddress: Int): ProvisionedMeshNode? {
        return _meshConnection.meshNetwork?.getNode(unicastAddress)
    }

    /**
     * 获取节点
     * @param uuid 节点uuid
     */
    fun getNode(uuid: String): ProvisionedMeshNode? {
        return _meshConnection.meshNetwork?.getNode(uuid)
    }

    /**
     * 从本地配网数据中删除节点
     */
    fun deleteNode(node: ProvisionedMeshNode): Boolean {
        MeshLogger.info(tag = TAG, msg = "deleteNode() uuid: ${node.uuid}")
        // Returns false when no network is loaded.
        return _meshConnection.meshNetwork?.deleteNode(node) ?: false
    }

    /**
     * 添加代理过滤器
     * @param filterAddress 地址数据
     */
    fun addProxyFilter(
        filterAddress: IntArray,
        resultState: (MeshState, Map<String, Any>?) -> Unit
    ) {
        // A shortcut for `sendProxyFilter` with `isAdd` set to true.
        sendProxyFilter(filterAddress, true, resultState)
    }

    /**
     * 发送代理过滤器
     * @param filterAddress 地址数据
     * @param isAdd 是否添加
     */
    fun sendProxyFilter(
        filterAddress: IntArray,
        isAdd: Boolean,
        resultState: (MeshState, Map<String, Any>?) -> Unit
    ) {
        val addressArray = mutableListOf<AddressArray>()
        filterAddress.forEach { address ->
            if (address in 0xC000..0xFEFF) {
                val ad = MeshParserUtils.toByteArray(MeshAddress.formatAddress(address))
                // The first two bytes of the formatted address become one filter entry.
                addressArray.add(AddressArray(ad[0], ad[1]))
            } else {
                MeshLogger.warn(
                    TAG, "ProxyConfigFilter[0xC000-0xCFFF] address:$address(${
                        MeshAddress.formatAddress(
                            address
                        )
                    }), isAddFilter: $isAdd"
                )
            }
        }
        // If every address was dropped, the caller gets FAIL and nothing is sent.
        if (addressArray.isEmpty()) {
            MeshLogger.error(TAG, "ProxyConfigFilter valid addressArray is empty")
            resultState(MeshState.FAIL, null)
            return
        }
        val message: ProxyConfigMessage = if (isAdd) {
            ProxyConfigAddAddressToFilter(addressArray)
        } else {
            ProxyConfigRemoveAddressFromFilter(addressArray)
        }
        // The callback key becomes "03_0000".
        val key = String.format("%02X_0000", 3)
        // Sent to destination 0 through the queue, with timeout and retry enabled. `resultState`
        // is called when the reply or the timeout arrives.
        sendMessage(key, 0, message, resultState, timeout = true, retry = true)
    }
    // endregion

    // region 配网
    /**
     * 设置未配网设备的地址，必须在配网前调用
     * @param uuid 设备uuid
     * @param unicastAddress 单播地址，必须是15bit非组播地址
     */
    fun setUnprovisionedNodeUnicastAddress(
        uuid: String,
        unicastAddress: Int,
        resultState: (MeshState) -> Unit
    ) {
        MeshLogger.info(TAG, "setUnprovisionedNodeUnicastAddress() ${String.format("%04X", unicastAddress)}")
        // 判断是否是有效的非组播地址
        if (unicastAddress < MeshAddress.DEFAULT_UNICASET_ADDRESS
            || unicastAddress > 0x7fff
        ) {
            resultState(MeshState.PROVISIONING_UNICAST_ADDRESS_INVALID)
            return
        }
        // 判断是否已配网
        if (getNode(unicastAddress) != null) {
            resultState(MeshState.PROVISIONING_UNICAST_ADDRESS_USED)
            return
        }
        // The chosen address is stored by the connection manager against the device UUID, for use
        // in a later provisioning run.
        _meshConnection.setUnprovisionedNodeUnicastAddress(uuid, unicastAddress)
        resultState(MeshState.SUCCESS)
    }

    /**
     * 使用NoOOB方式配网：连接设备、发现节点、配网、绑定应用密钥
     */
    fun startPairByNoOOB(
        bluetoothDevice: BluetoothDevice,
        uuid: String,
        resultState: (MeshState) -> Unit
    ) {
        //连接设备
        connect(bluetoothDevice, uuid) { connectState ->
            if (connectState == MeshState.SUCCESS) {
                //发现设备
                identifyNode(uuid) { identifyNodeState, _ ->
                    if (identifyNodeState == MeshState.SUCCESS) {
                        //开始配网
                        startProvision(
                            uuid,
                            AuthenticationOOBMethods.NO_OOB_AUTHENTICATION
                        ) { provisionState, _ ->
                            if (provisionState == MeshState.SUCCESS) {
                                // On success, the final result comes from `bindApplicationKey`,
                                // which in turn reports the composition-data result.
                                bindApplicationKey(uuid, resultState)
                            } else {
                                resultState(provisionState)
                            }
                        }
                    } else {
                        resultState(identifyNodeState)
                    }
                }
            } else {
                resultState(connectState)
            }
        }
    }

    /**
     * 连接设备
     * @param bluetoothDevice 蓝牙设备
     * @param uuid 设备uuid
     */
    fun connect(
        bluetoothDevice: BluetoothDevice,
        uuid: String,
        resultState: ((MeshState) -> Unit)?
    ) {
        // `resultState` may be null; `connectProxy` passes null for both it and the UUID.
        _meshConnection.connect(bluetoothDevice, uuid, resultState)
    }

    /**
     * 连接加入网络
     * @param bluetoothDevice 蓝牙设备
     */
    fun connectProxy(bluetoothDevice: BluetoothDevice) {
        _meshConnection.connect(bluetoothDevice, null, null)
    }

    /**
     * 发现节点
     */
    fun identifyNode(
        uuid: String,
        resultState: (MeshState, Map<String, Any>?) -> Unit
    ) {
        // An empty UUID is rejected before any lookup.
        if (uuid.isEmpty()) {
            resultState(MeshState.UUID_EMPTY, null)
            return
        }
        // Any local node with the same UUID is deleted first, so the device is identified and
        // provisioned again as a new node.
        getNode(uuid)?.also { deleteNode(it) }
        _meshConnection.identifyNode(uuid, resultState)
    }

    fun startProvision(
        uuid: String,
        authMethod: AuthenticationOOBMethods,
        resultState: (MeshState, Map<String, Any>?) -> Unit
    ) {
        // The outcome is left entirely to the connection manager, which calls `resultState`.
        _meshConnection.startProvisioning(uuid, authMethod, resultState)
    }

    /**
     * 绑定节点应用密钥
     */
    fun bindApplicationKey(uuid: String, resultState: (MeshState) -> Unit) {
        // The chain needs the node already in local data, which is the case after a successful
        // `startProvision` in `startPairByNoOOB`.
        val node = getNode(uuid) ?: run {
            MeshLogger.error(TAG, "bindApplicationKey() node is null, uuid: $uuid")
            resultState(MeshState.NODE_NOT_EXIST)
            return
        }
        val networkKey = _meshConnection.currentNetworkKey ?: run {
            MeshLogger.error(TAG, "current network key is null")
            resultState(MeshState.NET_KEY_NOT_EXIST)
            return
        }
        // Only app keys bound to the current net key are used, and the first one is sent to the
        // node.
        val appKey = getAppKey(
            MeshParserUtils.bytesToHex(networkKey.key, false)
        )
        if (appKey.isEmpty()) {
            resultState(MeshState.APP_KEY_NOT_EXIST)
            return
        }

        // 绑定密钥前发送指令到节点以开启通知
        setGattOtherIndicateService(
            true,
            UUID.fromString("00001801-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002a05-0000-1000-8000-00805F9B34FB"),
            uuid
        )
        val address = MeshAddress.formatAddress(node.unicastAddress)
        // The callback key becomes "8003_" followed by the formatted node address.
        val key = String.format("%02X_$address", 0x8003)

        // The message goes directly to `realSendMessage`, bypassing the queue, with a 5000 ms
        // timeout.
        realSendMessage(
            MeshMsgSender(
                node.unicastAddress,
                ConfigAppKeyAdd(networkKey, appKey[0]),
                key,
                { state, _ ->
                    MeshLogger.info(TAG, "bindApplicationKey() ${state.msg}")
                    if (state == MeshState.SUCCESS) {
                        // After a successful key add, composition data is requested with the same
                        // app key index. `resultState` is then called from that step.
                        getCompositionData(node, appKey[0].keyIndex, resultState)
                    } else {
                        resultState(MeshState.PROVISIONING_BIND_APP_KEY_FAILED)
                    }
                },
                5000
            )
        )
        // This runs right after the send is issued, not after the reply arrives.
        setGattOtherIndicateService(
            false,
            UUID.fromString("00001801-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002a05-0000-1000-8000-00805F9B34FB"),
            uuid
        )
    }

    /**
     * 获取节点组合数据
     */
    private fun getCompositionData(
        node: ProvisionedMeshNode,
        appKeyIndex: Int,
        callback: (MeshState) -> Unit
    ) {
        val address = MeshAddress.formatAddress(node.unicastAddress)
        // The callback key becomes "02_" followed by the formatted node address.
        val key = String.format("%02X_$address", 2)
        realSendMessage(
            MeshMsgSender(
                node.unicastAddress,
                ConfigCompositionDataGet(),
                key,
                { state: MeshState, _: Map<String, Any>? ->
                    MeshLogger.info(TAG, "getCompositionData() ${state.msg}")
                    if (state == MeshState.SUCCESS) {
                        // 配置网络获取组合数据成功之后，绑定所有模型的appKeyIndex
                        node.elements?.forEach { element ->
                            element.value.meshModels?.forEach { model ->
                                model.value?.boundAppKeyIndex = appKeyIndex
                            }
                        }
                        callback(MeshState.SUCCESS)
                    } else {
                        callback(MeshState.PROVISIONING_CONFIG_COMPOSITION_DATA_FAILED)
                    }
                },
                5000
            )
        )
    }

    /**
     * 销毁配网数据
     * @param uuid 设备uuid
     */
    fun destroyProvisioningData(uuid: String? = null) {
        MeshLogger.info(tag = TAG, msg = "destroyProvisioningData() uuid: $uuid")
        // A null UUID is passed through unchanged. Its meaning is decided by the connection
        // manager.
        _meshConnection.destroyProvisioningData(uuid)
    }
    // endregion

    fun isConnected() = _meshConnection.isConnectedToProxy()

    /**
     * 断开指定或当前连接的设备
     */
    fun disConnect(uuid: String? = null) {
        // A null UUID is passed through unchanged to the connection manager.
        _meshConnection.disConnect(uuid)
    }

    /**
     * Called both by the dispatcher thread and directly by callers. It checks the sequence number,
     * registers the reply callback, then sends.
     */
    private fun realSendMessage(meshMsgSender: MeshMsgSender) {
        _msgSequenceUpdateCallback?.also {
            synchronized(_sequenceLock) {
                // 获取当前的mesh消息序列号
                val sequenceNumber = getMeshMessageSequence()
                // When a listener is set and the sequence has reached 0x00FFFF00, it is reset to 0.
                // The listener is then called twice with 0: once from `setMeshMessageSequence` and
                // once here.
                if (sequenceNumber >= 0x00FFFF00) {
                    setMeshMessageSequence(0)
                    it(0)
                } else {
                    // The listener is told only after the number has grown by at least the
                    // interval. With the default interval of 50, a move from 100 to 149 is silent
                    // and a move to 150 fires.
                    if (sequenceNumber - oldSequence >= meshMsgSequenceUpdateInterval) {
                        oldSequence = sequenceNumber
                        it(sequenceNumber)
                    }
                }
            }
        }
        // A callback is registered only when both a key and a callback exist. An empty key, as
        // used for group sends and opcode "12", means no reply tracking.
        if (meshMsgSender.key.isNotEmpty() && meshMsgSender.callback != null) {
            // The callback is registered before the data goes out, so a reply that arrives quickly
            // can still find it.
            MeshHandler.addRunnable(meshMsgSender)
        }
        _meshMessage.sendMeshData(meshMsgSender.dst, meshMsgSender.message)
    }

    /**
     * 发送mesh消息数据
     * @param callbackKey 消息key,传""表示否决消息回调
     * @param dst 目标地址
     * @param message mesh消息
     * @param callback 结果回调,传null表示否决消息回调
     * @param timeout 是否有超时
     * @param retry 是否重试
     * @param timeoutMillis 超时时间
     * @param isAutoRemoveCallback 是否自动移除回调
     * @param isUseMeshMsgQueue 是否使用消息队列发送
     */
    internal fun sendMessage(
        callbackKey: String,
        dst: Int,
        message: MeshMessage,
        callback: ((MeshState, Map<String, Any>?) -> Unit)? = null,
        timeout: Boolean = false,
        retry: Boolean = false,
        timeoutMillis: Long = 3000,
        isAutoRemoveCallback: Boolean = true,
        isUseMeshMsgQueue: Boolean = true
    ) {
        // The flags are gathered into one `MeshMsgSender` that travels through the queue, or
        // straight to `realSendMessage`.
        MeshMsgSender(
            dst, message, callbackKey, callback,
            timeoutMillis, timeout, retry,
            isAutoRemoveCallback
        ).also {
            if (isUseMeshMsgQueue) {
                // A queued message is sent later on the dispatcher thread, in order and spaced
                // out. This method returns at once.
                _msgQueue.offer(it)
            } else {
                realSendMessage(it)
            }
        }
    }

    /**
     * 发送自定义数据到设备
     * @param uuid 设备uuid
     * @param elementIndex 元素索引
     * @param opcode 操作码
     * @param paramHex 数据[除操作码和事务id之外的数据]
     * @param callback 自定义数据回调
     * @param timeout 是否有超时
     * @param retry 是否重试
     * @param timeoutMillis 超时时间
     * @param tid 事务id
     * @param networkKey 自定义网络密钥
     * @param isUseMeshMsgQueue 是否使用消息队列发送
     * @param isSegmentedMessage 是否是分段消息
     */
    fun sendDeviceMessage(
        uuid: String,
        elementIndex: Int,
        opcode: String,
        paramHex: String,
        callback: ((MeshState, Map<String, Any>?) -> Unit)? = null,
        timeout: Boolean = false,
        retry: Boolean = false,
        timeoutMillis: Long = 3000,
        tid: String? = null,
        networkKey: String? = null,
        isUseMeshMsgQueue: Boolean = true,
        isSegmentedMessage: Boolean = false
    ) {
        // Starts as the caller's transaction id, or an empty string. It is replaced below when no
        // id was given.
        var tidHex = tid ?: ""
        // With no proxy connection, the method reports DISCONNECTED and sends nothing.
        if (!isConnected()) {
            callback?.invoke(MeshState.DISCONNECTED, null)
            return
        }
        val node = getNode(uuid) ?: run {
            MeshLogger.error(TAG, "sendMeshPdu() node is null, uuid: $uuid")
            callback?.invoke(MeshState.NODE_NOT_EXIST, null)
            return
        }
        // `elementIndex` is a position in the node's element map values, not an address. An index
        // past the end reports ELEMENT_NOT_EXIST.
        val elements = node.elements?.values?.elementAtOrNull(elementIndex) ?: run {
            MeshLogger.error(TAG, "sendMeshPdu() elementIndex: $elementIndex")
            callback?.invoke(MeshState.ELEMENT_NOT_EXIST, null)
            return
        }

        // Only the model with id `_modelId` is used. A missing model, or a non-vendor model,
        // reports MODEL_NOT_EXIST.
        val model = elements.meshModels?.get(_modelId)
        if (model is VendorModel) {
            // Without a custom net key, the model's first bound app key index is used. With a
            // custom net key, the first app key bound to that net key is used.
            val appKeyIndex = if (networkKey == null || networkKey.isBlank()) {
                //No custom networkKey, use the appKey bound to the model
                if (model.boundAppKeyIndexes.isEmpty()) {
                    MeshLogger.error(TAG, MeshState.MODEL_NOT_BOUND_APP_KEY.msg)
                    callback?.invoke(MeshState.MODEL_NOT_BOUND_APP_KEY, null)
                    return
                }
                _meshConnection.meshNetwork?.getAppKey((model.boundAppKeyIndexes[0] as Int))
            } else {
                MeshLogger.info(TAG, "sendMeshPdu() custom networkKey: $networkKey")
                if (getAppKey(networkKey).isNotEmpty()) {
                    getAppKey(networkKey)[0]
                } else {
                    null
                }
            }
            // Despite its name, this holds an `ApplicationKey`. Null means no usable app key was
            // found.
            if (null == appKeyIndex) {
                callback?.invoke(MeshState.APP_KEY_NOT_EXIST, null)
                return
            }
            MeshLogger.info(
                TAG,
                "sendMeshPdu() uuid: $uuid,opCode: $opcode,tid: $tid,isSegmentedMessage: $isSegmentedMessage"
            )
            var autoTid = false
            // A blank or missing id is filled from `MeshMessageUtil.getNextMeshMessageTid()`, and
            // `autoTid` records that this happened.
            if (tid == null || tid.isBlank()) {
                autoTid = true
                tidHex = MeshMessageUtil.getNextMeshMessageTid()
            }
            // The segmented flag selects the acknowledged message class; otherwise the
            // unacknowledged class is used. Every other argument is the same in both branches.
            if (isSegmentedMessage) {
                // Opcode "12" uses an empty callback key, so no reply is tracked. Other opcodes
                // key the callback by transaction id and node UUID. `autoTid` is passed as
                // `isAutoRemoveCallback`.
                sendMessage(
                    if ("12" == opcode)
                        ""
                    else
                        MeshMessageUtil.generateCallbackKey(tidHex, uuid),
                    node.unicastAddress + elementIndex,
                    VendorModelMessageAcked(
                        appKeyIndex,
                        model.modelId,
                        model.companyIdentifier,
                        opcode.toInt(16),
                        MeshParserUtils.toByteArray(tidHex + paramHex)
                    ),
                    callback,
                    timeout,
                    retry,
                    timeoutMillis,
                    autoTid,
                    isUseMeshMsgQueue
                )
            } else {
                // The destination is the node address plus the element index. The payload is the
                // transaction id hex followed by the parameter hex, converted to bytes.
                sendMessage(
                    if ("12" == opcode)
                        ""
                    else
                        MeshMessageUtil.generateCallbackKey(tidHex, uuid),
                    node.unicastAddress + elementIndex,
                    VendorModelMessageUnacked(
                        appKeyIndex,
                        model.modelId,
                        model.companyIdentifier,
                        opcode.toInt(16),
                        MeshParserUtils.toByteArray(tidHex + paramHex)
                    ),
                    callback,
                    timeout,
                    retry,
                    timeoutMillis,
                    autoTid,
                    isUseMeshMsgQueue
                )
            }
        } else {
            callback?.invoke(MeshState.MODEL_NOT_EXIST, null)
            return
        }
    }

    /**
     * 发送带有应用密钥的自定义数据
     * @param groupAdd 组地址
     * @param opcode 操作码
     * @param hex 数据
     * @param sendCount 发送数量
     */
    fun sendGroupMessage(groupAdd: Int, opcode: String, hex: String, sendCount: Int) {
        // The group send needs a current net key and at least one app key bound to it. Otherwise
        // it only logs an error and returns.
        val networkKey = getUseNetworkKey()
        if (networkKey.isNullOrEmpty()) {
            MeshLogger.error(TAG, MeshState.NET_KEY_NOT_EXIST.msg)
            return
        }
        val appKey = getAppKey(networkKey)
        if (appKey.isEmpty()) {
            MeshLogger.error(
                TAG, "sendGroupMessage() networkKey: $networkKey,${MeshState.APP_KEY_NOT_EXIST.msg}"
            )
            return
        }
        MeshLogger.info(
            TAG,
            "sendGroupMessage() meshAddress: ${String.format("%04X", groupAdd)},opCode: $opcode,sendCount: $sendCount"
        )
        // A single message with one transaction id is built once. Every repeat below sends that
        // same object.
        val message = VendorModelMessageUnacked(
            appKey[0],
            _modelId,
            COMPANY_IDENTIFIER,
            opcode.toInt(16),
            MeshParserUtils.toByteArray(MeshMessageUtil.getNextMeshMessageTid() + hex)
        )
        // The loop runs on an IO coroutine, so this method returns before the messages are queued.
        // A `sendCount` of 0 or less sends nothing.
        CoroutineScope(Dispatchers.IO).launch {
            repeat(sendCount) {
                // Each repeat goes through the queue with an empty key and no callback, so the
                // dispatcher spaces the copies out.
                sendMessage("", groupAdd, message)
            }
        }
    }

    /**
     * 接收自定义mesh数据回调
     */
    fun setReceiveMeshMessageCallback(callback: ((Map<String, Any>) -> Unit)?) {
        // The callback is stored for other parts of the SDK to call when mesh data arrives.
        // Passing null clears it.
        meshMsgCallback = callback
    }

    /**
     * 蓝牙连接状态回调
     */
    fun setMeshConnectStateCallback(callback: ((MeshState) -> Unit)?) {
        // The callback is stored for other parts of the SDK to call on connection state changes.
        // Passing null clears it.
        connectStateCallback = callback
    }

    /**
     * 获取mesh消息序列号
     * @param sequenceUpdateInterval 序列号变化达到多少自动通知
     * @param callback 序列号变化通知
     */
    fun setMeshMessageSequenceUpdatedCallback(
        sequenceUpdateInterval: Int,
        callback: (Int) -> Unit
    ) {
        // The interval and the callback are set together. `realSendMessage` starts tracking on its
        // next send after this call.
        meshMsgSequenceUpdateInterval = sequenceUpdateInterval
        _msgSequenceUpdateCallback = callback
    }

    /**
     * 获取mesh网络iv-index更新通知
     */
    fun setIvIndexUpdatedCallback(callback: ((Int) -> Unit)?) {
        // The callback is handed to the connection manager, which calls it when the IV index
        // changes.
        _meshConnection.setIvIndexUpdatedCallback(callback)
    }

    /**
     * 自定义other indicate服务信息
     * @param enable 开始/停止 other indicate服务
     */
    fun setGattOtherIndicateService(
        enable: Boolean,
        serviceUUID: UUID,
        indicateUUID: UUID,
        uuid: String
    ) {
        // The enable flag and both UUIDs are wrapped in one `IndicateRequest` for the device with
        // the given UUID.
        _meshConnection.setOtherService(uuid, IndicateRequest(enable, serviceUUID, indicateUUID))
    }
}
