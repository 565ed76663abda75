// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the proxy configuration message that adds the addresses to the proxy's filter (opcode 0x01; the proxy answers Filter Status 0x03).
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.utils.AddressArray;
import java.util.ArrayList;
import java.util.List;

public class ProxyConfigAddAddressToFilter extends ProxyConfigMessage {
    private final List<AddressArray> addresses;

    public ProxyConfigAddAddressToFilter(List<AddressArray> addresses) {
        super(0x01, toBytes(addresses));
        this.addresses = new ArrayList<>(addresses);
    }

    public List<AddressArray> getAddresses() {
        return addresses;
    }

    private static byte[] toBytes(List<AddressArray> addresses) {
        byte[] out = new byte[addresses.size() * 2];
        for (int i = 0; i < addresses.size(); i++) {
            out[2 * i] = addresses.get(i).getAddress()[0];
            out[2 * i + 1] = addresses.get(i).getAddress()[1];
        }
        return out;
    }
}
