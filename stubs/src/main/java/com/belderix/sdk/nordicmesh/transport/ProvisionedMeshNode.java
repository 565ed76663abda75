// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a provisioned node of the network (kept in memory by MeshNetwork).
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.Features;
import com.belderix.sdk.nordicmesh.NodeKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps a node's fields in memory with plain getters and setters. The list and map setters keep
 * the object they are given and store an empty one in place of null. incrementSequenceNumber
 * returns the current value and then adds one.
 */
public class ProvisionedMeshNode {
    private String uuid;
    private String meshUuid;
    private String nodeName = "";
    private int unicastAddress;
    private byte[] deviceKey;
    private Integer companyIdentifier;
    private Integer productIdentifier;
    private Integer versionIdentifier;
    private Integer crpl;
    private long timeStamp = System.currentTimeMillis();
    private Features nodeFeatures;
    private int sequenceNumber;
    private boolean securelyProvisioned = true;
    private List<NodeKey> addedNetKeys = new ArrayList<>();
    private List<NodeKey> addedAppKeys = new ArrayList<>();
    private Map<Integer, Element> elements = new TreeMap<>();

    public ProvisionedMeshNode() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMeshUuid() {
        return meshUuid;
    }

    public void setMeshUuid(String meshUuid) {
        this.meshUuid = meshUuid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public void setUnicastAddress(int unicastAddress) {
        this.unicastAddress = unicastAddress;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }

    public Integer getCompanyIdentifier() {
        return companyIdentifier;
    }

    public void setCompanyIdentifier(Integer companyIdentifier) {
        this.companyIdentifier = companyIdentifier;
    }

    public Integer getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(Integer productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Integer getVersionIdentifier() {
        return versionIdentifier;
    }

    public void setVersionIdentifier(Integer versionIdentifier) {
        this.versionIdentifier = versionIdentifier;
    }

    public Integer getCrpl() {
        return crpl;
    }

    public void setCrpl(Integer crpl) {
        this.crpl = crpl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Features getNodeFeatures() {
        return nodeFeatures;
    }

    public void setNodeFeatures(Features nodeFeatures) {
        this.nodeFeatures = nodeFeatures;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /** Returns the sequence number to use for the next message and moves it on. */
    public int incrementSequenceNumber() {
        return sequenceNumber++;
    }

    public boolean isSecurelyProvisioned() {
        return securelyProvisioned;
    }

    public void setSecurelyProvisioned(boolean securelyProvisioned) {
        this.securelyProvisioned = securelyProvisioned;
    }

    public List<NodeKey> getAddedNetKeys() {
        return addedNetKeys;
    }

    public void setAddedNetKeys(List<NodeKey> addedNetKeys) {
        this.addedNetKeys = addedNetKeys == null ? new ArrayList<>() : addedNetKeys;
    }

    public List<NodeKey> getAddedAppKeys() {
        return addedAppKeys;
    }

    public void setAddedAppKeys(List<NodeKey> addedAppKeys) {
        this.addedAppKeys = addedAppKeys == null ? new ArrayList<>() : addedAppKeys;
    }

    public Map<Integer, Element> getElements() {
        return elements;
    }

    public void setElements(Map<Integer, Element> elements) {
        this.elements = elements == null ? new TreeMap<>() : elements;
    }

    /** Index of the element at the address (0 for the node's own address), or -1 when the address is not the node's. */
    public int getElementIndexByAddress(int address) {
        int i = 0;
        for (Integer a : elements.keySet()) {
            if (a == address) return i;
            i++;
        }
        return address == unicastAddress ? 0 : -1;
    }

    /** Whether the address is one of the node's element addresses. */
    public boolean hasUnicastAddress(int address) {
        if (address == unicastAddress) return true;
        return elements.containsKey(address);
    }
}
