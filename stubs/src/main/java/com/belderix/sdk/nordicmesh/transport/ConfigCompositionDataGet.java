// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the configuration message asking a node for its composition data (opcode 0x8008; the node answers 0x02).
package com.belderix.sdk.nordicmesh.transport;

public class ConfigCompositionDataGet extends MeshMessage {
    public ConfigCompositionDataGet() {
        super(0x8008, new byte[]{0}, 0, 0);
    }
}
