// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a vendor-model status received from a node (parameters start with the transaction id).
package com.belderix.sdk.nordicmesh.transport;

public class VendorModelMessageStatus extends MeshMessage {
    public VendorModelMessageStatus(int opCode, byte[] parameters, int src, int dst) {
        super(opCode, parameters, src, dst);
    }
}
