// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a node's GATT proxy state (opcode 0x8014).
package com.belderix.sdk.nordicmesh.transport;

public class ConfigProxyStatus extends MeshMessage {
    public ConfigProxyStatus(byte[] parameters, int src, int dst) {
        super(0x8014, parameters, src, dst);
    }

    public boolean isProxyFeatureEnabled() {
        return parameters.length > 0 && parameters[0] == 1;
    }
}
