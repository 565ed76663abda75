// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a network key (index, 16 key bytes, insecure mark).
package com.belderix.sdk.nordicmesh;

public class NetworkKey {
    private final int keyIndex;
    private final byte[] key;
    private boolean insecure;

    public NetworkKey(int keyIndex, byte[] key) {
        this.keyIndex = keyIndex;
        this.key = key;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getKey() {
        return key;
    }

    public void markAsInsecure() {
        insecure = true;
    }

    public boolean isInsecure() {
        return insecure;
    }
}
