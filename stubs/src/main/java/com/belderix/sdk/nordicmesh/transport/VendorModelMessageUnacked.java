// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a vendor-model message (Unacked): opcode and parameters (the simulated lights need no key, model or company).
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.ApplicationKey;

public class VendorModelMessageUnacked extends MeshMessage {
    public VendorModelMessageUnacked(ApplicationKey appKey, int modelId, int companyIdentifier, int opCode, byte[] parameters) {
        super(opCode, parameters, 0, 0);
    }
}
