// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the proxy configuration message that adds the addresses to the proxy's filter (opcode 0x01; the proxy answers Filter Status 0x03).
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.utils.AddressArray;
import java.util.List;

public class ProxyConfigAddAddressToFilter extends ProxyConfigMessage {
    public ProxyConfigAddAddressToFilter(List<AddressArray> addresses) {
        super(0x01, toBytes(addresses));
    }
}
