// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a key index held by a node.
package com.belderix.sdk.nordicmesh;

public class NodeKey {
    private final int index;
    private boolean updated;

    public NodeKey(int index, boolean updated) {
        this.index = index;
        this.updated = updated;
    }

    public int getIndex() {
        return index;
    }

    public boolean isUpdated() {
        return updated;
    }
}
