// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the mesh stack's entry point. The network is kept in memory. PDUs are
// plain JSON (no encryption or segmentation): provisioning and network messages are written through the host's
// MeshManagerCallbacks to the link, and what the node answers (see sim/MeshDeviceSimulator, which answers from
// <device.state.dir>/mesh/devices.json) comes back through handleNotifications as provisioning states and messages.
package com.belderix.sdk.nordicmesh;

import android.content.Context;
import com.belderix.sdk.nordicmesh.models.VendorModel;
import com.belderix.sdk.nordicmesh.provisionerstates.ProvisioningState;
import com.belderix.sdk.nordicmesh.provisionerstates.UnprovisionedMeshNode;
import com.belderix.sdk.nordicmesh.transport.ConfigAppKeyAdd;
import com.belderix.sdk.nordicmesh.transport.ConfigCompositionDataGet;
import com.belderix.sdk.nordicmesh.transport.ConfigProxyStatus;
import com.belderix.sdk.nordicmesh.transport.Element;
import com.belderix.sdk.nordicmesh.transport.MeshMessage;
import com.belderix.sdk.nordicmesh.transport.MeshModel;
import com.belderix.sdk.nordicmesh.transport.ProvisionedMeshNode;
import com.belderix.sdk.nordicmesh.transport.ProxyConfigAddAddressToFilter;
import com.belderix.sdk.nordicmesh.transport.ProxyConfigFilterStatus;
import com.belderix.sdk.nordicmesh.transport.ProxyConfigRemoveAddressFromFilter;
import com.belderix.sdk.nordicmesh.transport.VendorModelMessageAcked;
import com.belderix.sdk.nordicmesh.transport.VendorModelMessageStatus;
import com.belderix.sdk.nordicmesh.transport.VendorModelMessageUnacked;
import com.belderix.sdk.nordicmesh.utils.AuthenticationOOBMethods;
import com.belderix.sdk.nordicmesh.utils.MeshAddress;
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MeshManagerApi {
    private final Context context;
    private MeshManagerCallbacks meshManagerCallbacks;
    private MeshProvisioningStatusCallbacks provisioningStatusCallbacks;
    private MeshStatusCallbacks meshStatusCallbacks;
    private MeshNetwork meshNetwork;
    private final Map<String, UnprovisionedMeshNode> provisioningNodes = new ConcurrentHashMap<>();

    public MeshManagerApi(Context context) {
        this.context = context;
    }

    public void setMeshManagerCallbacks(MeshManagerCallbacks callbacks) {
        this.meshManagerCallbacks = callbacks;
    }

    public void setProvisioningStatusCallbacks(MeshProvisioningStatusCallbacks callbacks) {
        this.provisioningStatusCallbacks = callbacks;
    }

    public void setMeshStatusCallbacks(MeshStatusCallbacks callbacks) {
        this.meshStatusCallbacks = callbacks;
    }

    /** Creates the in-memory network with one provisioner (this phone, address 0x0001, also a node) and hands it on. */
    public void loadMeshNetwork() {
        // Each call here builds a new network with random UUIDs and no network or application key,
        // replacing any earlier one. The nRF Mesh library instead loads the network it has stored
        // and creates one only when none exists. Until a network key is added, startProvisioning
        // here reports PROVISIONING_FAILED.
        String meshUuid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        MeshNetwork network = new MeshNetwork(meshUuid);
        String provisionerUuid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        network.addProvisioner(new Provisioner(provisionerUuid, meshUuid, 0x0001));
        ProvisionedMeshNode self = new ProvisionedMeshNode();
        self.setUuid(provisionerUuid);
        self.setMeshUuid(meshUuid);
        self.setNodeName("provisioner");
        self.setUnicastAddress(0x0001);
        network.getNodes().add(self);
        meshNetwork = network;
        if (meshManagerCallbacks != null) meshManagerCallbacks.onNetworkLoaded(network);
    }

    public MeshNetwork getMeshNetwork() {
        return meshNetwork;
    }

    // provisioning

    /** Sends the provisioning invite; the device answers with its capabilities. */
    public void identifyNode(UUID deviceUuid) {
        UnprovisionedMeshNode node = new UnprovisionedMeshNode(deviceUuid);
        provisioningNodes.put(key(deviceUuid.toString()), node);
        stateChanged(node, ProvisioningState.States.PROVISIONING_INVITE, null);
        JsonObject pdu = new JsonObject();
        pdu.addProperty("prov", "invite");
        pdu.addProperty("uuid", key(deviceUuid.toString()));
        if (meshManagerCallbacks != null) meshManagerCallbacks.sendProvisioningPdu(node, bytes(pdu));
    }

    /** Sends the provisioning data (address, network key, IV index); the device answers complete or failed. */
    public void startProvisioning(String uuid, int unicastAddress, AuthenticationOOBMethods method) {
        UnprovisionedMeshNode node = provisioningNodes.get(key(uuid));
        if (node == null) {
            node = new UnprovisionedMeshNode(UUID.fromString(uuid));
            provisioningNodes.put(key(uuid), node);
        }
        node.setUnicastAddress(unicastAddress);
        NetworkKey netKey = meshNetwork == null ? null : meshNetwork.getPrimaryNetworkKey();
        if (netKey == null) {
            if (provisioningStatusCallbacks != null) {
                provisioningStatusCallbacks.onProvisioningFailed(key(uuid), ProvisioningState.States.PROVISIONING_FAILED, new byte[0]);
            }
            return;
        }
        stateChanged(node, ProvisioningState.States.PROVISIONING_START, null);
        JsonObject pdu = new JsonObject();
        pdu.addProperty("prov", "start");
        pdu.addProperty("uuid", key(uuid));
        pdu.addProperty("auth", method == null ? "" : method.name());
        pdu.addProperty("address", MeshAddress.formatAddress(unicastAddress));
        pdu.addProperty("netKeyIndex", netKey.getKeyIndex());
        pdu.addProperty("netKey", MeshParserUtils.bytesToHex(netKey.getKey(), false));
        pdu.addProperty("ivIndex", meshNetwork.getIvIndex().getIvIndex());
        stateChanged(node, ProvisioningState.States.PROVISIONING_DATA_SENT, null);
        if (meshManagerCallbacks != null) meshManagerCallbacks.sendProvisioningPdu(node, bytes(pdu));
    }

    /** Static-OOB value: the simulated devices offer none, so it is empty. */
    public String generateConfirmationKey(String uuid) {
        return "";
    }

    public void clearMeshProvisioningHandler() {
        provisioningNodes.clear();
    }

    public void removeMeshProvisioningHandler(String uuid) {
        if (uuid != null) provisioningNodes.remove(key(uuid));
    }

    // network messages

    /** Builds the PDU of a message to dst from the selected provisioner and hands it to the host. */
    public void createMeshPdu(int dst, MeshMessage message) {
        if (meshNetwork == null || meshManagerCallbacks == null) return;
        Provisioner provisioner = meshNetwork.getSelectedProvisioner();
        int src = provisioner == null || provisioner.getProvisionerAddress() == null ? 0x0001 : provisioner.getProvisionerAddress();
        int seq = 0;
        ProvisionedMeshNode self = provisioner == null ? null : meshNetwork.getNode(provisioner.getProvisionerUuid());
        if (self != null) seq = self.incrementSequenceNumber();
        message.setSrc(src);
        message.setDst(dst);
        JsonObject pdu = new JsonObject();
        pdu.addProperty("net", true);
        pdu.addProperty("type", typeOf(message));
        pdu.addProperty("src", MeshAddress.formatAddress(src));
        pdu.addProperty("dst", MeshAddress.formatAddress(dst));
        pdu.addProperty("seq", seq);
        pdu.addProperty("ivIndex", meshNetwork.getIvIndex().getIvIndex());
        pdu.addProperty("opcode", message.getOpCode());
        pdu.addProperty("params", MeshParserUtils.bytesToHex(message.getParameters(), false));
        if (message instanceof ConfigAppKeyAdd) {
            pdu.addProperty("appKeyIndex", ((ConfigAppKeyAdd) message).getAppKey().getKeyIndex());
        }
        String uuid = "";
        if (!(message instanceof ProxyConfigAddAddressToFilter || message instanceof ProxyConfigRemoveAddressFromFilter)) {
            ProvisionedMeshNode target = MeshAddress.isValidUnicastAddress(dst) ? meshNetwork.getNode(dst) : null;
            if (target != null && target.getUuid() != null) uuid = target.getUuid().toUpperCase(Locale.ROOT);
        }
        pdu.addProperty("uuid", uuid);
        meshManagerCallbacks.onMeshPduCreated(uuid, bytes(pdu));
    }

    /** A PDU the node sent (notification on the link of uuid): provisioning progress or a message. */
    public void handleNotifications(String uuid, int mtu, byte[] pdu) {
        JsonObject json;
        try {
            json = JsonParser.parseString(new String(pdu, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        if (json.has("prov")) {
            handleProvisioning(json);
        } else if (json.has("net")) {
            handleMessage(json);
        }
    }

    /** The link wrote a PDU: nothing is left to send, since PDUs here are never segmented. */
    public void handleWriteCallbacks(String uuid, int mtu, byte[] pdu) {
    }

    private void handleProvisioning(JsonObject json) {
        String uuid = key(str(json, "uuid"));
        UnprovisionedMeshNode node = provisioningNodes.get(uuid);
        String step = str(json, "prov");
        if (node == null || provisioningStatusCallbacks == null) return;
        switch (step) {
            case "capabilities": {
                int elements = json.has("elements") ? json.get("elements").getAsInt() : 1;
                node.setNumberOfElements(elements);
                byte[] data = {0x01, 0x01, (byte) elements, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                stateChanged(node, ProvisioningState.States.PROVISIONING_CAPABILITIES, data);
                break;
            }
            case "complete": {
                ProvisionedMeshNode provisioned = new ProvisionedMeshNode();
                provisioned.setUuid(uuid);
                Provisioner p = meshNetwork.getSelectedProvisioner();
                provisioned.setMeshUuid(p == null ? meshNetwork.getMeshUUID() : p.getMeshUuid());
                provisioned.setUnicastAddress(node.getUnicastAddress());
                provisioned.setDeviceKey(MeshParserUtils.toByteArray(str(json, "deviceKey")));
                if (json.has("name")) provisioned.setNodeName(str(json, "name"));
                List<NodeKey> netKeys = new ArrayList<>();
                NetworkKey primary = meshNetwork.getPrimaryNetworkKey();
                if (primary != null) netKeys.add(new NodeKey(primary.getKeyIndex(), false));
                provisioned.setAddedNetKeys(netKeys);
                Map<Integer, Element> elements = new TreeMap<>();
                for (int i = 0; i < Math.max(1, node.getNumberOfElements()); i++) {
                    elements.put(node.getUnicastAddress() + i, new Element(node.getUnicastAddress() + i, i, null));
                }
                provisioned.setElements(elements);
                provisioningStatusCallbacks.onProvisioningCompleted(provisioned, ProvisioningState.States.PROVISIONING_COMPLETE, bytes(json));
                break;
            }
            default:
                // The nRF Mesh library decodes each provisioning PDU by its type. Here, any step
                // other than "capabilities" or "complete" counts as a failure, including a missing
                // "prov" value.
                provisioningStatusCallbacks.onProvisioningFailed(uuid, ProvisioningState.States.PROVISIONING_FAILED, bytes(json));
        }
    }

    private void handleMessage(JsonObject json) {
        int src = Integer.parseInt(str(json, "src"), 16);
        int dst = json.has("dst") ? Integer.parseInt(str(json, "dst"), 16) : 0;
        int opcode = json.get("opcode").getAsInt();
        byte[] params = MeshParserUtils.toByteArray(str(json, "params"));
        ProvisionedMeshNode node = meshNetwork == null ? null : meshNetwork.getNode(src);
        MeshMessage message;
        switch (str(json, "type")) {
            case "filterStatus":
                message = new ProxyConfigFilterStatus(params, src, dst);
                break;
            case "proxyStatus":
                message = new ConfigProxyStatus(params, src, dst);
                break;
            case "vendorStatus":
                message = new VendorModelMessageStatus(opcode, params, src, dst);
                break;
            case "appKeyStatus":
                if (node != null && params.length > 0 && params[0] == 0 && json.has("appKeyIndex")) {
                    node.getAddedAppKeys().add(new NodeKey(json.get("appKeyIndex").getAsInt(), false));
                }
                message = new MeshMessage(opcode, params, src, dst);
                break;
            case "composition":
                if (node != null && json.has("elements")) {
                    node.setElements(compose(node, json.getAsJsonArray("elements")));
                }
                message = new MeshMessage(opcode, params, src, dst);
                break;
            default:
                message = new MeshMessage(opcode, params, src, dst);
        }
        if (meshStatusCallbacks != null) meshStatusCallbacks.onMeshMessageReceived(src, message);
    }

    /** The node's elements from its composition: one entry a element, each a list of model ids (hex). */
    private static Map<Integer, Element> compose(ProvisionedMeshNode node, JsonArray elements) {
        Map<Integer, Element> out = new TreeMap<>();
        for (int i = 0; i < elements.size(); i++) {
            Map<Integer, MeshModel> models = new LinkedHashMap<>();
            for (JsonElement id : elements.get(i).getAsJsonArray()) {
                int modelId = (int) Long.parseLong(id.getAsString(), 16);
                // Every model id becomes a VendorModel here, SIG ids included. The nRF Mesh
                // library parses the composition data bytes instead and builds SIG models for SIG
                // model ids.
                models.put(modelId, new VendorModel(modelId));
            }
            int address = node.getUnicastAddress() + i;
            out.put(address, new Element(address, i, models));
        }
        return out;
    }

    private static String typeOf(MeshMessage m) {
        if (m instanceof ConfigAppKeyAdd) return "appKeyAdd";
        if (m instanceof ConfigCompositionDataGet) return "compositionGet";
        if (m instanceof ProxyConfigAddAddressToFilter) return "filterAdd";
        if (m instanceof ProxyConfigRemoveAddressFromFilter) return "filterRemove";
        if (m instanceof VendorModelMessageAcked) return "vendorAcked";
        if (m instanceof VendorModelMessageUnacked) return "vendorUnacked";
        return "message";
    }

    private void stateChanged(UnprovisionedMeshNode node, ProvisioningState.States state, byte[] data) {
        if (provisioningStatusCallbacks != null) provisioningStatusCallbacks.onProvisioningStateChanged(node, state, data);
    }

    private static String key(String uuid) {
        return uuid == null ? "" : uuid.toUpperCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static byte[] bytes(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
