// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the proxy's Filter Status (opcode 0x03): filter type and list size.
package com.belderix.sdk.nordicmesh.transport;

public class ProxyConfigFilterStatus extends MeshMessage {
    public ProxyConfigFilterStatus(byte[] parameters, int src, int dst) {
        super(0x03, parameters, src, dst);
    }

    public int getListSize() {
        return parameters.length >= 3 ? ((parameters[1] & 0xFF) << 8) | (parameters[2] & 0xFF) : 0;
    }
}
