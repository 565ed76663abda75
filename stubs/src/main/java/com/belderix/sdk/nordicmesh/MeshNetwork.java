// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the mesh network, kept in memory: provisioners, network/application keys, nodes, IV index, sequence numbers.
package com.belderix.sdk.nordicmesh;

import com.belderix.sdk.nordicmesh.transport.ProvisionedMeshNode;
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeshNetwork {
    private final String meshUUID;
    private final List<Provisioner> provisioners = new ArrayList<>();
    private final List<NetworkKey> netKeys = new CopyOnWriteArrayList<>();
    private final List<ApplicationKey> appKeys = new CopyOnWriteArrayList<>();
    private final List<ProvisionedMeshNode> nodes = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> sequenceNumbers = new HashMap<>();
    private IvIndex ivIndex = new IvIndex(0, false, Calendar.getInstance());
    private Provisioner selectedProvisioner;
    private NetworkKey currentNetworkKey;

    public MeshNetwork(String meshUUID) {
        this.meshUUID = meshUUID;
    }

    public String getMeshUUID() {
        return meshUUID;
    }

    // provisioners

    public List<Provisioner> getProvisioners() {
        return provisioners;
    }

    public void addProvisioner(Provisioner provisioner) {
        provisioners.add(provisioner);
    }

    public boolean isProvisionerSelected() {
        return selectedProvisioner != null;
    }

    public void selectProvisioner(Provisioner provisioner) {
        for (Provisioner p : provisioners) p.setLastSelected(p == provisioner);
        selectedProvisioner = provisioner;
    }

    public Provisioner getSelectedProvisioner() {
        return selectedProvisioner;
    }

    // keys

    public List<NetworkKey> getNetKeys() {
        return netKeys;
    }

    public List<ApplicationKey> getAppKeys() {
        return appKeys;
    }

    public boolean isNetKeyExists(byte[] key) {
        for (NetworkKey k : netKeys) if (Arrays.equals(k.getKey(), key)) return true;
        return false;
    }

    public boolean isAppKeyExists(byte[] key) {
        for (ApplicationKey k : appKeys) if (Arrays.equals(k.getKey(), key)) return true;
        return false;
    }

    /** A new network key with the next free index; it joins the network through addNetKey. */
    public NetworkKey createNetworkKey(byte[] key) {
        int index = 0;
        for (NetworkKey k : netKeys) index = Math.max(index, k.getKeyIndex() + 1);
        return new NetworkKey(index, key);
    }

    public boolean addNetKey(NetworkKey key) {
        if (isNetKeyExists(key.getKey())) return false;
        netKeys.add(key);
        return true;
    }

    /** A new application key of 16 random bytes (not yet added). */
    public ApplicationKey createAppKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return createAppKey(key);
    }

    /** A new application key with the next free index (not yet added). */
    public ApplicationKey createAppKey(byte[] key) {
        int index = 0;
        for (ApplicationKey k : appKeys) index = Math.max(index, k.getKeyIndex() + 1);
        return new ApplicationKey(index, key);
    }

    public boolean addAppKey(ApplicationKey key) {
        if (isAppKeyExists(key.getKey())) return false;
        appKeys.add(key);
        return true;
    }

    public ApplicationKey getAppKey(int keyIndex) {
        for (ApplicationKey k : appKeys) if (k.getKeyIndex() == keyIndex) return k;
        return null;
    }

    public NetworkKey getNetKey(int keyIndex) {
        for (NetworkKey k : netKeys) if (k.getKeyIndex() == keyIndex) return k;
        return null;
    }

    /** The key chosen with setCurrentNetworkKey, else the first network key, else null. */
    public NetworkKey getPrimaryNetworkKey() {
        if (currentNetworkKey != null && netKeys.contains(currentNetworkKey)) return currentNetworkKey;
        return netKeys.isEmpty() ? null : netKeys.get(0);
    }

    /** Chooses the network key (hex, any case) that messages are sent with; an unknown key changes nothing. */
    public void setCurrentNetworkKey(String networkKey) {
        for (NetworkKey k : netKeys) {
            if (MeshParserUtils.bytesToHex(k.getKey(), false).equalsIgnoreCase(networkKey)) {
                currentNetworkKey = k;
                return;
            }
        }
    }

    // IV index and sequence numbers

    public IvIndex getIvIndex() {
        return ivIndex;
    }

    public void setIvIndex(IvIndex ivIndex) {
        this.ivIndex = ivIndex;
    }

    public Map<Integer, Integer> getSequenceNumbers() {
        return sequenceNumbers;
    }

    // nodes

    public List<ProvisionedMeshNode> getNodes() {
        return nodes;
    }

    public ProvisionedMeshNode getNode(String uuid) {
        if (uuid == null) return null;
        for (ProvisionedMeshNode n : nodes) if (uuid.equalsIgnoreCase(n.getUuid())) return n;
        return null;
    }

    public ProvisionedMeshNode getNode(int unicastAddress) {
        for (ProvisionedMeshNode n : nodes) if (n.hasUnicastAddress(unicastAddress)) return n;
        return null;
    }

    public boolean deleteNode(ProvisionedMeshNode node) {
        return nodes.remove(node);
    }

    /** Adds the new nodes and puts the updated ones in place of the nodes with the same uuid. */
    public void importProvisionedMeshNode(List<ProvisionedMeshNode> newNodes, List<ProvisionedMeshNode> updatedNodes) {
        List<ProvisionedMeshNode> all = new ArrayList<>();
        if (newNodes != null) all.addAll(newNodes);
        if (updatedNodes != null) all.addAll(updatedNodes);
        for (ProvisionedMeshNode n : all) {
            ProvisionedMeshNode old = getNode(n.getUuid());
            if (old != null) nodes.remove(old);
            nodes.add(n);
        }
    }
}
