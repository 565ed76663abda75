// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): what the mesh stack asks of its host: the loaded network, PDUs to write to a node, the link's MTU.
package com.belderix.sdk.nordicmesh;

import com.belderix.sdk.nordicmesh.provisionerstates.UnprovisionedMeshNode;

public interface MeshManagerCallbacks {
    void onNetworkLoaded(MeshNetwork meshNetwork);

    void sendProvisioningPdu(UnprovisionedMeshNode meshNode, byte[] pdu);

    /** A network PDU to write; uuid names the target node ("" for a group or the proxy itself). */
    void onMeshPduCreated(String uuid, byte[] pdu);

    int getMtu(String uuid);
}
