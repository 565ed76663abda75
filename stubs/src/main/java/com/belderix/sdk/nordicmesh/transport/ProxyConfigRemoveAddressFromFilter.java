// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the proxy configuration message that removes the addresses from the proxy's filter (opcode 0x02; the proxy answers Filter Status 0x03).
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.utils.AddressArray;
import java.util.List;

public class ProxyConfigRemoveAddressFromFilter extends ProxyConfigMessage {
    public ProxyConfigRemoveAddressFromFilter(List<AddressArray> addresses) {
        super(0x02, toBytes(addresses));
    }
}
