// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): messages received from nodes.
package com.belderix.sdk.nordicmesh;

import com.belderix.sdk.nordicmesh.transport.MeshMessage;

public interface MeshStatusCallbacks {
    void onMeshMessageReceived(int src, MeshMessage meshMessage);
}
