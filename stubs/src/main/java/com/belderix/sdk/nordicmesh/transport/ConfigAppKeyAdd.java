// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the configuration message that gives a node an application key (opcode 0x00; the node answers AppKey Status 0x8003).
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.ApplicationKey;
import com.belderix.sdk.nordicmesh.NetworkKey;

public class ConfigAppKeyAdd extends MeshMessage {
    private final NetworkKey networkKey;
    private final ApplicationKey appKey;

    public ConfigAppKeyAdd(NetworkKey networkKey, ApplicationKey appKey) {
        super(0x00, appKey.getKey(), 0, 0);
        this.networkKey = networkKey;
        this.appKey = appKey;
    }

    public NetworkKey getNetworkKey() {
        return networkKey;
    }

    public ApplicationKey getAppKey() {
        return appKey;
    }
}
