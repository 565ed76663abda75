// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): an application key bound to a network key index.
package com.belderix.sdk.nordicmesh;

public class ApplicationKey {
    private final int keyIndex;
    private final byte[] key;
    private int boundNetKeyIndex;

    public ApplicationKey(int keyIndex, byte[] key) {
        this.keyIndex = keyIndex;
        this.key = key;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getKey() {
        return key;
    }

    public int getBoundNetKeyIndex() {
        return boundNetKeyIndex;
    }

    public void setBoundNetKeyIndex(int boundNetKeyIndex) {
        this.boundNetKeyIndex = boundNetKeyIndex;
    }
}
