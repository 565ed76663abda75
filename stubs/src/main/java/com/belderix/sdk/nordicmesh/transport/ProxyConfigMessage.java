// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a proxy configuration message, read by the proxy node itself.
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.utils.AddressArray;
import java.util.List;

public abstract class ProxyConfigMessage extends MeshMessage {
    protected ProxyConfigMessage(int opCode, byte[] parameters) {
        super(opCode, parameters, 0, 0);
    }

    /** The filter messages' parameters: each address's two bytes in turn. */
    protected static byte[] toBytes(List<AddressArray> addresses) {
        byte[] out = new byte[addresses.size() * 2];
        for (int i = 0; i < addresses.size(); i++) {
            out[2 * i] = addresses.get(i).getAddress()[0];
            out[2 * i + 1] = addresses.get(i).getAddress()[1];
        }
        return out;
    }
}
