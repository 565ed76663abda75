// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a vendor-model message (Acked): app key, model, company, opcode and parameters.
package com.belderix.sdk.nordicmesh.transport;

import com.belderix.sdk.nordicmesh.ApplicationKey;

public class VendorModelMessageAcked extends MeshMessage {
    private final ApplicationKey appKey;
    private final int modelIdentifier;
    private final int companyIdentifier;

    public VendorModelMessageAcked(ApplicationKey appKey, int modelId, int companyIdentifier, int opCode, byte[] parameters) {
        super(opCode, parameters, 0, 0);
        this.appKey = appKey;
        this.modelIdentifier = modelId;
        this.companyIdentifier = companyIdentifier;
    }

    public ApplicationKey getAppKey() {
        return appKey;
    }

    public int getModelIdentifier() {
        return modelIdentifier;
    }

    public int getCompanyIdentifier() {
        return companyIdentifier;
    }
}
