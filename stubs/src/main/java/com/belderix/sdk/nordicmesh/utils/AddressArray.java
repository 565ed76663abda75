// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): one 16-bit address of a proxy filter message.
package com.belderix.sdk.nordicmesh.utils;

public class AddressArray {
    private final byte[] address;

    public AddressArray(byte b1, byte b2) {
        this.address = new byte[]{b1, b2};
    }

    public byte[] getAddress() {
        return address;
    }

    public int toInt() {
        return ((address[0] & 0xFF) << 8) | (address[1] & 0xFF);
    }
}
