// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a proxy configuration message, read by the proxy node itself.
package com.belderix.sdk.nordicmesh.transport;

public abstract class ProxyConfigMessage extends MeshMessage {
    protected ProxyConfigMessage(int opCode, byte[] parameters) {
        super(opCode, parameters, 0, 0);
    }
}
